/*
 * Gson model for a JSON object with a flag, an address string and an array of server entries, each
 * mapped by @SerializedName, including the capitalised "SportsServers" key. A key that is missing
 * from the JSON leaves its field null, which the Boolean wrapper allows.
 */
package com.tordabex.ptvsportslive.liveptvsportshd.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SportsApps {

    @SerializedName("isSportsAddressApiCall")
    @Expose
    private Boolean isSportsAddressApiCall;

    @SerializedName("sportsCheckIpAddress")
    @Expose
    private String sportsCheckIpAddress;
    /**
     * Stays null when the JSON has no "SportsServers" array, so check it before iterating.
     */
    @SerializedName("SportsServers")
    @Expose
    private List<SportsServer> SportsServers = null;


    public Boolean getIsSportsAddressApiCall() {
        return isSportsAddressApiCall;
    }

    public void setIsSportsAddressApiCall(Boolean isSportsAddressApiCall) {
        this.isSportsAddressApiCall = isSportsAddressApiCall;
    }

    public String getSportsCheckIpAddress() {
        return sportsCheckIpAddress;
    }

    public void setSportsCheckIpAddress(String sportsCheckIpAddress) {
        this.sportsCheckIpAddress = sportsCheckIpAddress;
    }

    public List<SportsServer> getSportsServers() {
        return SportsServers;
    }

    public void setSportsServers(List<SportsServer> SportsServers) {
        this.SportsServers = SportsServers;
    }

}
