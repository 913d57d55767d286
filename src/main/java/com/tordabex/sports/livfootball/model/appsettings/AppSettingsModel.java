/*
 * Holds app settings that Gson binds from JSON through the SerializedName keys, and that Java
 * serialization can also write because the class implements Serializable. The fields are strings,
 * float version and id numbers, and boolean flags, and each getter reads its field back unchanged.
 * Several setters take boxed Integer or Boolean arguments while the fields are primitives, so
 * those setters unbox on assignment; Gson sets the fields directly and never calls them.
 */
package com.tordabex.sports.livfootball.model.appsettings;

import androidx.annotation.Keep;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/**
 * Keep retains this class under code shrinking for Gson's reflection; with no serialVersionUID
 * declared, Java serialization derives one from the class shape, so adding or removing fields can
 * make earlier serialized copies unreadable.
 */
@Keep
public class AppSettingsModel implements Serializable {

    @SerializedName("appAuthKey1")
    private String appAuthKey1;
    @SerializedName("appAuthKey2")
    private String appAuthKey2;
    /**
     * appCacheId and the other id and version numbers are floats, so a JSON 2 or 2.5 both parse,
     * with 2 stored as 2.0.
     */
    @SerializedName("appCacheId")
    private float appCacheId;
    @SerializedName("appDetailsDatabaseVersion")
    private float appDetailsDatabaseVersion;
    @SerializedName("appSharedPrefId")
    private float appSharedPrefId;
    @SerializedName("isAppAuthKeysUsed")
    private boolean isAppAuthKeysUsed;
    @SerializedName("isAppClearCache")
    private boolean isAppClearCache;
    @SerializedName("isAppClearSharedPref")
    private boolean isAppClearSharedPref;
    @SerializedName("isAppDetailsDatabaseClear")
    private boolean isAppDetailsDatabaseClear;
    @SerializedName("isAppDetailsDatabaseSave")
    private boolean isAppDetailsDatabaseSave;
    @SerializedName("isFirebaseDatabaseAccess")
    private boolean isFirebaseDatabaseAccess;
    @SerializedName("leaguesDatabaseVersion")
    private float leaguesDatabaseVersion;
    @SerializedName("schedulesDatabaseVersion")
    private float schedulesDatabaseVersion;
    @SerializedName("serverApiBaseUrl")
    private String serverApiBaseUrl;
    @SerializedName("serversDatabaseVersion")
    private float serversDatabaseVersion;
    @SerializedName("streamKey")
    private String streamKey;

    public String getAppAuthKey1() {
        return appAuthKey1;
    }

    public void setAppAuthKey1(String appAuthKey1) {
        this.appAuthKey1 = appAuthKey1;
    }

    public String getAppAuthKey2() {
        return appAuthKey2;
    }

    public void setAppAuthKey2(String appAuthKey2) {
        this.appAuthKey2 = appAuthKey2;
    }

    public float getAppCacheId() {
        return appCacheId;
    }

    /**
     * The Integer argument is unboxed and widened to float, so null throws NullPointerException,
     * and values above 16777216 may round, for example 16777217 is stored as 16777216.0.
     */
    public void setAppCacheId(Integer appCacheId) {
        this.appCacheId = appCacheId;
    }

    public float getAppDetailsDatabaseVersion() {
        return appDetailsDatabaseVersion;
    }

    public void setAppDetailsDatabaseVersion(float appDetailsDatabaseVersion) {
        this.appDetailsDatabaseVersion = appDetailsDatabaseVersion;
    }

    public float getAppSharedPrefId() {
        return appSharedPrefId;
    }

    /**
     * Takes the same Integer-to-float path as setAppCacheId, so the same null and rounding rules
     * apply.
     */
    public void setAppSharedPrefId(Integer appSharedPrefId) {
        this.appSharedPrefId = appSharedPrefId;
    }

    public boolean getIsAppAuthKeysUsed() {
        return isAppAuthKeysUsed;
    }

    /**
     * Unlike the other flag setters, this one drops the Is prefix and takes a primitive boolean,
     * so it cannot receive null.
     */
    public void setAppAuthKeysUsed(boolean appAuthKeysUsed) {
        isAppAuthKeysUsed = appAuthKeysUsed;
    }

    public boolean getIsAppClearCache() {
        return isAppClearCache;
    }

    /**
     * The Boolean argument is unboxed on assignment, so passing null throws NullPointerException;
     * the same holds for the Boolean setters that follow.
     */
    public void setIsAppClearCache(Boolean isAppClearCache) {
        this.isAppClearCache = isAppClearCache;
    }

    public boolean getIsAppClearSharedPref() {
        return isAppClearSharedPref;
    }

    public void setIsAppClearSharedPref(Boolean isAppClearSharedPref) {
        this.isAppClearSharedPref = isAppClearSharedPref;
    }

    public boolean getIsAppDetailsDatabaseClear() {
        return isAppDetailsDatabaseClear;
    }

    public void setIsAppDetailsDatabaseClear(Boolean isAppDetailsDatabaseClear) {
        this.isAppDetailsDatabaseClear = isAppDetailsDatabaseClear;
    }

    public boolean getIsAppDetailsDatabaseSave() {
        return isAppDetailsDatabaseSave;
    }

    public void setIsAppDetailsDatabaseSave(Boolean isAppDetailsDatabaseSave) {
        this.isAppDetailsDatabaseSave = isAppDetailsDatabaseSave;
    }

    public boolean getIsFirebaseDatabaseAccess() {
        return isFirebaseDatabaseAccess;
    }

    public void setIsFirebaseDatabaseAccess(Boolean isFirebaseDatabaseAccess) {
        this.isFirebaseDatabaseAccess = isFirebaseDatabaseAccess;
    }

    public float getLeaguesDatabaseVersion() {
        return leaguesDatabaseVersion;
    }

    public void setLeaguesDatabaseVersion(float leaguesDatabaseVersion) {
        this.leaguesDatabaseVersion = leaguesDatabaseVersion;
    }

    public float getSchedulesDatabaseVersion() {
        return schedulesDatabaseVersion;
    }

    public void setSchedulesDatabaseVersion(float schedulesDatabaseVersion) {
        this.schedulesDatabaseVersion = schedulesDatabaseVersion;
    }

    public String getServerApiBaseUrl() {
        return serverApiBaseUrl;
    }

    public void setServerApiBaseUrl(String serverApiBaseUrl) {
        this.serverApiBaseUrl = serverApiBaseUrl;
    }

    public float getServersDatabaseVersion() {
        return serversDatabaseVersion;
    }

    public void setServersDatabaseVersion(float serversDatabaseVersion) {
        this.serversDatabaseVersion = serversDatabaseVersion;
    }

    /**
     * streamKey is returned exactly as parsed and is null when the JSON lacks the key.
     */
    public String getStreamKey() {
        return streamKey;
    }

    public void setStreamKey(String streamKey) {
        this.streamKey = streamKey;
    }

}
