/*
 * Holds the remote app configuration that Gson builds from one JSON object, including nested lists
 * of AdmobAds and SponsorAds entries. Gson matches JSON keys to fields through the SerializedName
 * annotations and sets the fields directly by reflection, so the getters and setters do not affect
 * how JSON is read. Any key absent from the JSON leaves its field at the default: false for the
 * flags, 0 for the numbers and null for the strings and lists. No method checks or derives a
 * value; each getter returns the stored field as is.
 */
package com.tordabex.sports.livfootball.model.appdetail;

import androidx.annotation.Keep;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Keep asks code shrinking to retain this class and not rename it, because Gson reaches it by
 * reflection rather than through references the shrinker can trace.
 */
@Keep
public class AppDetailsModel {

    /**
     * adsIntervalTime is a plain int with no unit or range check here; a missing key reads as 0,
     * and a JSON value with a fractional part or beyond int range makes Gson fail the parse.
     */
    @SerializedName("adsIntervalTime")
    private int adsIntervalTime;
    @SerializedName("admobAppId")
    private String admobAppId;
    @SerializedName("appLogo")
    private String appLogo;
    @SerializedName("appName")
    private String appName;
    @SerializedName("checkIpAddressApiUrl")
    private String checkIpAddressApiUrl;
    @SerializedName("id")
    private int id;
    /**
     * A missing key leaves each of these boolean flags false, so a partial JSON object reads as
     * false for every flag it omits.
     */
    @SerializedName("isAdmobAdsShow")
    private boolean isAdmobAdsShow;
    @SerializedName("isAdmobOnline")
    private boolean isAdmobOnline;
    @SerializedName("isAdsInterval")
    private boolean isAdsInterval;
    @SerializedName("isBannerPlayer")
    private boolean isBannerPlayer;
    @SerializedName("isIpAddressApiCall")
    private boolean isIpAddressApiCall;
    @SerializedName("isMessageDialogDismiss")
    private boolean isMessageDialogDismiss;
    @SerializedName("isSponsorAdsShow")
    private boolean isSponsorAdsShow;
    @SerializedName("isStartAppAdsShow")
    private boolean isStartAppAdsShow;
    @SerializedName("isStartAppOnline")
    private boolean isStartAppOnline;
    @SerializedName("isSuspendApp")
    private boolean isSuspendApp;
    /**
     * minimumVersionSupport is an int, unlike the float version fields of AppSettingsModel, so a
     * JSON value such as 12.0 parses as 12 while 12.5 fails the parse.
     */
    @SerializedName("minimumVersionSupport")
    private int minimumVersionSupport;
    @SerializedName("newAppPackage")
    private String newAppPackage;
    @SerializedName("ourAppPackage")
    private String ourAppPackage;
    @SerializedName("packageId")
    private String packageId;
    @SerializedName("sportsId")
    private int sportsId;
    @SerializedName("startAppId")
    private String startAppId;
    @SerializedName("suspendAppMessage")
    private String suspendAppMessage;
    /**
     * The explicit null initializer matches the default, so with no admobAds key the list stays
     * null, while a JSON [] gives an empty list; callers must check for null before iterating.
     */
    @SerializedName("admobAds")
    private List<AdmobAds> admobAds = null;
    @SerializedName("sponsorAds")
    private List<SponsorAds> sponsorAds = null;

    /**
     * Returns the list Gson created, not a copy, so changes made through it are seen by every
     * holder of this model.
     */
    public List<AdmobAds> getAdmobAds() {
        return admobAds;
    }

    public void setAdmobAds(List<AdmobAds> admobAds) {
        this.admobAds = admobAds;
    }

    public String getAdmobAppId() {
        return admobAppId;
    }

    public void setAdmobAppId(String admobAppId) {
        this.admobAppId = admobAppId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public boolean getIsSuspendApp() {
        return isSuspendApp;
    }

    public void setIsSuspendApp(boolean isSuspendApp) {
        this.isSuspendApp = isSuspendApp;
    }

    /**
     * suspendAppMessage is returned as read from JSON and is null when its key is absent, whatever
     * the isSuspendApp flag holds.
     */
    public String getSuspendAppMessage() {
        return suspendAppMessage;
    }

    public void setSuspendAppMessage(String suspendAppMessage) {
        this.suspendAppMessage = suspendAppMessage;
    }

    public boolean getIsMessageDialogDismiss() {
        return isMessageDialogDismiss;
    }

    public void setIsMessageDialogDismiss(boolean isMessageDialogDismiss) {
        this.isMessageDialogDismiss = isMessageDialogDismiss;
    }

    public int getMinimumVersionSupport() {
        return minimumVersionSupport;
    }

    public void setMinimumVersionSupport(int minimumVersionSupport) {
        this.minimumVersionSupport = minimumVersionSupport;
    }

    public String getNewAppPackage() {
        return newAppPackage;
    }

    public void setNewAppPackage(String newAppPackage) {
        this.newAppPackage = newAppPackage;
    }

    public String getOurAppPackage() {
        return ourAppPackage;
    }

    public void setOurAppPackage(String ourAppPackage) {
        this.ourAppPackage = ourAppPackage;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }


    public int getSportsId() {
        return sportsId;
    }

    public void setSportsId(int sportsId) {
        this.sportsId = sportsId;
    }

    public boolean getIsAdmobOnline() {
        return isAdmobOnline;
    }

    public void setIsAdmobOnline(boolean isAdmobOnline) {
        this.isAdmobOnline = isAdmobOnline;
    }

    public boolean getIsStartAppOnline() {
        return isStartAppOnline;
    }

    public void setIsStartAppOnline(boolean isStartAppOnline) {
        this.isStartAppOnline = isStartAppOnline;
    }

    public String getStartAppId() {
        return startAppId;
    }

    public void setStartAppId(String startAppId) {
        this.startAppId = startAppId;
    }

    public boolean getIsBannerPlayer() {
        return isBannerPlayer;
    }

    public void setIsBannerPlayer(boolean isBannerPlayer) {
        this.isBannerPlayer = isBannerPlayer;
    }

    public boolean getIsAdmobAdsShow() {
        return isAdmobAdsShow;
    }

    public void setIsAdmobAdsShow(boolean isAdmobAdsShow) {
        this.isAdmobAdsShow = isAdmobAdsShow;
    }

    public boolean getIsSponsorAdsShow() {
        return isSponsorAdsShow;
    }

    public void setIsSponsorAdsShow(boolean isSponsorAdsShow) {
        this.isSponsorAdsShow = isSponsorAdsShow;
    }

    public boolean getIsStartAppAdsShow() {
        return isStartAppAdsShow;
    }

    public void setIsStartAppAdsShow(boolean isStartAppAdsShow) {
        this.isStartAppAdsShow = isStartAppAdsShow;
    }

    public boolean getIsAdsInterval() {
        return isAdsInterval;
    }

    public void setIsAdsInterval(boolean isAdsInterval) {
        this.isAdsInterval = isAdsInterval;
    }

    public int getAdsIntervalTime() {
        return adsIntervalTime;
    }

    public void setAdsIntervalTime(int adsIntervalTime) {
        this.adsIntervalTime = adsIntervalTime;
    }

    /**
     * checkIpAddressApiUrl is kept as a raw string, and nothing here validates it as a URL.
     */
    public String getCheckIpAddressApiUrl() {
        return checkIpAddressApiUrl;
    }

    public void setCheckIpAddressApiUrl(String checkIpAddressApiUrl) {
        this.checkIpAddressApiUrl = checkIpAddressApiUrl;
    }

    public boolean getIsIpAddressApiCall() {
        return isIpAddressApiCall;
    }

    public void setIsIpAddressApiCall(boolean isIpAddressApiCall) {
        this.isIpAddressApiCall = isIpAddressApiCall;
    }

    /**
     * Like getAdmobAds, returns the stored list reference, which is null when the sponsorAds key
     * was absent.
     */
    public List<SponsorAds> getSponsorAds() {
        return sponsorAds;
    }

    public void setSponsorAds(List<SponsorAds> sponsorAds) {
        this.sponsorAds = sponsorAds;
    }
}
