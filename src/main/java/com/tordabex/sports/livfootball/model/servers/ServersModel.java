package com.tordabex.sports.livfootball.model.servers;

import androidx.annotation.Keep;

import java.util.List;

import p5.b_2;

/**
 * Kept by the androidx Keep annotation so shrinking leaves it intact. Flags default to false and
 * serverId to 0 when never set.
 */
@Keep
public class ServersModel {

    @b_2("serverId")
    private int serverId;

    @b_2("serverName")
    private String serverName;

    @b_2("serverUrl")
    private String serverUrl;

    @b_2("isHeader")
    private boolean isHeader;

    @b_2("isSponsorAd")
    private boolean isSponsorAd;

    @b_2("isPremium")
    private boolean isPremium;

    @b_2("isTokenAdded")
    private boolean isTokenAdded;

    /**
     * Starts null, not empty, so getHeaders returns null until setHeaders runs. Callers must check
     * for null before iterating.
     */
    @b_2("headers")
    private List<Headers> headers = null;

    @b_2("sponsorAdImageUrl")
    private String sponsorAdImageUrl;

    @b_2("sponsorAdClickUrl")
    private String sponsorAdClickUrl;

    /**
     * Returns the stored list itself, so changes the caller makes to it are seen by this object.
     */
    public List<Headers> getHeaders() {
        return headers;
    }

    public boolean getIsHeader() {
        return isHeader;
    }

    public boolean getIsPremium() {
        return isPremium;
    }

    public boolean getIsSponsorAd() {
        return isSponsorAd;
    }

    public int getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public boolean getIsTokenAdded() {
        return isTokenAdded;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getSponsorAdClickUrl() {
        return sponsorAdClickUrl;
    }

    public String getSponsorAdImageUrl() {
        return sponsorAdImageUrl;
    }

    public void setIsTokenAdded(boolean isTokenAdded) {
        this.isTokenAdded = isTokenAdded;
    }

    /**
     * Stores the given reference as is, null included, without copying.
     */
    public void setHeaders(List<Headers> headers) {
        this.headers = headers;
    }

    public void setIsHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    public void setIsPremium(boolean isPremium) {
        this.isPremium = isPremium;
    }

    public void setIsSponsorAd(boolean isSponsorAd) {
        this.isSponsorAd = isSponsorAd;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setSponsorAdClickUrl(String sponsorAdClickUrl) {
        this.sponsorAdClickUrl = sponsorAdClickUrl;
    }

    public void setSponsorAdImageUrl(String sponsorAdImageUrl) {
        this.sponsorAdImageUrl = sponsorAdImageUrl;
    }
}
