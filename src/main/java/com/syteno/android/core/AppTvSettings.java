/*
 * Keeps an advertising identifier and a do-not-track flag in static fields that every instance
 * shares. getInstance builds one instance on first use, and its constructor records the package
 * name and calls setAdId. setAdId loads the stored values from the default SharedPreferences and
 * starts a GetDeviceAdId background lookup. That lookup reaches Google Play services through
 * reflection and parses the result's toString. Its onPostExecute stores the outcome through
 * updateIDInPreferences and notifies an optional Listener.
 */
package com.syteno.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.syteno.android.core.javascriptengine.ControllerEngine;

public class AppTvSettings {
    /**
     * Set by getInstance; the constructor is public too, so other instances can exist, and all of
     * them read and write the same static fields below.
     */
    public static AppTvSettings instance;

    /**
     * Keys used in the default SharedPreferences for the stored id, the time of the last store,
     * and the flag.
     */
    public static String AndroidIdInSP = "AndroidDeviceId";
    public static String LAST_UPDATED = "LastUpdated";
    public static String DoNotTrackInSP = "DoNotTrackInSP";

    /**
     * Stays null until setAdId or getAndDvId loads it; getAndDvId relies on that null to know
     * nothing was loaded yet.
     */
    public static String O_ANDADVID = null;
    public static Boolean DO_NOT_TRACK = true;
    public static String bundleId = "";

    public interface Listener {
        void onFinish(String adId, boolean isOptedOut);
    }

    public static AppTvSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppTvSettings(context);
        }
        return instance;
    }

    public AppTvSettings(Context context) {
        bundleId = context.getPackageName();
        setAdId(context);
    }

    public String getBundleId() {return bundleId;}

    public boolean get_doNotTrack() {
        return DO_NOT_TRACK;
    }

    public String get_oAndadvid() {
        return O_ANDADVID;
    }

    /**
     * Stored defaults are "" and true, so the fields have values at once; the lookup started here
     * has no listener and later overwrites them and the stored copy.
     */
    private void setAdId(Context context) {
        SharedPreferences adPreference = PreferenceManager.getDefaultSharedPreferences(context);
        String giId = adPreference.getString(AndroidIdInSP, "");
        boolean doNotTrack = adPreference.getBoolean(DoNotTrackInSP, true);
        O_ANDADVID = giId;
        DO_NOT_TRACK = doNotTrack;
        new GetDeviceAdId(context, null).execute();
    }

    /**
     * With forceRefresh the listener is called later on the main thread from onPostExecute;
     * otherwise it is called right away, either with cached values or with values just read from
     * preferences.
     */
    public void getAndDvId(Context context, boolean forceRefresh, Listener listener) {
        if ( forceRefresh ) {
            new GetDeviceAdId(context,listener).execute();
        } else {
            if (O_ANDADVID == null) {
                SharedPreferences adPreference = PreferenceManager.getDefaultSharedPreferences(context);
                String giId = adPreference.getString(AndroidIdInSP, "");
                boolean doNotTrack = adPreference.getBoolean(DoNotTrackInSP, true);
                O_ANDADVID = giId;
                DO_NOT_TRACK = doNotTrack;
                if (listener != null) {
                    listener.onFinish(O_ANDADVID, DO_NOT_TRACK);
                }
            } else {
                if (listener != null) {
                    listener.onFinish(O_ANDADVID,DO_NOT_TRACK);
                }
            }
        }
    }

    /**
     * Fields are set first, then the id, the flag and the current time in milliseconds are written
     * under ControllerEngine's SDK lock; apply() updates the in-memory preferences at once and
     * writes to disk in the background.
     */
    private void updateIDInPreferences(Context context, String value, boolean doNotTrack) {
        O_ANDADVID = value;
        DO_NOT_TRACK = doNotTrack;
        ControllerEngine.aquireSdkLock();
        SharedPreferences adPreference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = adPreference.edit();
        editor.putString(AndroidIdInSP, value);
        editor.putBoolean(DoNotTrackInSP, doNotTrack);
        editor.putLong(LAST_UPDATED, System.currentTimeMillis());
        editor.apply();
        ControllerEngine.releaseSdkLock();
    }


    /**
     * Inner, not static, so that onPostExecute can call the enclosing instance's
     * updateIDInPreferences.
     */
    public class GetDeviceAdId extends AsyncTask<Void, Void, String> {

        public Context context;
        public Listener listener;

        public GetDeviceAdId(Context context, Listener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public String doInBackground(Void... voids) {
            String resultString = "";
            try {
                // Done by reflection, so a missing class or method, or any failure inside the
                // call, lands in the catch and leaves the result as "".
                Object advertisingInfoObject = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                        .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
                // Expected form: {advertising id}limit-ad-tracking flag
                String advertisingInfo = advertisingInfoObject.toString();
                // Example: "{abc}true" becomes "abc}true" after substring(1), and splitting at "}"
                // gives ADID "abc" and flag text "true"; with no "}" the index [1] throws and the
                // catch returns "".
                String ADID = advertisingInfo.substring(1).split("\\}")[0];
                String isLATValue = advertisingInfo.substring(1).split("\\}")[1];
                boolean isLAT = isLATValue.equals("true");
                // When the flag is "true" the id is dropped and "" is returned, which
                // onPostExecute turns into doNotTrack true.
                if (isLAT) {
                    DLog.release("ApptvSDK", "dbg: ### Querying info.. ###");
                } else {
                    if (ADID != null && ADID.length() > 0) {
                        DLog.release("ApptvSDK", "dbg: ### Querying info... ###");
                    } else {
                        DLog.release("ApptvSDK", "dbg: ### Querying info.... ###");
                    }
                    // Returned even when empty; onPostExecute treats "" the same as a missing id.
                    resultString = ADID;
                }
            }
            catch (Throwable exception)
            {
                // Catches Throwable, so errors as well as exceptions are only logged and the empty
                // result is returned.
                DLog.release("ApptvSDK", "dbg: ### Read info ###");
                if (exception.getMessage() != null) {
                    DLog.d("ApptvSDK", "google play throwable " + exception.getMessage());
                } else {
                    DLog.d("ApptvSDK", "google play throwable");
                }
            }
            return resultString;
        }

        @Override
        public void onPostExecute(String s) {
            // The flag comes only from whether an id came back: null or "" gives true, anything
            // else false; in the true case "" or null replaces the stored id.
            boolean doNotTrack = false;
            if (s == null || s.isEmpty()) {
                doNotTrack = true;
            }
            if (doNotTrack) {
                DLog.release("ApptvSDK", "dbg: ### Got info.. ###");
            } else {
                DLog.release("ApptvSDK", "dbg: ### Got info... ###");
            }
            updateIDInPreferences(context, s, doNotTrack);
            if (this.listener != null) {
                this.listener.onFinish(s,doNotTrack);
            }
        }
    }
}
