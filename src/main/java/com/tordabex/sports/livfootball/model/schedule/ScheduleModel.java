/*
 * Holds one match entry that Gson builds from JSON by the @SerializedName keys. It has an id and
 * name, the home and away teams' names, images and scores, and sponsor ad image and click strings
 * flagged by isSponsorAd. Gson sets the fields without calling the setters. Missing keys leave
 * ints at 0, booleans at false and Strings at null. Unlike the league entry, it has no
 * sponsorAdUrl field, only the image and click strings.
 */
package com.tordabex.sports.livfootball.model.schedule;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Kept through shrinking so that the field names Gson reads by reflection survive.
 */
@Keep
public class ScheduleModel {

    @SerializedName("scheduleId")
    private int scheduleId;

    @SerializedName("scheduleName")
    private String scheduleName;

    @SerializedName("homeTeamName")
    private String homeTeamName;

    @SerializedName("homeTeamImage")
    private String homeTeamImage;

    /**
     * As a primitive int, a missing or null score stays 0, so a blank score reads the same as a
     * real 0.
     */
    @SerializedName("homeTeamScore")
    private int homeTeamScore;

    @SerializedName("awayTeamName")
    private String awayTeamName;

    @SerializedName("awayTeamImage")
    private String awayTeamImage;

    /**
     * Follows the same rule as homeTeamScore: 0 when the key is absent or null.
     */
    @SerializedName("awayTeamScore")
    private int awayTeamScore;

    /**
     * The flag alone decides nothing here; the sponsor strings may be null even when it is true.
     */
    @SerializedName("isSponsorAd")
    private boolean isSponsorAd;

    @SerializedName("sponsorAdImageUrl")
    private String sponsorAdImageUrl;


    @SerializedName("sponsorAdClickUrl")
    private String sponsorAdClickUrl;

    /**
     * Named getIsSponsorAd rather than isSponsorAd, to match setIsSponsorAd.
     */
    public boolean getIsSponsorAd() {
        return isSponsorAd;
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public String getAwayTeamImage() {
        return awayTeamImage;
    }

    public int getAwayTeamScore() {
        return awayTeamScore;
    }

    public String getHomeTeamImage() {
        return homeTeamImage;
    }

    public int getHomeTeamScore() {
        return homeTeamScore;
    }

    public String getAwayTeamName() {
        return awayTeamName;
    }

    public String getHomeTeamName() {
        return homeTeamName;
    }

    public String getSponsorAdClickUrl() {
        return sponsorAdClickUrl;
    }

    public String getSponsorAdImageUrl() {
        return sponsorAdImageUrl;
    }

    public void setAwayTeamImage(String awayTeamImage) {
        this.awayTeamImage = awayTeamImage;
    }

    public void setAwayTeamName(String awayTeamName) {
        this.awayTeamName = awayTeamName;
    }

    public void setAwayTeamScore(int awayTeamScore) {
        this.awayTeamScore = awayTeamScore;
    }

    public void setHomeTeamImage(String homeTeamImage) {
        this.homeTeamImage = homeTeamImage;
    }

    public void setHomeTeamName(String homeTeamName) {
        this.homeTeamName = homeTeamName;
    }

    public void setHomeTeamScore(int homeTeamScore) {
        this.homeTeamScore = homeTeamScore;
    }

    public void setIsSponsorAd(boolean isSponsorAd) {
        this.isSponsorAd = isSponsorAd;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
    }

    public void setSponsorAdClickUrl(String sponsorAdClickUrl) {
        this.sponsorAdClickUrl = sponsorAdClickUrl;
    }

    public void setSponsorAdImageUrl(String sponsorAdImageUrl) {
        this.sponsorAdImageUrl = sponsorAdImageUrl;
    }

}
