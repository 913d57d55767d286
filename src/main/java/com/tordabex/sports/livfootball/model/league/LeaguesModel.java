/*
 * Holds one league entry that Gson builds from JSON, matching each key to the field whose
 * @SerializedName names it. Gson sets those fields directly, so the setters serve only code that
 * builds or edits an entry afterwards. Besides league id, name, icon and sport id, an entry
 * carries sponsor ad image, URL and click strings, flagged by isSponsorAd, but nothing here ties
 * either group of fields to that flag.
 */
package com.tordabex.sports.livfootball.model.league;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class LeaguesModel {

    /**
     * A missing or null key leaves this at 0, which is indistinguishable from a real id of 0.
     */
    @SerializedName("leagueId")
    private int leagueId;

    @SerializedName("leagueName")
    private String leagueName;

    @SerializedName("leagueIcon")
    private String leagueIcon;

    @SerializedName("sportsId")
    private int sportsId;

    /**
     * Missing in the JSON, this stays false, while the String fields below stay null.
     */
    @SerializedName("isSponsorAd")
    private boolean isSponsorAd;

    @SerializedName("sponsorAdImageUrl")
    private String sponsorAdImageUrl;

    @SerializedName("sponsorAdUrl")
    private String sponsorAdUrl;


    @SerializedName("sponsorAdClickUrl")
    private String sponsorAdClickUrl;

    /**
     * Named getIsSponsorAd rather than isSponsorAd, to pair with setIsSponsorAd.
     */
    public boolean getIsSponsorAd() {
        return isSponsorAd;
    }

    public String getLeagueIcon() {
        return leagueIcon;
    }

    public int getLeagueId() {
        return leagueId;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public String getSponsorAdClickUrl() {
        return sponsorAdClickUrl;
    }

    public String getSponsorAdImageUrl() {
        return sponsorAdImageUrl;
    }

    public String getSponsorAdUrl() {
        return sponsorAdUrl;
    }

    public int getSportsId() {
        return sportsId;
    }


    public void setIsSponsorAd(boolean isSponsorAd) {
        this.isSponsorAd = isSponsorAd;
    }

    public void setLeagueIcon(String leagueIcon) {
        this.leagueIcon = leagueIcon;
    }

    public void setLeagueId(int leagueId) {
        this.leagueId = leagueId;
    }

    public void setLeagueName(String leagueName) {
        this.leagueName = leagueName;
    }

    public void setSponsorAdClickUrl(String sponsorAdClickUrl) {
        this.sponsorAdClickUrl = sponsorAdClickUrl;
    }

    public void setSponsorAdImageUrl(String sponsorAdImageUrl) {
        this.sponsorAdImageUrl = sponsorAdImageUrl;
    }

    public void setSponsorAdUrl(String sponsorAdUrl) {
        this.sponsorAdUrl = sponsorAdUrl;
    }

    public void setSportsId(int sportsId) {
        this.sportsId = sportsId;
    }

}
