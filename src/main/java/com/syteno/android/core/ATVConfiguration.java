/*
 * Fetches, caches and serves the SDK's remote configuration, its script bundle and its
 * publications list, all kept in ATVStorage preferences. makeSureConfigsAreLoaded runs
 * checkConfig, then checkScripts, then checkPublications. Each check reuses the stored data when
 * it is present, not outdated and stamped with the hard-coded SDK version string; otherwise it
 * sends a Volley GET whose query carries a timestamp, the package name and an HMAC key built from
 * both. Outcomes go into three status ints guarded by the ControllerEngine SDK lock. Once all
 * three are known, checkIfCheckingDone reports to the caller and arms two static CountDownTimers
 * that re-fetch configuration and publications when their TTLs lapse.
 */
package com.syteno.android.core;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.syteno.android.AppTvSDK;
import com.syteno.android.core.javascriptengine.ControllerEngine;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ATVConfiguration is responsible for fetching up to date SDK configuration and
 * details for scripts
 */
public class ATVConfiguration {

    /**
     * In-memory copy of the publications array, rebuilt by parsePublicationsJson. The per-invh
     * lookups below scan it in order, so when two entries share an invh the first one wins.
     */
    public ArrayList<JSONObject> mArrPublications = new ArrayList<>();

    /**
     * These three parts are joined in the order 2, 1, 3 with hyphens to form the HMAC key for
     * request signing. Changing any part or the order changes every key sent.
     */
    public final static String SENTENCE_1 = "SECRET_PART_1";
    public final static String SENTENCE_2 = "SECRET_PART_2";
    public final static String SENTENCE_3 = "SECRET_PART_3";

    /**
     * Preference keys under which saveConfigJson stores config response fields. The same strings
     * are looked up as field names in the server's JSON, so renaming one breaks both the parsing
     * and the stored value.
     */
    public static final String APP_IDENTIFIER = "app_identifier";
    public static final String CACHED_PUBLICATIONS_VERSION = "cached_publications_version";
    public static final String CACHED_SCRIPTS_VERSION = "cached_scripts_version";
    public static final String CONFIG_URL = "configURL";
    public static final String CONTROLLER_HTML = "controller.html";
    public static final String CONVOY_URL = "convoy_url";
    public static final String CONFIG_VERSION = "configVersion";
    public static final String PUBLICATIONS_ARRAY = "publications_array";
    public static final String PUBLICATIONS_VERSION = "publications_version";
    public static final String SCRIPTS_VERSION = "scripts_version";
    public static final String SSP_URL = "ssp_url";
    public static final String TAG_HTML = "tag.html";
    public static final String TTL = "ttl";
    public static final String VIDEO_HTML = "player.html";

    /**
     * Analytics settings copied from the config response. The getters fall back to the
     * DEFAULT_ANALYTICS_* values when nothing has been stored yet.
     */
    public static final String ANALYTICS_LOG_TYPE = "logType";
    public static final String ANALYTICS_REPORTING_FREQUENCY = "logFrequency";
    public static final String ANALYTICS_REPORT_AGGREGATION_LOGIC = "logAggLogic";
    public static final String ANALYTICS_REPORT_EXPIRATION_TIME = "logExpTime";
    public static final String ANALYTICS_REPORT_EXPIRATION_SIZE = "logExpSize";
    public static final String ANALYTICS_REPORT_URL = "logServerUrl";

    /**
     * Keys for the interstitial orientation treatment ints. When the response lacks them,
     * saveConfigJson writes the *_TREATMENT_DEFAULT values instead of leaving the old value in
     * place.
     */
    public static final String INTER_VIDEO_ORIENTAION_TREATMENT = "INTER_VIDEO_ORIENTAION_TREATMENT";
    public static final String INTER_HTML_ORIENTAION_TREATMENT = "INTER_HTML_ORIENTAION_TREATMENT";

    /**
     * Interstitial presentation settings. saveConfigJson deletes the three CSS and position string
     * keys from storage when the response value is blank, so readers see them as absent rather
     * than empty.
     */
    public static final String INTER_STRETCH = "interStretch";
    public static final String INTER_CLOSE_METHOD = "interCloseMethod";
    public static final String INTER_EXP_TIME = "interExpTime";
    public static final String INTER_CLOSE_CSS = "interCloseCss";
    public static final String INTER_TIMER_CSS = "interTimerCss";
    public static final String INTER_TIMER_POSITION = "interTimerPos";

    /**
     * Local wall-clock stamps in epoch milliseconds. The first two are written when a config or
     * publications request is sent and are used by handleQueriesIfNeeded to time the next poll.
     * PREFS_LOCAL_PUBS_TS receives a copy of the server's PUBLICATIONS_TS after each successful
     * publications fetch.
     */
    public static final String PREFS_LAST_TIME_GOT_CONFIG = "prefsLastTimeGotConfig";
    public static final String PREFS_LAST_TIME_GOT_PUBS = "prefsLastTimeGotPubs";
    public static final String PREFS_LOCAL_PUBS_TS = "prefsLocalPubsTS";

    /**
     * Server-driven control keys. A single FORCE_UPDATE value from the response is copied to all
     * three force flags. The publications and scripts flags are cleared by their getters, so each
     * one is consumed once.
     */
    public static final String PUBS_TTL = "PUBLICATIONS_TTL";
    public static final String SCRIPTS_TTL = "SCRIPTS_TTL";
    public static final String CONFIGURATION_TS = "CONFIGURATION_TS";
    public static final String PUBLICATIONS_TS = "PUBLICATIONS_TS";
    public static final String FORCE_UPDATE = "FORCE_UPDATE";
    public static final String FORCE_UPDATE_PUBS = "FORCE_UPDATE_PUBS";
    public static final String FORCE_UPDATE_SCRIPTS = "FORCE_UPDATE_SCRIPTS";
    public static final String KILL_SWITCH = "KILL";
    public static final String KILL_REASON = "killReason";
    public static final String STORAGE_CONFIG = "storageConfig";
    public static final String REFRESH_RATE = "refreshRate";
    public static final String FAIL_REFRESH_RATE = "failRefreshRate";
    public static final String NO_AD_REFRESH_RATE = "noAdRefreshRate";

    /**
     * Viewability tracking settings. When a field is missing from the response, saveConfigJson
     * stores the defaults 0, 900, 0, 3, 10 and 3 respectively.
     */
    public static final String VIEW_ABILITY_IMP_METHOD = "impMethod";
    public static final String VIEW_ABILITY_IMP_TRACKING_EXPIRATION = "impTrackExp";
    public static final String VIEW_ABILITY_IMP_TRACKING_RETRY_REMOTE = "impTrackRetryRemote";
    public static final String VIEW_ABILITY_IMP_TRACKING_RETRY_REMOTE_LIMIT = "impTrackRetryRemoteLimit";
    public static final String VIEW_ABILITY_IMP_TRACKING_RETRY_LOCAL = "impTrackRetryLocal";
    public static final String VIEW_ABILITY_IMP_TRACKING_RETRY_LOCAL_LIMIT = "impTrackRetryLocalLimit";

    /**
     * Each key holds the SDK version string that was current when its resource was last fetched.
     * The check methods compare it with the hard-coded version, so a build that changes that
     * string refetches config, scripts and publications even if the TTLs have not expired.
     */
    public static final String SDK_VERSION_ON_SCRIPTS_FETCH = "SDK_VERSION_ON_SCRIPTS_FETCH";
    public static final String SDK_VERSION_ON_PUBLICATIONS_FETCH = "SDK_VERSION_ON_PUBLICATIONS_FETCH";
    public static final String SDK_VERSION_ON_CONFIG_FETCH = "SDK_VERSION_ON_CONFIG_FETCH";

    /**
     * Fallbacks used by saveConfigJson when the interstitial stretch, close method or expiration
     * time is missing from the response.
     */
    public static final int DEFAULT_INTER_STRETCH = 0;
    public static final int DEFAULT_INTER_CLOSE_METHOD = 1;
    public static final int DEFAULT_INTER_EXP_TIME = 5;

    /**
     * Values the stored orientation treatment ints may take: lock the orientation at load, lock it
     * at show, or follow it in real time.
     */
    public static final int INTER_HTML_ORIENTAION_LOCKED_AT_LOAD = 0;
    public static final int INTER_HTML_ORIENTAION_LOCKED_AT_SHOW = 1;
    public static final int INTER_HTML_ORIENTAION_REALTIME = 2;
    public static final int INTER_VIDEO_ORIENTAION_LOCKED_AT_LOAD = 0;
    public static final int INTER_VIDEO_ORIENTAION_LOCKED_AT_SHOW = 1;
    public static final int INTER_VIDEO_ORIENTAION_REALTIME = 2;

    /**
     * Analytics fallbacks. The expiration time is counted in days; the empty report URL is written
     * when the response carries no server URL.
     */
    public static final int DEFAULT_ANALYTICS_LOG_TYPE = 0;
    public static final int DEFAULT_ANALYTICS_REPORTING_FREQUENCY = 0;
    public static final int DEFAULT_ANALYTICS_REPORT_EXPIRATION_TIME = 3; // 3 days
    public static final int DEFAULT_ANALYTICS_REPORT_EXPIRATION_SIZE = 100;
    public static final String DEFAULT_ANALYTICS_REPORT_URL = "";
    public static final int DEFAULT_ANALYTICS_REPORT_AGG_LOGIC = 0;

    /**
     * Values of the stored analytics aggregation logic setting.
     */
    public final static int ANALYTICS_REPORT_AGG_LOGIC_SEND_ONCE = 0;
    public final static int ANALYTICS_REPORT_AGG_LOGIC_SEND_ALWAYS = 1;

    // Open click url in browser / in app configuration, and save value
    public final static String OPEN_CLICK_URL_METHOD = "clickUrlOpenMethod";
    /**
     * Allowed click-open methods. saveConfigJson replaces any other number with the default 0
     * before storing it.
     */
    public final static int CLICK_URL_METHOD_INTERNAL = 0;
    public final static int CLICK_URL_METHOD_EXTERNAL = 1;
    public final static int DEFAULT_OPEN_CLICK_URL_METHOD = 0;
    public final static String OPEN_CLICK_URL_BROWSER_LIST = "clickUrlOpenBrowserList";

    /**
     * Both default to 1, the "locked at show" value. They are used by the getters and by
     * saveConfigJson when the response key is absent.
     */
    public static final int INTER_VIDEO_ORIENTAION_TREATMENT_DEFAULT = 1;
    public static final int INTER_HTML_ORIENTAION_TREATMENT_DEFAULT = 1;

    /**
     * Polling state is static, so it is shared by every instance. The contexts hold the
     * application context so a pending timer does not keep an Activity alive. The counters hold
     * the running timer and are null when none is armed.
     */
    public static Context mConfigPollingContext = null;
    public static Context mPubsPollingContext = null;
    public static CountDownTimer mConfigPollingCounter;
    public static CountDownTimer mPubsPollingCounter;

    /**
     * Status codes written under the ControllerEngine SDK lock: 0 means not checked yet, 1 means
     * the check failed, 2 means it succeeded, and 3 means a fully successful result has already
     * been reported to the caller.
     */
    public static ATVConfiguration instance;
    public int mConfigExists = 0;
    public int mPubsExist    = 0;
    public int mScriptsExist = 0;

    /**
     * Returns shared instance.
     */
    public static ATVConfiguration sharedInstance(Context context) {
        // Lazy creation with no synchronization. Only the first caller's context is used to build
        // the instance and parse publications; contexts passed later are ignored here.
        if (instance == null) {
            instance = new ATVConfiguration(context);
        }

        return instance;
    }

    /**
     * A constructor
     */
    public ATVConfiguration(Context context) {
        // Reassigns the already initialized list, then loads publications from storage or the
        // assets mock, so invh lookups work before any network fetch.
        mArrPublications = new ArrayList<>();
        parsePublicationsJson(context);
    }

    /**
     * Checks if we have a valid configuration; if not, tries to fetch a new one,
     * then does the same for the scripts and the publications
     *     if fetch went OK, sets mScriptsExist/mPubsExist = 2
     *     if fetch was bad, sets mScriptsExist/mPubsExist = 1
     * @param context
     * @param cb
     */
    public void makeSureConfigsAreLoaded(final Context context, final ATVConfiguration.OnConfigCallback cb) {
        // The three checks run one after another, each started from the previous check's callback,
        // so only one fetch of this chain is in flight at a time.
        DLog.v("ApptvSDK", "dbg: ### make Sure Configs Are Loaded ###");

        // A message of null means success throughout these callbacks.
        checkConfig(context, new ATVConfiguration.OnConfigCallback() {
            @Override
            public void onConfigResult(String message, String revMessage) {
                // On a config failure, scripts and publications are marked failed without being
                // attempted. All three statuses become 1, so checkIfCheckingDone reports an error
                // right away.
                if (message != null) {
                    ControllerEngine.aquireSdkLock();
                    mConfigExists = 1;
                    mScriptsExist = 1;
                    mPubsExist = 1;
                    ControllerEngine.releaseSdkLock();
                    checkIfCheckingDone(context, "errCongfig", cb);
                } else {
                    // Config is good: mark it 2, then check scripts. The publications check runs
                    // from the scripts callback whatever the scripts outcome was.
                    ControllerEngine.aquireSdkLock();
                    mConfigExists = 2;
                    ControllerEngine.releaseSdkLock();
                    DLog.v("ApptvSDK", "dbg: ### Scripts Version: " + sharedInstance(context).getScriptsVersion(context));
                    DLog.v("ApptvSDK", "dbg: ### Publications Version: " + sharedInstance(context).getPublicationsVersion(context));

                    checkScripts(context, new ATVConfiguration.OnConfigCallback() {
                        @Override
                        public void onConfigResult(String message, String revMessage) {
                            // The lock guards the status fields because checkIfCheckingDone reads
                            // all three together.
                            ControllerEngine.aquireSdkLock();
                            if (message != null) {
                                mScriptsExist = 1;
                            } else {
                                mScriptsExist = 2;
                            }
                            ControllerEngine.releaseSdkLock();

                            checkPublications(context, new ATVConfiguration.OnConfigCallback() {
                                @Override
                                public void onConfigResult(String message, String revMessage) {
                                    ControllerEngine.aquireSdkLock();
                                    if (message != null) {
                                        mPubsExist = 1;
                                    } else {
                                        mPubsExist = 2;
                                    }
                                    ControllerEngine.releaseSdkLock();
                                    // The tag string only shows up in checkIfCheckingDone's
                                    // success log.
                                    checkIfCheckingDone(context, "checkedPubs", cb);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Checks if mConfigExists, mPubsExist and mScriptsExist all have results,
     * and if they do, reports the outcome and schedules the next queries
     * @param context
     * @param tag
     * @param cb
     */
    final void checkIfCheckingDone(Context context, String tag, final ATVConfiguration.OnConfigCallback cb) {
        // Proceeds only when every status is 1 or 2. For example, C=2, S=2, P=1 gives withErrors,
        // and the caller gets "no config" while the statuses stay as they are. C=2, S=2, P=2 moves
        // all three to 3 and the caller gets null. Because 3 is excluded, a later call after a
        // success does not report again.
        boolean runSdk     = false;
        boolean withErrors = false;

        ControllerEngine.aquireSdkLock();
        if (mConfigExists != 0 && mPubsExist != 0 && mScriptsExist != 0 &&
                mConfigExists != 3 && mPubsExist != 3 && mScriptsExist != 3) {

            runSdk = true;
            if (mConfigExists == 1 || mPubsExist == 1 || mScriptsExist == 1) {
                withErrors = true;
            }

            if (withErrors == false) {
                mConfigExists  = 3;
                mScriptsExist  = 3;
                mPubsExist     = 3;
            }
        }
        ControllerEngine.releaseSdkLock();

        // The callback and the poll scheduling run outside the lock. Polling is armed after both
        // success and error outcomes, so failed loads are retried by the timers.
        if (runSdk) {
            if (withErrors) {
                cb.onConfigResult("no config", null);
            } else {
                // This log runs after the statuses were set to 3, so it prints 3 for each.
                DLog.d("ApptvSDK", "makeSure OK from " + tag + ", C=" + mConfigExists + ", S=" + mScriptsExist + ", P=" + mPubsExist);
                cb.onConfigResult(null, null);
            }
            handleQueriesIfNeeded(context);
        }
    }

    /**
     * Checks local configuration; if it's not available, tries to get
     * a new one
     * @param context
     * @param cb
     */
    private void checkConfig(Context context, final ATVConfiguration.OnConfigCallback cb) {
        // Stored config counts as usable when an SSP URL is stored and the stored config SDK
        // version equals the hard-coded one. That version is passed back as revMessage. With an
        // empty default, the first run always fetches.
        String ssp = sharedInstance(context).getUrlSSP(context);
        String configSdkVersion = sharedInstance(context).getConfigSdkVersion(context);
        if (ssp != null && ssp.length() > 0 && "4.2.4".equals(configSdkVersion)) {
            cb.onConfigResult(null, configSdkVersion);
        } else {
            TryToGetConfiguration(context, new ATVConfiguration.OnConfigCallback() {
                @Override
                public void onConfigResult(String message, String revMessage) {
                    cb.onConfigResult(message, revMessage);
                }
            });
        }
    }

    /**
     * Checks if we've got publications, and tries to get them
     * if we don't
     * @param context
     * @param cb
     */
    final void checkPublications(Context context, final ATVConfiguration.OnConfigCallback cb) {
        // readPublicationsJson falls back to an empty array on bad JSON, so the length check below
        // is safe.
        JSONArray arrPub = sharedInstance(context).readPublicationsJson(context);

        int version = sharedInstance(context).getPublicationsVersion(context);
        int oldVersion = sharedInstance(context).getCachedPublicationsVersion(context);
        String publicationsSdkVersion = sharedInstance(context).getPublicationsSdkVersion(context);

        // Reuses the cache when the list is non-empty, the server's version is not newer than the
        // cached one, and the SDK version matches. For example, version 5 against cached 4
        // triggers a fetch; 4 against 4 does not.
        if (arrPub.length() > 0 && (version <= oldVersion) && "4.2.4".equals(publicationsSdkVersion)) {
            cb.onConfigResult(null, null);
        } else {
            TryToGetPublications(context, new ATVConfiguration.OnConfigCallback() {
                @Override
                public void onConfigResult(String message, String revMessage) {
                    cb.onConfigResult(message, null);
                }
            });
        }
    }

    /**
     * Checks if we've got scripts/SDK content (controller, player javascripts and
     * tag html), and tries to get them if we don't
     * @param context
     * @param cb
     */
    final void checkScripts(Context context, final ATVConfiguration.OnConfigCallback cb) {
        // Same rule as checkPublications, with the stored controller script standing in for the
        // cached content. An empty script forces a fetch.
        String controllerScript = sharedInstance(context).getControllerScript(context);
        int version = sharedInstance(context).getScriptsVersion(context);
        int oldVersion = sharedInstance(context).getCachedScriptsVersion(context);
        String scriptsSdkVersion = sharedInstance(context).getScriptsSdkVersion(context);

        if (controllerScript.length() > 0 && (version <= oldVersion) && "4.2.4".equals(scriptsSdkVersion)) {
            cb.onConfigResult(null, null);
        } else {
            TryToGetScripts(context, new ATVConfiguration.OnConfigCallback() {
                @Override
                public void onConfigResult(String message, String revMessage) {
                    cb.onConfigResult(message, null);
                }
            });
        }
    }

    /**
     * Gets current configuration property for ad fail refresh rate
     * @param context
     * @return fail refresh rate of the ad
     */
    public int getAdFailRefreshRateConfig(Context context) {
        // Returns 0 when nothing is stored. saveConfigJson writes the three refresh rates only
        // when their keys are present in the response, so older values survive responses that omit
        // them.
        return ATVStorage.sharedInstance(context).getPrefInt(FAIL_REFRESH_RATE, 0);
    }

    /**
     * Gets current configuration property for analytics aggregation logic
     * @param context
     * @return aggregation logic
     */
    public int getAnalyticsAggregationLogic(Context context) {
        // Compare the result with the ANALYTICS_REPORT_AGG_LOGIC_* constants.
        return ATVStorage.sharedInstance(context).getPrefInt(ANALYTICS_REPORT_AGGREGATION_LOGIC, 0);
    }

    /**
     * Gets current configuration property for analytics expiration in days
     * @param context
     * @return expire time in days
     */
    public int getAnalyticsReportExpirationDays(Context context) {
        // Value in days; 3 when unset.
        return ATVStorage.sharedInstance(context).getPrefInt(ANALYTICS_REPORT_EXPIRATION_TIME, DEFAULT_ANALYTICS_REPORT_EXPIRATION_TIME);
    }

    /**
     * Gets current configuration property for analytics expiration
     * @param context
     * @return expiration value
     */
    public int getAnalyticsReportExpirationSize(Context context) {
        // Falls back to 100 when no size has been stored.
        return ATVStorage.sharedInstance(context).getPrefInt(ANALYTICS_REPORT_EXPIRATION_SIZE, DEFAULT_ANALYTICS_REPORT_EXPIRATION_SIZE);
    }

    /**
     * Gets current configuration property for analytics report frequency
     * @param context
     * @return analytics report frequency
     */
    public int getAnalyticsReportFrequency(Context context) {
        // Falls back to DEFAULT_ANALYTICS_REPORTING_FREQUENCY, which is 0.
        return ATVStorage.sharedInstance(context).getPrefInt(ANALYTICS_REPORTING_FREQUENCY, DEFAULT_ANALYTICS_REPORTING_FREQUENCY);
    }

    /**
     * Gets current configuration property for analytics reporting level (log type)
     * @param context
     * @return the type of logs you would like the SDK to collect
     */
    public int getAnalyticsReportLevel(Context context) {
        // Falls back to DEFAULT_ANALYTICS_LOG_TYPE, which is 0.
        return ATVStorage.sharedInstance(context).getPrefInt(ANALYTICS_LOG_TYPE, DEFAULT_ANALYTICS_LOG_TYPE);
    }

    /**
     * Gets the current cached version of the publications config file
     * from the ATVStorage
     * @param context
     * @return cached version of the publications file
     */
    public int getCachedPublicationsVersion(Context context) {
        // Written after a successful publications fetch and compared with getPublicationsVersion
        // to decide whether to refetch. 0 when never fetched.
        return ATVStorage.sharedInstance(context).getPrefInt(CACHED_PUBLICATIONS_VERSION, 0);
    }

    /**
     * gets the cached version of the controller
     * @param context
     * @return the cached version of the controller
     */
    public int getCachedScriptsVersion(Context context) {
        // Written after a successful scripts fetch and compared with getScriptsVersion to decide
        // whether to refetch.
        return ATVStorage.sharedInstance(context).getPrefInt(CACHED_SCRIPTS_VERSION, 0);
    }

    /**
     * gets the current configuration version
     * @param context
     * @return config version
     */
    public String getConfigVersion(Context context) {
        // Stored from the response's configVersion, with an empty string when absent.
        return ATVStorage.sharedInstance(context).getPrefString(CONFIG_VERSION, "");
    }

    /**
     * gets the controller javascript code
     * @param context
     * @return controller javascript
     */
    public String getControllerScript(Context context) {
        // Empty until a scripts fetch succeeds. checkScripts and saveConfigJson treat an empty
        // value as a reason to fetch.
        return ATVStorage.sharedInstance(context).getPrefString(CONTROLLER_HTML, "");
    }

    /**
     * @hide
     * get the Convoy URL
     * @param context
     * @return convoy ssp server URL
     */
    public String getConvoySSP(Context context) {
        // Stored from the response field of the same key.
        return ATVStorage.sharedInstance(context).getPrefString(CONVOY_URL, "");
    }

    /**
     * @hide
     * get the Country string
     * @param context
     * @return country
     */
    public String getCountry(Context context) {
        // The "country" key is not one of this class's constants. Within this class it is written
        // only by the storageConfig loop in saveConfigJson, when the server lists it there.
        return ATVStorage.sharedInstance(context).getPrefString("country", "");
    }

    /**
     * Returns true if we should force-update the configuration
     * @param context
     * @return true if the configuration should be force-updated
     */
    public boolean getForceUpdate(Context context) {
        // Unlike the publications and scripts variants, this reads the flag without clearing it.
        boolean forceUpdate = ATVStorage.sharedInstance(context).getPrefBool(FORCE_UPDATE, false);
        if (forceUpdate) {
            DLog.v("ApptvSDK","dbg: ### FORCE_UPDATE ###");
        }
        return forceUpdate;
    }

    /**
     * Returns true if we should force-update the publications; clears the flag
     * @param context
     * @return true if the publications should be force-updated
     */
    public boolean getForceUpdatePublications(Context context) {
        // Read-and-clear: returns true at most once per flag set by the server. Both
        // handleQueriesIfNeeded and saveConfigJson call it, so whichever runs first consumes the
        // flag.
        boolean forceUpdate = ATVStorage.sharedInstance(context).getPrefBool(FORCE_UPDATE_PUBS, false);
        ATVStorage.sharedInstance(context).setPrefBool(FORCE_UPDATE_PUBS, false);
        if (forceUpdate) {
            DLog.v("ApptvSDK","dbg: ### FORCE_UPDATE_PUBS ###");
        }
        return forceUpdate;
    }

    /**
     * Returns true if we should force-update the scripts; clears the flag
     * @param context
     * @return true if the scripts should be force-updated
     */
    public boolean getForceUpdateScripts(Context context) {
        // Read-and-clear, like getForceUpdatePublications. Its only caller in this class is
        // saveConfigJson's fetch decision.
        boolean forceUpdate = ATVStorage.sharedInstance(context).getPrefBool(FORCE_UPDATE_SCRIPTS, false);
        ATVStorage.sharedInstance(context).setPrefBool(FORCE_UPDATE_SCRIPTS, false);
        if (forceUpdate) {
            DLog.v("ApptvSDK","dbg: ### FORCE_UPDATE_SCRIPTS ###");
        }
        return forceUpdate;
    }

    /**
     * gets the current orientation configuration for interstitial HTML ads
     * @param context
     * @return INTER_HTML_ORIENTAION_TREATMENT
     */
    public int getInterstitialHtmlTreatment(Context context) {
        // Defaults to 1, the "locked at show" value, when nothing is stored.
        return ATVStorage.sharedInstance(context).getPrefInt(INTER_HTML_ORIENTAION_TREATMENT,
                INTER_HTML_ORIENTAION_TREATMENT_DEFAULT);
    }

    /**
     * gets the current orientation configuration for interstitial video ads
     * @param context
     * @return INTER_VIDEO_ORIENTAION_TREATMENT
     */
    public int getInterstitialVideoTreatment(Context context) {
        // Defaults to 1, the "locked at show" value, when nothing is stored.
        return ATVStorage.sharedInstance(context).getPrefInt(INTER_VIDEO_ORIENTAION_TREATMENT,
                INTER_VIDEO_ORIENTAION_TREATMENT_DEFAULT);
    }

    public boolean getKillSwitch(Context context) {
        // Overwritten from every parsed config response; false until then.
        return ATVStorage.sharedInstance(context).getPrefBool(KILL_SWITCH, false);
    }

    /**
     * Gets the current server URL property for analytics
     * @param context
     * @return log server URL
     */
    public String getLogServerUrl(Context context) {
        // Empty when no analytics server URL was configured.
        return ATVStorage.sharedInstance(context).getPrefString(ANALYTICS_REPORT_URL, "");
    }

    /**
     * Gets current configuration property for no ad refresh rate
     * @param context
     * @return no ad refresh rate
     */
    public int getNoAdRefreshRateConfig(Context context) {
        // Returns 0 when unset.
        return ATVStorage.sharedInstance(context).getPrefInt(NO_AD_REFRESH_RATE, 0);
    }

    /**
     * Returns publication's browsers array
     * @param context
     * @return array of relevant browser names
     */
    public List<String> getOpenClickUrlBrowserList(Context context) {
        // Stored as JSON array text. Malformed text yields an empty list, and empty entries are
        // skipped, so ["a","","b"] returns [a, b].
        String rawJson = ATVStorage.sharedInstance(context).getPrefString(OPEN_CLICK_URL_BROWSER_LIST, "[]");
        JSONArray jArr;

        try {
            jArr = new JSONArray(rawJson);
        } catch (Exception e) {
            jArr = new JSONArray();
        }

        ArrayList<String> res = new ArrayList<>(jArr.length());
        for (int i=0, jLen=jArr.length(); i < jLen; i++) {
            String str = jArr.optString(i);
            if (str == null || str.isEmpty()) { //omit empty strings
                continue;
            }
            res.add(str);
        }

        return res;
    }

    /**
     * Returns the current method for opening click urls (internal / external)
     * @param context
     * @return CLICK_URL_METHOD_INTERNAL or CLICK_URL_METHOD_EXTERNAL
     */
    public int getOpenClickUrlMethod(Context context) {
        // Always 0 or 1 when written by saveConfigJson, which replaces any other value with the
        // default.
        return ATVStorage.sharedInstance(context).getPrefInt(ATVConfiguration.OPEN_CLICK_URL_METHOD, ATVConfiguration.DEFAULT_OPEN_CLICK_URL_METHOD);
    }

    /**
     * Gets current configuration property for publication's ad failed refresh rate
     * @param invhValue
     * @return ad failed refresh rate, or -1 if not found
     */
    public int getPublicationAdFailedRefreshPeriod(String invhValue) {
        // Returns -1 when nothing matches. The invh match ignores case. If a matching entry lacks
        // the key, the scan continues and may use a later entry with the same invh.
        int adRefreshPeriod = -1;
        if (mArrPublications != null && mArrPublications.size() > 0) {
            for (JSONObject jobj : mArrPublications) {
                if (jobj != null) {
                    String invh = ATVUtils.getStringFromDict(jobj, "invh");
                    if (invh != null && invh.equalsIgnoreCase(invhValue)) {
                        if (jobj.has(FAIL_REFRESH_RATE)) {
                            adRefreshPeriod = ATVUtils.getIntFromDict(jobj, FAIL_REFRESH_RATE);
                            break;
                        }
                    }
                }
            }
        }

        return adRefreshPeriod;
    }

    /**
     * Returns the JSONObject dictionary for given invh, or null if not found
     * @param invhValue
     * @return the relevant object, or null
     */
    public JSONObject getPublicationForInvh(String invhValue) {
        // Returns the object held in mArrPublications itself, so changes made by the caller are
        // visible to every later lookup.
        JSONObject jobj = null;
        if (mArrPublications != null && mArrPublications.size() > 0) {
            for (JSONObject jo : mArrPublications) {
                if (jo != null) {
                    String invh = ATVUtils.getStringFromDict(jo, "invh");
                    if (invh != null && invh.equalsIgnoreCase(invhValue)) {
                        jobj = jo;
                        break;
                    }
                }
            }
        }

        return jobj;
    }

    /**
     * Gets current configuration property for publication's no ad refresh rate
     * @param invhValue
     * @return no ad refresh rate, or -1 if not found
     */
    public int getPublicationNoAdRefreshPeriod(String invhValue) {
        // Same search rule as getPublicationAdFailedRefreshPeriod, using the no-ad refresh key.
        int adRefreshPeriod = -1;
        if (mArrPublications != null && mArrPublications.size() > 0) {
            for (JSONObject jobj : mArrPublications) {
                if (jobj != null) {
                    String invh = ATVUtils.getStringFromDict(jobj, "invh");
                    if (invh != null && invh.equalsIgnoreCase(invhValue)) {
                        if (jobj.has(NO_AD_REFRESH_RATE)) {
                            adRefreshPeriod = ATVUtils.getIntFromDict(jobj, NO_AD_REFRESH_RATE);
                            break;
                        }
                    }
                }
            }
        }

        return adRefreshPeriod;
    }

    /**
     * Gets current configuration property for publication's refresh rate
     * @param invhValue
     * @return refresh rate of the ad, or -1 if not found
     */
    public int getPublicationRefreshPeriod(String invhValue) {
        // Same search rule as getPublicationAdFailedRefreshPeriod, using the success refresh key.
        int adRefreshPeriod = -1;
        if (mArrPublications != null && mArrPublications.size() > 0) {
            for (JSONObject jobj : mArrPublications) {
                if (jobj != null) {
                    String invh = ATVUtils.getStringFromDict(jobj, "invh");
                    if (invh != null && invh.equalsIgnoreCase(invhValue)) {
                        if (jobj.has(REFRESH_RATE)) {
                            adRefreshPeriod = ATVUtils.getIntFromDict(jobj, REFRESH_RATE);
                            break;
                        }
                    }
                }
            }
        }

        return adRefreshPeriod;
    }

    /**
     * Gets the publications TTL config value
     * @param context
     * @return the value
     */
    public long getPublicationsTTLConfig(Context context) {
        // Milliseconds: 3600 × 1000 = 3,600,000 ms when unset. saveConfigJson stores the global
        // TTL here when the response value is 0 or less.
        return ATVStorage.sharedInstance(context).getPrefLong(PUBS_TTL, 3600 * 1000); // default - 1 hour
    }

    /**
     * gets the current configuration's publications version
     * @param context
     * @return publications version
     */
    public int getPublicationsVersion(Context context) {
        // The server's current publications version, taken from the last config response.
        return ATVStorage.sharedInstance(context).getPrefInt(PUBLICATIONS_VERSION, 0);
    }

    /**
     * Gets current configuration property for ad success refresh rate
     * @param context
     * @return refresh rate of the ad
     */
    public int getRefreshRateConfig(Context context) {
        // Returns 0 when unset; the key is written only when the response includes it.
        return ATVStorage.sharedInstance(context).getPrefInt(REFRESH_RATE, 0);
    }

    /**
     * Gets the scripts TTL config value
     * @param context
     * @return the value
     */
    public long getScriptsTTLConfig(Context context) {
        // Milliseconds. Gets the same fallback to the global TTL as the publications TTL.
        return ATVStorage.sharedInstance(context).getPrefLong(SCRIPTS_TTL, 3600 * 1000); // default - 1 hour
    }

    /**
     * gets the current version of the scripts
     * @param context
     * @return current scripts version
     */
    public int getScriptsVersion(Context context) {
        // The server's current scripts version, taken from the last config response.
        return ATVStorage.sharedInstance(context).getPrefInt(SCRIPTS_VERSION, 0);
    }

    /**
     * Gets the global TTL for config/pubs/scripts, unless they have their own values
     * @param context
     * @return TTL time in ms
     */
    public long getTTLConfig(Context context) {
        // This value times the config polling. A response without a ttl field stores 0, which
        // makes the next config poll fire almost at once.
        return ATVStorage.sharedInstance(context).getPrefLong(TTL, 3600 * 1000); // default - 1 hour
    }

    /**
     * getter for TAG html code
     * @param context
     * @return tagHTML code
     */
    public String getTagScript(Context context) {
        // The tag html stored by saveScriptsJson; an empty string when none has been stored.
        return ATVStorage.sharedInstance(context).getPrefString(TAG_HTML, "");
    }

    /**
     * return URL of SSP
     * @param context
     * @return SSP URL
     */
    public String getUrlSSP(Context context) {
        // checkConfig uses a non-empty value here as proof that a config was loaded.
        return ATVStorage.sharedInstance(context).getPrefString(SSP_URL, "");
    }

    /**
     * getter for video ad JS
     * @param context
     * @return videoADJS code
     */
    public String getVideoScript(Context context) {
        // The player html stored by saveScriptsJson; an empty string when none has been stored.
        return ATVStorage.sharedInstance(context).getPrefString(VIDEO_HTML, "");
    }

    /**
     * Returns the openInExternal feature flag of the publication with the given invh
     * @param invhValue
     * @return true if the publication should open in an external browser
     */
    public boolean openInExternal(String invhValue) {
        // Returns false when no entry matches. The first matching entry that has a features object
        // decides the result; matching entries without one are skipped.
        if (mArrPublications != null && mArrPublications.size() > 0) {
            for (JSONObject jobj : mArrPublications) {
                if (jobj != null) {
                    String invh = ATVUtils.getStringFromDict(jobj, "invh");
                    if (invh != null && invh.equalsIgnoreCase(invhValue)) {
                        JSONObject features = ATVUtils.getDictFromDict(jobj, "features");
                        if (features != null) {
                            return ATVUtils.getBoolFromDict(features, "openInExternal");
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Sets the current cached version of the publications
     * @param context
     * @param version
     */
    public void setCachedPublicationsVersion(Context context, int version) {
        // Paired with getPublicationsVersion in checkPublications.
        ATVStorage.sharedInstance(context).setPrefInt(CACHED_PUBLICATIONS_VERSION, version);
    }

    /**
     * Sets the cached version of the scripts
     * @param context
     * @param version
     */
    public void setCachedScriptsVersion(Context context, int version) {
        // Paired with getScriptsVersion in checkScripts.
        ATVStorage.sharedInstance(context).setPrefInt(CACHED_SCRIPTS_VERSION, version);
    }

    /**
     * The key is an HMAC over this exact ts plus the package name, so both values must come from
     * this call and match what is sent. Only the key is URL-encoded. con_ts is left out when no
     * config timestamp has been stored (0).
     */
    private String getConfigFetchUrl(Context context, String initialUrl) {
        String appIdentifier = context.getPackageName();
        String ts = String.valueOf(System.currentTimeMillis());
        String key = GetAsafStuff(ts, appIdentifier);

        long lastFetchTS = ATVStorage.sharedInstance(context).getPrefLong(ATVConfiguration.CONFIGURATION_TS, 0);

        String url = initialUrl + "?" + "ts=" + ts;
        url += "&" + "app_identifier" + "=" + appIdentifier;
        url += "&" + "sec" + "=" + AppTvSDK.getInstance().getSecId();
        url += "&" + "key" + "=" + key;
        url += "&" + "v" + "=" + "4.2.4";
        if (lastFetchTS != 0) {
            url += "&con_ts" + "=" + lastFetchTS;
        }

        url += "&" + "platform" + "=" + "android";

        DLog.d("ApptvSDK", "dbg: ### Config url: " + url);

        return url;
    }

    private String getConfigSdkVersion(Context context) {
        // An empty string when no config fetch has succeeded, which never equals the hard-coded
        // version.
        return ATVStorage.sharedInstance(context).getPrefString(SDK_VERSION_ON_CONFIG_FETCH, "");
    }

    private String getPublicationsSdkVersion(Context context) {
        // Compared by checkPublications with the hard-coded version string.
        return ATVStorage.sharedInstance(context).getPrefString(SDK_VERSION_ON_PUBLICATIONS_FETCH, "");
    }

    private String getScriptsSdkVersion(Context context) {
        // Compared by checkScripts with the hard-coded version string.
        return ATVStorage.sharedInstance(context).getPrefString(SDK_VERSION_ON_SCRIPTS_FETCH, "");
    }

    /**
     * Checks if TTLs have expired, and if they have - actually does
     * Config/Pubs lookup; otherwise schedules it for when they expire
     * @param context
     */
    private void handleQueriesIfNeeded(Context context) {
        // Example: last config at 1,000,000, TTL 3,600,000 and now 2,000,000 give a next poll at
        // 4,600,000, so the delay is 2,600,000 ms. An overdue or never-recorded stamp (0) gives a
        // 100 ms delay.
        long nowTS = System.currentTimeMillis();
        long lastgotConfig = ATVStorage.sharedInstance(context).getPrefLong(PREFS_LAST_TIME_GOT_CONFIG, 0);
        long lastgotPublications = ATVStorage.sharedInstance(context).getPrefLong(PREFS_LAST_TIME_GOT_PUBS, 0);

        long ttlCfg = getTTLConfig(context);
        long nextConfigTS = lastgotConfig + ttlCfg;
        if (nowTS > nextConfigTS) {
            SetNextConfigPollingTrigger(context, 100);
        } else {
            long nextClickInterval = nextConfigTS - nowTS;
            SetNextConfigPollingTrigger(context, nextClickInterval);
        }

        long ttlPubs = getPublicationsTTLConfig(context);
        long nextPubsTS = lastgotPublications + ttlPubs;
        // Because of short-circuiting, the force flag is read and cleared only when the TTL has
        // not yet expired.
        if (nowTS > nextPubsTS || getForceUpdatePublications(context)) {
            SetNextPubsPollingTrigger(context, 100);
        } else {
            long nextClickInterval = nextPubsTS - nowTS;
            SetNextPubsPollingTrigger(context, nextClickInterval);
        }
    }

    /**
     * Clears first, so a failed read leaves an empty list. If a non-object element throws, parsing
     * stops and the entries before it are kept.
     */
    private void parsePublicationsJson(Context context) {
        JSONArray arrPub = readPublicationsJson(context);

        mArrPublications.clear();
        if (arrPub != null && arrPub.length() > 0) {

            try {
                for (int i = 0; i < arrPub.length(); i++) {
                    JSONObject publicationDict = arrPub.getJSONObject(i);
                    mArrPublications.add(publicationDict);
                }
            } catch (JSONException e) {
                // do nothing (ignore bad parsing exception)
            }
        }
    }

    /**
     * A publications.json file in assets, when present, overrides the stored array. Unparsable
     * text yields an empty array rather than an exception.
     */
    private JSONArray readPublicationsJson(Context context) {
        String pubsStr = ATVStorage.sharedInstance(context).getPrefString(PUBLICATIONS_ARRAY, "[]");
        String fileContent = ATVUtils.readFileContentFromAssetsFolder(context, "publications.json");
        if (fileContent != null) {
            pubsStr = fileContent; // if there is manual mock file in assets, use it. Else, use stored string
        }

        JSONArray arrPub = new JSONArray();
        try {
            arrPub = new JSONArray(pubsStr);
        } catch (JSONException e) {
            // do nothing, we have a blank JSONArray for arrPub at this point
        }

        return  arrPub;
    }

    /**
     * Stores the following info in local storage:
     *   app id
     *   config url
     *   ssp url
     *   convoy sub url
     *   config version
     *   scripts version
     *   publications version
     *   refresh rate
     *   fail refresh rate
     *   no ad refresh rate
     *   TTL
     *   killswitch
     *   force update
     *   kill reason
     *   local storage items (specified separately)
     * Triggers scripts/publications fetch if scripts/publications are blank, outdated
     * or force-updated
     * @param context
     * @param responseJSONObject
     */
    private void saveConfigJson(Context context, JSONObject responseJSONObject, boolean needFetchScriptsAndPubs) {
        // The cached versions are read before any writes, so the fetch decision at the end
        // compares the old cached versions with the newly received server versions.
        DLog.d("ApptvSDK", "dbg: ### Config resp: " + responseJSONObject.toString());
        JSONArray storageConfigJsonArray = null;
        long ttl = -1;
        int tempCachedScriptsVersion = getCachedScriptsVersion(context);
        int tempPublicationsVersion = 0;
        int tempScriptsVersion = 0;
        int tempCachedPublicationsVersion = getCachedPublicationsVersion(context);


        // One try block covers every field. An exception partway through skips the remaining
        // fields, but the fetch decision below still runs, possibly with the versions left at 0.
        try {
            // App Id
            String appId = responseJSONObject.optString(ATVUtils.validateName(responseJSONObject, APP_IDENTIFIER));
            if (appId != null) {
                ATVStorage.sharedInstance(context).setPrefString(APP_IDENTIFIER, appId);
            }

            // ConfigURL init()
            String tempConfigURL = responseJSONObject.optString(ATVUtils.validateName(responseJSONObject, CONFIG_URL));
            if (tempConfigURL != null) {
                ATVStorage.sharedInstance(context).setPrefString(CONFIG_URL, tempConfigURL);
            }

            // SSP init()
            String tempSSPURL = responseJSONObject.optString(ATVUtils.validateName(responseJSONObject, SSP_URL));
            if (tempSSPURL != null) {
                ATVStorage.sharedInstance(context).setPrefString(SSP_URL, tempSSPURL);
            }

            // Convoy sub init()
            String tempConvoySSP = responseJSONObject.optString(ATVUtils.validateName(responseJSONObject, CONVOY_URL));
            if (tempConvoySSP != null) {
                ATVStorage.sharedInstance(context).setPrefString(CONVOY_URL, tempConvoySSP);
            }

            // Config Version
            String tempConfigVersion = responseJSONObject
                    .optString(ATVUtils.validateName(responseJSONObject, CONFIG_VERSION), "");
            ATVStorage.sharedInstance(context).setPrefString(CONFIG_VERSION, tempConfigVersion);

            // Scripts version
            tempScriptsVersion = responseJSONObject.optInt(ATVUtils.validateName(responseJSONObject, SCRIPTS_VERSION));
            ATVStorage.sharedInstance(context).setPrefInt(SCRIPTS_VERSION, tempScriptsVersion);

            // Publications version
            tempPublicationsVersion = responseJSONObject.optInt(ATVUtils.validateName(responseJSONObject, PUBLICATIONS_VERSION));
            ATVStorage.sharedInstance(context).setPrefInt(PUBLICATIONS_VERSION, tempPublicationsVersion);

            // Refresh Rate
            if (responseJSONObject.has(REFRESH_RATE)) {
                int refreshRate = responseJSONObject.optInt(ATVUtils.validateName(responseJSONObject, REFRESH_RATE));
                ATVStorage.sharedInstance(context).setPrefInt(REFRESH_RATE, refreshRate);
            }

            // Ad Fail Refresh Rate
            if (responseJSONObject.has(FAIL_REFRESH_RATE)) {
                int failRefreshRate = responseJSONObject.optInt(ATVUtils.validateName(responseJSONObject, FAIL_REFRESH_RATE));
                ATVStorage.sharedInstance(context).setPrefInt(FAIL_REFRESH_RATE, failRefreshRate);
            }

            // No Ad refresh Rate
            if (responseJSONObject.has(NO_AD_REFRESH_RATE)) {
                int noAdRefreshRate = responseJSONObject.optInt(ATVUtils.validateName(responseJSONObject, NO_AD_REFRESH_RATE));
                ATVStorage.sharedInstance(context).setPrefInt(NO_AD_REFRESH_RATE, noAdRefreshRate);
            }

            // TTL
            ttl = responseJSONObject.optLong(ATVUtils.validateName(responseJSONObject, TTL));
            ATVStorage.sharedInstance(context).setPrefLong(TTL, ttl);

            // Pubs ttl
            long pubsTtl = responseJSONObject.optLong(ATVUtils.validateName(responseJSONObject, PUBS_TTL));
            if (pubsTtl <= 0) {
                pubsTtl = ttl;
            }
            ATVStorage.sharedInstance(context).setPrefLong(PUBS_TTL, pubsTtl);
            // Scripts ttl
            long scriptsTtl = responseJSONObject.optLong(ATVUtils.validateName(responseJSONObject, SCRIPTS_TTL));
            if (scriptsTtl <= 0) {
                scriptsTtl = ttl;
            }
            ATVStorage.sharedInstance(context).setPrefLong(SCRIPTS_TTL, scriptsTtl);

            // Config TS
            long configTs = responseJSONObject.optLong(ATVUtils.validateName(responseJSONObject, CONFIGURATION_TS));
            ATVStorage.sharedInstance(context).setPrefLong(CONFIGURATION_TS, configTs);

            // Pubs TS
            long pubsTs = responseJSONObject.optLong(ATVUtils.validateName(responseJSONObject, PUBLICATIONS_TS));
            ATVStorage.sharedInstance(context).setPrefLong(PUBLICATIONS_TS, pubsTs);

            // Force Update
            boolean forceUpdate = responseJSONObject.optBoolean(ATVUtils.validateName(responseJSONObject, FORCE_UPDATE));
            ATVStorage.sharedInstance(context).setPrefBool(FORCE_UPDATE, forceUpdate);
            ATVStorage.sharedInstance(context).setPrefBool(FORCE_UPDATE_PUBS, forceUpdate);
            ATVStorage.sharedInstance(context).setPrefBool(FORCE_UPDATE_SCRIPTS, forceUpdate);

            // Kill switch
            boolean killSwitch = responseJSONObject.optBoolean(ATVUtils.validateName(responseJSONObject, KILL_SWITCH));
            ATVStorage.sharedInstance(context).setPrefBool(KILL_SWITCH, killSwitch);

            // Kill Reason
            String killReason = responseJSONObject.optString(ATVUtils.validateName(responseJSONObject, KILL_REASON));
            if (killReason != null) {
                ATVStorage.sharedInstance(context).setPrefString(KILL_REASON, killReason);
            }

            // Local storage association
            storageConfigJsonArray = responseJSONObject.optJSONArray(ATVUtils.validateName(responseJSONObject, STORAGE_CONFIG));
            if (storageConfigJsonArray != null && storageConfigJsonArray.length() > 0) {
                // StorageConfigJson handling
                JSONObject storageConfigJson = new JSONObject();
                for (int i = 0; i < storageConfigJsonArray.length(); i++) {
                    String value = storageConfigJsonArray.getString(i);
                    String configValue = responseJSONObject.optString(ATVUtils.validateName(responseJSONObject, value), "");

                    // Store value in local storage
                    ATVStorage.sharedInstance(context).setPrefString(value, configValue);

                    if (responseJSONObject.has(value) && responseJSONObject.get(value) != null) {
                        storageConfigJson.put(value, responseJSONObject.get(value));
                    }
                }
                ATVStorage.sharedInstance(context).setPrefString("storageConfigJson", storageConfigJson.toString());
                ATVStorage.sharedInstance(context).setPrefString(STORAGE_CONFIG, storageConfigJsonArray.toString());
            }

            //INTER_VIDEO_ORIENTAION_TREATMENT
            int v = INTER_VIDEO_ORIENTAION_TREATMENT_DEFAULT;
            if (responseJSONObject.has(INTER_VIDEO_ORIENTAION_TREATMENT)) {
                v = responseJSONObject.optInt(ATVUtils.validateName(responseJSONObject, INTER_VIDEO_ORIENTAION_TREATMENT));
            }
            ATVStorage.sharedInstance(context).setPrefInt(INTER_VIDEO_ORIENTAION_TREATMENT, v);

            //INTER_HTML_ORIENTAION_TREATMENT
            v = INTER_HTML_ORIENTAION_TREATMENT_DEFAULT;
            if (responseJSONObject.has(INTER_HTML_ORIENTAION_TREATMENT)) {
                v = responseJSONObject.optInt(ATVUtils.validateName(responseJSONObject, INTER_HTML_ORIENTAION_TREATMENT));
            }
            ATVStorage.sharedInstance(context).setPrefInt(INTER_HTML_ORIENTAION_TREATMENT, v);

            // INTER_STRETCH
            int interStretch = responseJSONObject.optInt(ATVUtils.validateName(responseJSONObject, INTER_STRETCH), DEFAULT_INTER_STRETCH);
            ATVStorage.sharedInstance(context).setPrefInt(INTER_STRETCH, interStretch);

            // INTER_CLOSE_METHOD
            int interCloseMethood = responseJSONObject.optInt(ATVUtils.validateName(responseJSONObject, INTER_CLOSE_METHOD), DEFAULT_INTER_CLOSE_METHOD);
            ATVStorage.sharedInstance(context).setPrefInt(INTER_CLOSE_METHOD, interCloseMethood);

            // INTER_EXP_TIME
            int interExperationTime = responseJSONObject.optInt(ATVUtils.validateName(responseJSONObject, INTER_EXP_TIME), DEFAULT_INTER_EXP_TIME);
            ATVStorage.sharedInstance(context).setPrefInt(INTER_EXP_TIME, interExperationTime);

            // INTER_CLOSE_CSS
            String interCloseCss = responseJSONObject.optString(ATVUtils.validateName(responseJSONObject, INTER_CLOSE_CSS));
            // A blank value deletes the key instead of storing whitespace.
            if (interCloseCss != null && !interCloseCss.trim().isEmpty()) {
                ATVStorage.sharedInstance(context).setPrefString(INTER_CLOSE_CSS, interCloseCss);
            } else {
                ATVStorage.sharedInstance(context).deletePrefString(INTER_CLOSE_CSS);
            }

            // INTER_TIMER_CSS
            String interTimerCss = responseJSONObject.optString(ATVUtils.validateName(responseJSONObject, INTER_TIMER_CSS));
            if (interTimerCss != null && !interTimerCss.trim().isEmpty()) {
                ATVStorage.sharedInstance(context).setPrefString(INTER_TIMER_CSS, interTimerCss);
            } else {
                ATVStorage.sharedInstance(context).deletePrefString(INTER_TIMER_CSS);
            }

            // INTER_TIMER_POSITION
            String interTimerPos = responseJSONObject.optString(ATVUtils.validateName(responseJSONObject, INTER_TIMER_POSITION));
            if (interTimerPos != null && !interTimerPos.trim().isEmpty()) {
                ATVStorage.sharedInstance(context).setPrefString(INTER_TIMER_POSITION, interTimerPos);
            } else {
                ATVStorage.sharedInstance(context).deletePrefString(INTER_TIMER_POSITION);
            }

            // VIEW_ABILITY_IMP_METHOD
            int impMethod = responseJSONObject.optInt(ATVUtils.validateName(responseJSONObject, VIEW_ABILITY_IMP_METHOD), 0);
            ATVStorage.sharedInstance(context).setPrefInt(VIEW_ABILITY_IMP_METHOD, impMethod);

            // VIEW_ABILITY_IMP_TRACKING_EXPIRATION
            int viewExp = responseJSONObject.optInt(ATVUtils.validateName(responseJSONObject, VIEW_ABILITY_IMP_TRACKING_EXPIRATION), 900);
            ATVStorage.sharedInstance(context).setPrefInt(VIEW_ABILITY_IMP_TRACKING_EXPIRATION, viewExp);

            // VIEW_ABILITY_IMP_TRACKING_RETRY_REMOTE
            int remoteRetry = responseJSONObject.optInt(ATVUtils.validateName(responseJSONObject, VIEW_ABILITY_IMP_TRACKING_RETRY_REMOTE), 0);
            ATVStorage.sharedInstance(context).setPrefInt(VIEW_ABILITY_IMP_TRACKING_RETRY_REMOTE, remoteRetry);

            // VIEW_ABILITY_IMP_TRACKING_RETRY_REMOTE_LIMIT
            int remoteRetryLimit = responseJSONObject.optInt(ATVUtils.validateName(responseJSONObject, VIEW_ABILITY_IMP_TRACKING_RETRY_REMOTE_LIMIT), 3);
            ATVStorage.sharedInstance(context).setPrefInt(VIEW_ABILITY_IMP_TRACKING_RETRY_REMOTE_LIMIT, remoteRetryLimit);

            // VIEW_ABILITY_IMP_TRACKING_RETRY_LOCAL
            int localRetry = responseJSONObject.optInt(ATVUtils.validateName(responseJSONObject, VIEW_ABILITY_IMP_TRACKING_RETRY_LOCAL), 10);
            ATVStorage.sharedInstance(context).setPrefInt(VIEW_ABILITY_IMP_TRACKING_RETRY_LOCAL, localRetry);

            // VIEW_ABILITY_IMP_TRACKING_RETRY_LOCAL_LIMIT
            int localRetryLimit = responseJSONObject.optInt(ATVUtils.validateName(responseJSONObject, VIEW_ABILITY_IMP_TRACKING_RETRY_LOCAL_LIMIT), 3);
            ATVStorage.sharedInstance(context).setPrefInt(VIEW_ABILITY_IMP_TRACKING_RETRY_LOCAL_LIMIT, localRetryLimit);

            // Analytics configuration
            int type = responseJSONObject.optInt(ATVUtils.validateName(responseJSONObject, ANALYTICS_LOG_TYPE), DEFAULT_ANALYTICS_LOG_TYPE);
            ATVStorage.sharedInstance(context).setPrefInt(ANALYTICS_LOG_TYPE, type);

            int tempReportingFrequency = responseJSONObject.optInt(ATVUtils.validateName(responseJSONObject, ANALYTICS_REPORTING_FREQUENCY), DEFAULT_ANALYTICS_REPORTING_FREQUENCY);
            ATVStorage.sharedInstance(context).setPrefInt(ANALYTICS_REPORTING_FREQUENCY, tempReportingFrequency);

            int analyticsExpTime = responseJSONObject.optInt(ATVUtils.validateName(responseJSONObject, ANALYTICS_REPORT_EXPIRATION_TIME), DEFAULT_ANALYTICS_REPORT_EXPIRATION_TIME);
            ATVStorage.sharedInstance(context).setPrefInt(ANALYTICS_REPORT_EXPIRATION_TIME, analyticsExpTime);

            int analyticsExpSize = responseJSONObject.optInt(ATVUtils.validateName(responseJSONObject, ANALYTICS_REPORT_EXPIRATION_SIZE), DEFAULT_ANALYTICS_REPORT_EXPIRATION_SIZE);
            ATVStorage.sharedInstance(context).setPrefInt(ANALYTICS_REPORT_EXPIRATION_SIZE, analyticsExpSize);

            String analyticsServerUrl = responseJSONObject.optString(ATVUtils.validateName(responseJSONObject, ANALYTICS_REPORT_URL), DEFAULT_ANALYTICS_REPORT_URL);
            ATVStorage.sharedInstance(context).setPrefString(ANALYTICS_REPORT_URL, analyticsServerUrl);
            // Analytics aggregation
            int analyticsAggregation = responseJSONObject.optInt(ATVUtils.validateName(responseJSONObject, ANALYTICS_REPORT_AGGREGATION_LOGIC), DEFAULT_ANALYTICS_REPORT_AGG_LOGIC);
            ATVStorage.sharedInstance(context).setPrefInt(ANALYTICS_REPORT_AGGREGATION_LOGIC, analyticsAggregation);

            // Open Click Url in Internal / External
            int clickUrlOpenIn = responseJSONObject.optInt(ATVUtils.validateName(responseJSONObject, OPEN_CLICK_URL_METHOD), DEFAULT_OPEN_CLICK_URL_METHOD);
            if (clickUrlOpenIn != CLICK_URL_METHOD_INTERNAL && clickUrlOpenIn != CLICK_URL_METHOD_EXTERNAL) {
                clickUrlOpenIn = DEFAULT_OPEN_CLICK_URL_METHOD;
            }
            ATVStorage.sharedInstance(context).setPrefInt(OPEN_CLICK_URL_METHOD, clickUrlOpenIn);

            // The relevant browsers for open click url
            JSONArray clickUrlOpenInBrowsers = responseJSONObject.optJSONArray(ATVUtils.validateName(responseJSONObject, OPEN_CLICK_URL_BROWSER_LIST));
            ATVStorage.sharedInstance(context).setPrefString(OPEN_CLICK_URL_BROWSER_LIST,
                    clickUrlOpenInBrowsers != null ? clickUrlOpenInBrowsers.toString() : "[]");
        } catch (Exception e) {
            // if any of Config JSON fields fail, don't stop and continue on
        }

        // check if we need to trigger the script/publication fetches
        if (needFetchScriptsAndPubs) {
            boolean needFetchScripts = false;
            boolean needFetchPublications = false;

            String controllerScript = getControllerScript(context);
            // Fetch scripts when there is no controller, the server version is above the cached
            // one, or the force flag is set. The flag is read and cleared only when the first two
            // conditions are false.
            if ( (controllerScript.length() == 0) || tempScriptsVersion > tempCachedScriptsVersion || getForceUpdateScripts(context)) {
                needFetchScripts = true;
            }

            JSONArray arrPub = sharedInstance(context).readPublicationsJson(context);
            // Same rule for publications. For example, server version 7 against cached 6 triggers
            // a fetch.
            if (arrPub.length() == 0 || tempPublicationsVersion > tempCachedPublicationsVersion || getForceUpdatePublications(context)) {
                needFetchPublications = true;
            }

            // When both are needed they run one after the other; publications start from the
            // scripts callback whatever its outcome.
            if (needFetchScripts && needFetchPublications) {
                TryToGetScripts(context, new ATVConfiguration.OnConfigCallback() {
                    @Override
                    public void onConfigResult(String message, String revMessage) {
                        TryToGetPublications(context, null);
                    }
                });
            } else {
                if (needFetchScripts) {
                    TryToGetScripts(context, null);
                } else if (needFetchPublications) {
                    TryToGetPublications(context, null);
                }
            }
        }
    }

    /**
     * Stores newly found publications array in local storage
     * @param context
     * @param arrPub
     */
    private void savePublicationsJson(Context context, JSONArray arrPub) {
        // Only stores the text. The caller reparses with parsePublicationsJson so mArrPublications
        // picks up the new list.
        DLog.d("ApptvSDK", "dbg: ### Publications resp: " + arrPub.toString());

        try {
            ATVStorage.sharedInstance(context).setPrefString(PUBLICATIONS_ARRAY, arrPub.toString());
        } catch (Exception e) {
            // catching any exceptions with parsing here but won't do anything about them
        }
    }

    /**
     * Stores the controller, tag and player html. A field missing from the response stores an
     * empty string, which makes the next checkScripts refetch.
     */
    private void saveScriptsJson(Context context, JSONObject responseJSONObject) {
        try {
            String ctrlS = responseJSONObject.optString(ATVUtils.validateName(responseJSONObject, CONTROLLER_HTML));
            if (ctrlS != null) {
                DLog.d("ApptvSDK", "dbg: ### Scripts resp: Got controller OK");
                ATVStorage.sharedInstance(context).setPrefString(CONTROLLER_HTML, ctrlS);
            }

            String tagS = responseJSONObject.optString(ATVUtils.validateName(responseJSONObject, TAG_HTML));
            if (tagS != null) {
                DLog.d("ApptvSDK", "dbg: ### Scripts resp: Got tag.html OK");
                ATVStorage.sharedInstance(context).setPrefString(TAG_HTML, tagS);
            }

            String videoS = responseJSONObject.optString(ATVUtils.validateName(responseJSONObject, VIDEO_HTML));
            if (videoS != null) {
                DLog.d("ApptvSDK", "dbg: ### Scripts resp: Got video.html OK");
                ATVStorage.sharedInstance(context).setPrefString(VIDEO_HTML, videoS);
            }
        } catch (Exception e) {
            // catching any exceptions with parsing here but won't do anything about them
        }
    }

    private void setCurrentConfigSdkVersion(Context context, String version) {
        // Called after a successful config fetch, so checkConfig accepts the cache for this SDK
        // version.
        ATVStorage.sharedInstance(context).setPrefString(SDK_VERSION_ON_CONFIG_FETCH, version);
    }

    private void setCurrentPublicationsSdkVersion(Context context, String version) {
        // Called after a successful publications fetch.
        ATVStorage.sharedInstance(context).setPrefString(SDK_VERSION_ON_PUBLICATIONS_FETCH, version);
    }

    private void setCurrentScriptsSdkVersion(Context context, String version) {
        // Called after a successful scripts fetch.
        ATVStorage.sharedInstance(context).setPrefString(SDK_VERSION_ON_SCRIPTS_FETCH, version);
    }

    /**
     * Generates HMAC-256 SHA of ts+appIdentifier string
     * @param ts
     * @param appIdentifier
     * @return the resulting SHA as a string, or null on error
     */
    private String GetAsafStuff(String ts, String appIdentifier) {
        // HMAC-SHA256 over ts followed by the package name, Base64-encoded without line breaks and
        // then URL-encoded, since Base64 can contain '+', '/' and '='. Returns null if any step
        // throws.
        try {
            String tmpStr = ts + appIdentifier;
            SecretKeySpec secret = new SecretKeySpec((SENTENCE_2 + "-" + SENTENCE_1 + "-" + SENTENCE_3).getBytes(), "HmacSHA256");
            Mac sha256_HMAC;
            sha256_HMAC = Mac.getInstance("HmacSHA256");
            sha256_HMAC.init(secret);

            return urlEncodeStringWithUtf8(Base64.encodeToString(sha256_HMAC.doFinal(tmpStr.getBytes()), Base64.NO_WRAP));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Calls the URL encoder for a string
     * @param passed
     * @return URL-encoded string or null on error
     */
    private String urlEncodeStringWithUtf8(String passed) {
        try {
            // Java requires every platform to support UTF-8, so the catch is only a formality.
            return URLEncoder.encode(passed, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Try to get configuration from server to load SSP, etc.
     *
     * @param  context calling context, usually main activity
     * @param  cb callback to be called upon completion of the fetch
     */
    private void TryToGetConfiguration(final Context context, final ATVConfiguration.OnConfigCallback cb) {
        // A URL stored from an earlier response takes precedence over the built-in
        // Constants.CONFIG_URL.
        String initUrl = ATVStorage.sharedInstance(context).getPrefString(CONFIG_URL, Constants.CONFIG_URL);
        final String configFetchURL = getConfigFetchUrl(context, initUrl);

        long nowTS = System.currentTimeMillis();
        // The stamp is taken when the request is sent, so handleQueriesIfNeeded counts the TTL
        // from the attempt, not from a success.
        ATVStorage.sharedInstance(context).setPrefLong(PREFS_LAST_TIME_GOT_CONFIG, nowTS);

        StringRequest volleyRequestConfig = new StringRequest(Request.Method.GET, configFetchURL,
                new Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        onConfigLoadSuccess(result, context, cb);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only when the server answered with an error status is the request
                        // retried, once, against the built-in URL. Failures with no response, and
                        // errors from the retry, go straight to onConfigLoadError.
                        if (error.networkResponse != null) {
                            // server answered with an error: retry with the default config url
                            String initUrl = Constants.CONFIG_URL;
                            final String configFetchURL = getConfigFetchUrl(context, initUrl);
                            long nowTS = System.currentTimeMillis();
                            ATVStorage.sharedInstance(context).setPrefLong(PREFS_LAST_TIME_GOT_CONFIG, nowTS);

                            StringRequest volleyRequestConfig2 = new StringRequest(Request.Method.GET, configFetchURL,
                                    new Listener<String>() {
                                        @Override
                                        public void onResponse(String result) {
                                            onConfigLoadSuccess(result, context, cb);
                                        }
                                    },
                                    new ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            onConfigLoadError(error, context, cb);
                                        }
                                    });
                            Networking.sharedInstance(context).startVolleyRequest(context, volleyRequestConfig2);

                        } else {
                            onConfigLoadError(error, context, cb);
                        }
                    }
                });
        Networking.sharedInstance(context).startVolleyRequest(context, volleyRequestConfig);
    }

    private void onConfigLoadError(VolleyError error, Context context, ATVConfiguration.OnConfigCallback cb) {
        // Re-arms the config timer at the full TTL even on failure, then passes the error text, or
        // "unknown error" when it is empty.
        DLog.e("ApptvSDK", "dbg: ### Config err: " + error.toString());

        long ttl = getTTLConfig(context);
        SetNextConfigPollingTrigger(context, ttl);

        if (cb != null) {
            if (error.toString().length() == 0) {
                cb.onConfigResult("unknown error", null);
            } else {
                cb.onConfigResult(error.toString(), null);
            }
        }

    }

    private void onConfigLoadSuccess(String result, Context context, ATVConfiguration.OnConfigCallback cb) {
        // A body of "ok" (any case) means nothing changed: storage is left alone, the timer is
        // re-armed and the SDK version is stamped.
        if (result != null && result.equalsIgnoreCase("ok")) {
            long ttl = getTTLConfig(context);
            SetNextConfigPollingTrigger(context, ttl);
            setCurrentConfigSdkVersion(context, "4.2.4");

            if (cb != null) {
                cb.onConfigResult(null, null);
            }
        } else {
            try {
                JSONObject responseJSONObject = new JSONObject(result);
                // Passing cb == null lets timer-driven refreshes trigger script and publication
                // fetches, while the startup path handles them itself.
                saveConfigJson(context, responseJSONObject, cb == null);

                // The TTL is read after saving, so a newly received TTL already applies to this
                // reschedule.
                long ttl = getTTLConfig(context);
                SetNextConfigPollingTrigger(context, ttl);
                setCurrentConfigSdkVersion(context, "4.2.4");

                if (cb != null) {
                    cb.onConfigResult(null, null);
                }
            } catch (JSONException e) {
                // On unparsable JSON the timer is still re-armed, but the SDK version is not
                // stamped.
                DLog.e("ApptvSDK", "dbg: ### Config json err: " + e.getMessage());
                long ttl = getTTLConfig(context);
                SetNextConfigPollingTrigger(context, ttl);

                if (cb != null) {
                    if (e.toString().length() == 0) {
                        cb.onConfigResult("unknown error", null);
                    } else {
                        cb.onConfigResult(e.getMessage(), null);
                    }
                }
            }
        }
    }

    /**
     * Try to get JS scripts from server
     *
     * @param  context calling context, usually main activity
     * @param  cb callback to be called upon completion of the fetch
     */
    private void TryToGetScripts(final Context context, final ATVConfiguration.OnConfigCallback cb) {
        // Same query as the config URL but without con_ts, and with platform last. No fetch time
        // is recorded for scripts.
        final String ts = String.valueOf(System.currentTimeMillis());
        final String appIdentifier = context.getPackageName();
        final String key = GetAsafStuff(ts, appIdentifier);
        String url = Constants.SCRIPTS_URL;
        url += "?" + "ts=" + ts;
        url += "&" + "app_identifier" + "=" + appIdentifier;
        url += "&" + "sec" + "=" + AppTvSDK.getInstance().getSecId();
        url += "&" + "key" + "=" + key;
        url += "&" + "v" + "=" + "4.2.4";
        url += "&" + "platform" + "=" + "android";

        DLog.d("ApptvSDK", "dbg: ### Scripts url: " + url);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        // The cached scripts version is set to the server version from the last
                        // config, so checkScripts treats the scripts as fresh until a config
                        // reports a higher number.
                        saveScriptsJson(context, result);
                        setCurrentScriptsSdkVersion(context, "4.2.4");
                        int scriptsVersion = sharedInstance(context).getScriptsVersion(context);
                        setCachedScriptsVersion(context, scriptsVersion);

                        if (cb != null) {
                            cb.onConfigResult(null, null);
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure, nothing is stored or stamped; only the callback hears about
                        // the error.
                        DLog.e("ApptvSDK", "dbg: ### Scripts err: " + error.toString());

                        if (cb != null) {
                            if (error.toString().length() == 0) {
                                cb.onConfigResult("unknown error", null);
                            } else {
                                cb.onConfigResult(error.toString(), null);
                            }
                        }
                    }
                });
        Networking.sharedInstance(context).startVolleyRequest(context, request);
    }

    /**
     * Try to get Publications from server
     *
     * @param  context calling context, usually main activity
     * @param  cb callback to be called upon completion of the fetch
     */
    private void TryToGetPublications(final Context context, final ATVConfiguration.OnConfigCallback cb) {
        // Same signed query as the scripts URL, with platform placed right after ts.
        final String ts = String.valueOf(System.currentTimeMillis());
        final String appIdentifier = context.getPackageName();
        final String key = GetAsafStuff(ts, appIdentifier);
        String url = Constants.PUBLICATIONS_URL;
        url += "?" + "ts=" + ts;
        url += "&" + "platform" + "=" + "android";
        url += "&" + "app_identifier" + "=" + appIdentifier;
        url += "&" + "sec" + "=" + AppTvSDK.getInstance().getSecId();
        url += "&" + "key" + "=" + key;
        url += "&" + "v" + "=" + "4.2.4";

        DLog.d("ApptvSDK", "dbg: ### Publications url: " + url);

        long nowTS = System.currentTimeMillis();
        // Recorded before sending, as for config, so a failed fetch still delays the next poll.
        ATVStorage.sharedInstance(context).setPrefLong(PREFS_LAST_TIME_GOT_PUBS, nowTS);

        // Init volley request
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, (JSONArray) null,
                new Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray result) {
                        // On success: store, stamp the SDK version, set the cached version,
                        // rebuild the in-memory list, re-arm the timer, and record the server
                        // timestamp as the local one.
                        savePublicationsJson(context, result);
                        setCurrentPublicationsSdkVersion(context, "4.2.4");
                        int pubVersion = sharedInstance(context).getPublicationsVersion(context);
                        setCachedPublicationsVersion(context, pubVersion);

                        // parse new data
                        parsePublicationsJson(context);

                        // Read polling interval from config and start next check procedure
                        long ttl = getPublicationsTTLConfig(context);
                        SetNextPubsPollingTrigger(context, ttl);

                        // mark that we may have updated the local file and hopefully not broken anything
                        DLog.v("ApptvSDK", "dbg: ### Publications read OK, so updating local timestamp ###");
                        // Copying the server's PUBLICATIONS_TS lets the timer skip later fetches
                        // until a config response carries a newer timestamp.
                        ATVStorage.sharedInstance(context).setPrefLong(PREFS_LOCAL_PUBS_TS, ATVStorage.sharedInstance(context).getPrefLong(PUBLICATIONS_TS, 0));

                        if (cb != null) {
                            cb.onConfigResult(null, null);
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed fetch waits a full publications TTL before the timer tries
                        // again.
                        DLog.e("ApptvSDK", "dbg: ### Publications err: " + error.toString());

                        // Read polling interval from config and start next check procedure
                        long ttl = getPublicationsTTLConfig(context);
                        SetNextPubsPollingTrigger(context, ttl);

                        if (cb != null) {
                            if (error.toString() != null && error.toString().length() != 0) {
                                cb.onConfigResult(error.toString(), null);
                            } else {
                                cb.onConfigResult("unknown error", null);
                            }
                        }
                    }
                });
        Networking.sharedInstance(context).startVolleyRequest(context, request);
    }

    /**
     * CountDownTimer posts to the Looper of the thread that creates it, so the timer is always
     * built on the main thread. An Activity uses runOnUiThread; any other context throws
     * ClassCastException and falls back to a main-looper Handler.
     */
    private void SetNextConfigPollingTrigger(final Context context, final long ms) {
        try {
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ReallySetNextConfigPollingTrigger(context, ms);
                }
            });
        } catch (ClassCastException e) {
            // set from service instead
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                public void run() {
                    ReallySetNextConfigPollingTrigger(context, ms);
                }
            });
        }
    }

    /**
     * Cancelling first keeps at most one config timer alive, even when both the startup path and a
     * fetch handler schedule one.
     */
    private void ReallySetNextConfigPollingTrigger(final Context context, final long ms) {
        // Stop current counter in order to prevent multiple polling processes in one
        StopConfigPollingCounter();

        mConfigPollingContext = context.getApplicationContext();

        DLog.d("ApptvSDK", "dbg: ### Trigger next Config query for: " + ms);

        // Ticks do nothing; the interval is 1/20 of the delay with a minimum of 1 ms. For example
        // ms=100 gives 5 ms, and ms=10 gives 0, raised to 1.
        long intervalMs = ms / 20;
        if (intervalMs == 0) {
            intervalMs = 1;
        }

        mConfigPollingCounter = new CountDownTimer(ms, intervalMs) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The field is cleared before fetching. The fetch's success and error handlers arm
                // the next timer, and its null callback lets saveConfigJson decide on script and
                // publication fetches, so polling keeps going.
                mConfigPollingCounter = null;
                ATVConfiguration.sharedInstance(mConfigPollingContext).TryToGetConfiguration(mConfigPollingContext, null);
            }

        };

        if(mConfigPollingCounter != null) {
            mConfigPollingCounter.start();
        }
    }

    /**
     * Same main-thread handoff as SetNextConfigPollingTrigger, for the publications timer.
     */
    private void SetNextPubsPollingTrigger(final Context context, final long ms) {
        try {
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ReallySetNextPubsPollingTrigger(context, ms);
                }
            });
        } catch (ClassCastException e) {
            // set from service instead
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                public void run() {
                    ReallySetNextPubsPollingTrigger(context, ms);
                }
            });
        }
    }

    /**
     * Cancelling first keeps at most one publications timer alive.
     */
    private void ReallySetNextPubsPollingTrigger(final Context context, final long ms) {
        // Stop current counter in order to prevent multiple polling processes in one
        StopPubsPollingCounter();

        mPubsPollingContext = context.getApplicationContext();

        DLog.d("ApptvSDK", "dbg: ### Trigger next Publications query for: " + ms);

        long intervalMs = ms / 20;
        if (intervalMs == 0) {
            intervalMs = 1;
        }

        mPubsPollingCounter = new CountDownTimer(ms, intervalMs) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                mPubsPollingCounter = null;

                // if the current json file is from an updated time,
                // just wait another ttl cycle
                boolean skipRequest = false;
                // Skips the fetch when both stamps are set and the server's is not newer. For
                // example local 500 with remote 500 re-arms the timer, while remote 600 fetches.
                final long lastLocalPubsTS = ATVStorage.sharedInstance(context).getPrefLong(PREFS_LOCAL_PUBS_TS, 0);
                final long remotePubsTS = ATVStorage.sharedInstance(context).getPrefLong(PUBLICATIONS_TS, 0);
                if (lastLocalPubsTS != 0 && remotePubsTS != 0 && remotePubsTS <= lastLocalPubsTS) {
                    DLog.v("ApptvSDK", "dbg: ### Publications timestamp is up to date, so re-trigerring ###");
                    // The timer is re-armed at the publications TTL instead of fetching, so
                    // polling continues.
                    SetNextPubsPollingTrigger(context, getPublicationsTTLConfig(context));
                    skipRequest = true;
                }

                if (!skipRequest) {
                    ATVConfiguration.sharedInstance(mPubsPollingContext).TryToGetPublications(mPubsPollingContext, null);
                }
            }

        }.start();
    }

    /**
     * Safe to call when no timer is armed; after it returns the counter is null.
     */
    private void StopConfigPollingCounter() {
        if(mConfigPollingCounter!= null){
            mConfigPollingCounter.cancel();
            mConfigPollingCounter = null;
        }
    }

    /**
     * Safe to call when no timer is armed; after it returns the counter is null.
     */
    private void StopPubsPollingCounter() {
        if(mPubsPollingCounter!= null){
            mPubsPollingCounter.cancel();
            mPubsPollingCounter = null;
        }
    }

    /**
     * A null message means success, and any other value is an error text. revMessage is non-null
     * only when checkConfig reuses a stored config, where it carries the stored SDK version.
     */
    public interface OnConfigCallback {
        void onConfigResult(String message, String revMessage);
    }

}
