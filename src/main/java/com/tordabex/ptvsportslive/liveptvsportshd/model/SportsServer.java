/*
 * Gson model for one server entry, holding a "videoUrl" string and an "isTokenAdded" flag; either
 * is null when its key is missing from the JSON.
 */
package com.tordabex.ptvsportslive.liveptvsportshd.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SportsServer {

    @SerializedName("isTokenAdded")
    @Expose
    private Boolean isTokenAdded;
    @SerializedName("videoUrl")
    @Expose
    private String videoUrl;

    public Boolean getIsTokenAdded() {
        return isTokenAdded;
    }

    public void setIsTokenAdded(Boolean isTokenAdded) {
        this.isTokenAdded = isTokenAdded;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

}
