/*
 * Holds one sponsor ad entry that Gson binds from JSON by the key in each SerializedName
 * annotation, writing the fields directly rather than through the setters; keys missing from the
 * JSON leave null, 0 or false.
 */
package com.tordabex.sports.livfootball.model.appdetail;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class SponsorAds {

    @SerializedName("id")
    private int id;
    @SerializedName("adName")
    private String adName;
    @SerializedName("adUrlImage")
    private String adUrlImage;
    /**
     * clickAdToGo and adUrlImage are plain strings copied from JSON with no format check, and
     * either is null when its key is absent.
     */
    @SerializedName("clickAdToGo")
    private String clickAdToGo;
    @SerializedName("isAdShow")
    private boolean isAdShow;
    @SerializedName("appDetailId")
    private int appDetailId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getAdUrlImage() {
        return adUrlImage;
    }

    public void setAdUrlImage(String adUrlImage) {
        this.adUrlImage = adUrlImage;
    }

    public String getClickAdToGo() {
        return clickAdToGo;
    }

    public void setClickAdToGo(String clickAdToGo) {
        this.clickAdToGo = clickAdToGo;
    }

    public boolean getIsAdShow() {
        return isAdShow;
    }

    public void setIsAdShow(boolean isAdShow) {
        this.isAdShow = isAdShow;
    }

    public int getAppDetailId() {
        return appDetailId;
    }

    public void setAppDetailId(int appDetailId) {
        this.appDetailId = appDetailId;
    }

}
