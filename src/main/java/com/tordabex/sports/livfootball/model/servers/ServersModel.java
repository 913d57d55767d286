/*
 * Holds one server entry that Gson builds from JSON: id, name and URL, flags for header use,
 * premium, token and sponsor ad, plus an optional list of Headers and sponsor image and click
 * strings. Gson fills the fields from their @SerializedName keys. The setters let code change an
 * entry afterwards, for example flipping isTokenAdded or swapping the headers list. Nothing here
 * ties headers to isHeader, so the list can be null even when that flag is true.
 */
package com.tordabex.sports.livfootball.model.servers;

import androidx.annotation.Keep;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Kept through shrinking, since Gson finds these fields only by reflection.
 */
@Keep
public class ServersModel {

    @SerializedName("serverId")
    private int serverId;

    @SerializedName("serverName")
    private String serverName;

    @SerializedName("serverUrl")
    private String serverUrl;

    /**
     * Defaults to false when the key is absent; its value does not depend on whether headers is
     * filled.
     */
    @SerializedName("isHeader")
    private boolean isHeader;

    @SerializedName("isSponsorAd")
    private boolean isSponsorAd;

    @SerializedName("isPremium")
    private boolean isPremium;

    @SerializedName("isTokenAdded")
    private boolean isTokenAdded;

    /**
     * Stays null when the JSON has no headers key. A JSON array becomes a list of Headers, and an
     * empty array gives an empty list rather than null.
     */
    @SerializedName("headers")
    private List<Headers> headers = null;

    @SerializedName("sponsorAdImageUrl")
    private String sponsorAdImageUrl;

    @SerializedName("sponsorAdClickUrl")
    private String sponsorAdClickUrl;

    /**
     * Returns the stored list itself, so changes made through it change this entry.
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

    /**
     * Returns false unless the JSON or setIsTokenAdded set it true.
     */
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
     * Stores the given list as is, without copying; passing null clears the headers.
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
