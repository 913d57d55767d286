/*
 * Gson fills videoName from the JSON key of the same name; there is no setter, only getVideoName.
 */
package com.tordabex.ptvsportslive.liveptvsportshd.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One channel of the channel list.
 */
public class VideoDetail {

    @SerializedName("videoName")
    @Expose
    private String videoName;

    public String getVideoName() {
        return videoName;
    }

}
