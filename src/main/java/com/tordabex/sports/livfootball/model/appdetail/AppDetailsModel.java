package com.tordabex.sports.livfootball.model.appdetail;

import androidx.annotation.Keep;

import java.util.List;

import p5.b_2;

@Keep
public class AppDetailsModel {

    /**
     * Stored as a plain int with no unit or range check. Zero and negative values pass through
     * unchanged.
     */
    @b_2("adsIntervalTime")
    private int adsIntervalTime;
    @b_2("admobAppId")
    private String admobAppId;
    @b_2("appLogo")
    private String appLogo;
    @b_2("appName")
    private String appName;
    @b_2("checkIpAddressApiUrl")
    private String checkIpAddressApiUrl;
    @b_2("id")
    private int id;
    @b_2("isAdmobAdsShow")
    private boolean isAdmobAdsShow;
    @b_2("isAdmobOnline")
    private boolean isAdmobOnline;
    @b_2("isAdsInterval")
    private boolean isAdsInterval;
    @b_2("isBannerPlayer")
    private boolean isBannerPlayer;
    @b_2("isIpAddressApiCall")
    private boolean isIpAddressApiCall;
    @b_2("isMessageDialogDismiss")
    private boolean isMessageDialogDismiss;
    @b_2("isSponsorAdsShow")
    private boolean isSponsorAdsShow;
    @b_2("isStartAppAdsShow")
    private boolean isStartAppAdsShow;
    @b_2("isStartAppOnline")
    private boolean isStartAppOnline;
    @b_2("isSuspendApp")
    private boolean isSuspendApp;
    /**
     * Plain int with no check, so it reads 0 when it was never set.
     */
    @b_2("minimumVersionSupport")
    private int minimumVersionSupport;
    @b_2("newAppPackage")
    private String newAppPackage;
    @b_2("ourAppPackage")
    private String ourAppPackage;
    @b_2("packageId")
    private String packageId;
    @b_2("sportsId")
    private int sportsId;
    @b_2("startAppId")
    private String startAppId;
    @b_2("suspendAppMessage")
    private String suspendAppMessage;
    @b_2("admobAds")
    private List<AdmobAds> admobAds = null;
    @b_2("sponsorAds")
    private List<SponsorAds> sponsorAds = null;

    /**
     * Returns the stored list itself rather than a copy, so any change made through it changes
     * this model.
     */
    public List<AdmobAds> getAdmobAds() {
        return admobAds;
    }

    /**
     * Keeps the given reference without copying and accepts null. Later changes the caller makes
     * to the list show up here.
     */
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
     * Shares its list the same way as the AdMob list: the returned list is the stored one and may
     * be null.
     */
    public List<SponsorAds> getSponsorAds() {
        return sponsorAds;
    }

    /**
     * Stores the reference as given, with no copy and no null check.
     */
    public void setSponsorAds(List<SponsorAds> sponsorAds) {
        this.sponsorAds = sponsorAds;
    }
}
