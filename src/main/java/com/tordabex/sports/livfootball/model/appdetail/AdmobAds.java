/*
 * Holds one ad entry that Gson fills from JSON, taking each field from the key named in its
 * SerializedName annotation; keys missing from the JSON leave null, 0 or false.
 */
package com.tordabex.sports.livfootball.model.appdetail;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class AdmobAds {
    @SerializedName("adName")
    private String adName;
    @SerializedName("adUId")
    private String adUId;
    @SerializedName("appDetailId")
    private int appDetailId;
    @SerializedName("id")
    private int id;
    @SerializedName("isAdShow")
    private boolean isAdShow;

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getAdUId() {
        return adUId;
    }

    public void setAdUId(String adUId) {
        this.adUId = adUId;
    }

    public int getAppDetailId() {
        return appDetailId;
    }

    public void setAppDetailId(int appDetailId) {
        this.appDetailId = appDetailId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Gson reads and writes the isAdShow field directly, so the name of this accessor has no
     * effect on the JSON key.
     */
    public boolean getIsAdShow() {
        return isAdShow;
    }

    public void setIsAdShow(boolean isAdShow) {
        this.isAdShow = isAdShow;
    }

}
