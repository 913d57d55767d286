/*
 * Holds one ad entry that Gson builds from JSON, filling the public fields through the
 * @SerializedName keys. @Keep stops shrinking from removing or renaming the class and its members,
 * which Gson's reflection needs.
 */
package com.tordabex.ptvsportslive.liveptvsportshd.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class FacebookAds {
    @SerializedName("adUId")
    public String adUId;
    @SerializedName("adName")
    public String adName;

    /**
     * This is a boxed Boolean, so it stays null when the JSON omits the key, and unboxing it
     * without a null check would throw.
     */
    @SerializedName("isAdShow")
    public Boolean isAdShow;

    public String getAdName() {
        return adName;
    }

    public String getAdUId() {
        return adUId;
    }

    public Boolean getIsAdShow() {
        return isAdShow;
    }


    public void setAdName(String adName) {
        this.adName = adName;
    }

    public void setAdUId(String adUId) {
        this.adUId = adUId;
    }


    public void setIsAdShow(Boolean isAdShow) {
        this.isAdShow = isAdShow;
    }


}
