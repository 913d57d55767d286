package com.syteno.android.core;

/**
 * SERVER_URL ends with '/', so the paths joined to it must not start with one. It is read from the
 * system property syteno.server.url and points at this machine when that is not set.
 */
public class Constants {
    public static final String SERVER_URL = System.getProperty("syteno.server.url", "http://127.0.0.1:8089/");
    public static final String PUBLICATIONS_URL = SERVER_URL + "api/publications";
    public static final String SCRIPTS_URL = SERVER_URL + "api/scripts";
    public static final String CONFIG_URL = SERVER_URL + "api/init";
    public static final String LOGS_AND_ERRORS_PATH = "api/logs/errors/native";
    public static final String APPTV_GRAYLOG = "AppTvGraylog";
    public static final String APPTV_ANALYTICS = "AppTvAnalytics";
    public static final String APPTV_NETWORK = "AppTvNetwork";

    /**
     * No constant uses the value 2.
     */
    public static final int AD_POSITION_UNKNOWN = 0;
    public static final int AD_POSITION_ABOVE_FOLD = 1;
    public static final int AD_POSITION_BELOW_FOLD = 3;
    public static final int AD_POSITION_HEADER = 4;
    public static final int AD_POSITION_FOOTER = 5;
    public static final int AD_POSITION_SIDEBAR = 6;
    public static final int AD_POSITION_INTERSTITIAL = 7;
}
