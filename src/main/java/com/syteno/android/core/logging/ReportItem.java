/*
 * Carries one log entry as plain public fields; validate turns each null text field into an empty
 * string and leaves the numeric ones, which cannot be null, as they are, while toStringLogType
 * names the logType code.
 */
package com.syteno.android.core.logging;

/**
 * One queued log: who sent it (app, SDK, device) and what (type and text).
 */
public class ReportItem {
    public int rowId;
    public String secId;
    public String appVersion;
    public String sdkVersion;
    public String advertiserId;
    public String adUnitId;
    public String configVersion;
    public int scriptsVersion;
    public int publicationVersion;
    public String componentName;
    public long utc;
    public String deviceModel;
    public String deviceManufacturer;
    public int osVersion;
    public String screenSize;
    public String userAgent;
    /** 1 info, 2 warning, 3 error, 4 crash. */
    public int logType;
    public String log;

    /**
     * Replaces each null text with "", as the queue's columns are not null.
     */
    public void validate() {
        // All twelve String fields are covered, so any one left unset is stored as an empty string
        // rather than null.
        secId = orEmpty(secId);
        appVersion = orEmpty(appVersion);
        sdkVersion = orEmpty(sdkVersion);
        advertiserId = orEmpty(advertiserId);
        adUnitId = orEmpty(adUnitId);
        configVersion = orEmpty(configVersion);
        componentName = orEmpty(componentName);
        deviceModel = orEmpty(deviceModel);
        deviceManufacturer = orEmpty(deviceManufacturer);
        screenSize = orEmpty(screenSize);
        userAgent = orEmpty(userAgent);
        log = orEmpty(log);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Codes 1 to 4 map to their names; any other value, such as the 0 of a logType never set,
     * gives "Unknown".
     */
    public String toStringLogType() {
        switch (logType) {
            case 1:
                return "Info";
            case 2:
                return "Warning";
            case 3:
                return "Error";
            case 4:
                return "Crash";
            default:
                return "Unknown";
        }
    }
}
