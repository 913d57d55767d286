/*
 * Typed get, set and delete wrappers over one private SharedPreferences file, reached through a
 * lazily created singleton. Every write uses apply(), so the change is seen in memory at once and
 * saved to disk later. SharedPreferences has no double type, so doubles are stored as their raw
 * long bits. The set...Params methods collect request values from settings, the screen, location
 * and the IAB consent keys into fixed keys of this file.
 */
package com.syteno.android.core;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.syteno.android.core.gdpr.GDPRParams;
import com.syteno.android.core.utils.LayoutUtils;

/**
 * The SDK's key/value store over one SharedPreferences file. The controller script reads the
 * request parameters that the set...Params methods write.
 */
public class ATVStorage {
    /**
     * Name of the preferences file; changing it makes every earlier stored value unreachable.
     */
    public static final String PREFS_NAME = "ATVStorage";
    public static final String LAST_LOG_SYNC_TIME = "lastLogSyncTime";

    public static ATVStorage instance;
    public SharedPreferences mPrefs;

    public ATVStorage(Context context) {
        // The application context is used, so the singleton keeps no Activity alive.
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads racing here still create a single instance; only the first
     * caller's context is used.
     */
    public static synchronized ATVStorage sharedInstance(Context context) {
        if (instance == null) {
            instance = new ATVStorage(context);
        }
        return instance;
    }

    public boolean hasPref(String key) {
        return mPrefs.contains(key);
    }

    public boolean getPrefBool(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public int getPrefInt(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    public long getPrefLong(String key, long defValue) {
        return mPrefs.getLong(key, defValue);
    }

    /**
     * Doubles are kept as the long with the same bits.
     */
    public double getPrefDouble(String key, double defValue) {
        // Without this check a missing key would decode from the long 0 to 0.0 instead of
        // returning defValue.
        if (!mPrefs.contains(key)) return defValue;
        return Double.longBitsToDouble(mPrefs.getLong(key, 0));
    }

    public String getPrefString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void setPrefBool(String key, boolean value) {
        // apply() updates the in-memory values right away and writes to disk in the background, so
        // a read right after the set sees the new value.
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public void setPrefInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public void setPrefLong(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    public void setPrefDouble(String key, double value) {
        // The raw bit pattern makes the round trip exact, for example 1.5 is stored as
        // 0x3FF8000000000000.
        mPrefs.edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    public void setPrefString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    /**
     * Each typed delete removes the key whatever type it was stored with, because all of them go
     * through deletePref.
     */
    public void deletePrefBool(String key) {
        deletePref(key);
    }

    public void deletePrefInt(String key) {
        deletePref(key);
    }

    public void deletePrefLong(String key) {
        deletePref(key);
    }

    public void deletePrefDouble(String key) {
        deletePref(key);
    }

    public void deletePrefString(String key) {
        deletePref(key);
    }

    private void deletePref(String key) {
        mPrefs.edit().remove(key).apply();
    }

    public long getLastLogSyncTime(long defValue) {
        return getPrefLong(LAST_LOG_SYNC_TIME, defValue);
    }

    public void setLastLogSyncTime(long time) {
        setPrefLong(LAST_LOG_SYNC_TIME, time);
    }

    /**
     * App, device and advertising-id values sent with every ad request.
     */
    public void setBasicParams(Context context) {
        AppTvSettings settings = AppTvSettings.getInstance(context);
        Point screen = LayoutUtils.getScreenSize(context);
        // All the values go into one editor, so they are applied together as a single batch.
        mPrefs.edit()
                .putString("bundle", settings.getBundleId())
                .putString("appVersion", ATVUtils.getAppVersion(context))
                .putString("sdkVersion", "4.2.4")
                .putString("o_andadvid", settings.get_oAndadvid() == null ? "" : settings.get_oAndadvid())
                .putBoolean("dnt", settings.get_doNotTrack())
                .putString("os", "android")
                .putInt("osVersion", Build.VERSION.SDK_INT)
                .putString("deviceModel", Build.MODEL)
                .putInt("screenWidth", screen.x)
                .putInt("screenHeight", screen.y)
                .apply();
    }

    /**
     * Banner and interstitial params share the same keys, so whichever was set last is what the
     * store holds.
     */
    public void setInterstitialParams(int width, int height, String invh) {
        setAdParams("interstitial", width, height, invh);
    }

    public void setBannerParams(int width, int height, String invh) {
        setAdParams("banner", width, height, invh);
    }

    /**
     * adType records which kind of ad wrote adWidth, adHeight and invh.
     */
    private void setAdParams(String adType, int width, int height, String invh) {
        mPrefs.edit()
                .putString("adType", adType)
                .putInt("adWidth", width)
                .putInt("adHeight", height)
                .putString("invh", invh)
                .apply();
    }

    /**
     * The last known location, only where the app holds a location permission; otherwise any
     * stored location is removed.
     */
    public void setLocationParams(Context context) {
        Location location = null;
        // Only the coarse permission is checked. The passive provider returns a fix some other
        // provider has already cached and does not start a new one.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            try {
                // If permission is refused at call time the exception is swallowed and location
                // stays null, which clears lat and lon below.
                location = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            } catch (SecurityException ignored) {
            }
        }
        if (location == null) {
            // Removing the keys keeps an old position from being sent once location is
            // unavailable.
            mPrefs.edit().remove("lat").remove("lon").apply();
        } else {
            // lat and lon are stored in the double encoding, so they must be read back with
            // getPrefDouble.
            setPrefDouble("lat", location.getLatitude());
            setPrefDouble("lon", location.getLongitude());
        }
    }

    public void setGDPRParams(Context context) {
        // Both keys get "" when no consent tool has stored values.
        mPrefs.edit()
                .putString("gdpr", GDPRParams.getSubjectToGDPR(context))
                .putString("gdpr_consent", GDPRParams.getConsentString(context))
                .apply();
    }
}
