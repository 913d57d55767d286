/*
 * Static helpers shared across the SDK. There are null-tolerant JSON getters, a case-insensitive
 * key lookup that getCPM uses to read the price header, asset reading, connectivity and app-id
 * lookups. Three fan-out methods report a load failure to every ad of one kind registered in
 * ControllerEngine's maps, each posting its listener call to the main thread.
 */
package com.syteno.android.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.syteno.android.Ads.BannerInner;
import com.syteno.android.Ads.InterstitialInner;
import com.syteno.android.Ads.NativeInner;
import com.syteno.android.core.javascriptengine.ControllerEngine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only static members are shown, and no instance state is kept.
 */
public class ATVUtils {

    /**
     * The key of json that equals name ignoring case, or name itself when there is none, so a
     * header such as "x-pricing-cpm" is found as "X-Pricing-CPM".
     */
    public static String validateName(JSONObject json, String name) {
        // An exact match and a null object both skip the scan and return name unchanged.
        if (json == null || json.has(name)) return name;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // If several keys differ from name only in case, the first one the iterator yields
            // wins.
            if (key.equalsIgnoreCase(name)) return key;
        }
        return name;
    }

    /**
     * "" when the key is missing or null.
     */
    public static String getStringFromDict(JSONObject json, String key) {
        // isNull is true both for a missing key and for JSON null. Any other value, such as a
        // number, is converted to its string form.
        if (json == null || json.isNull(key)) return "";
        return json.optString(key, "");
    }

    public static JSONObject getDictFromDict(JSONObject json, String key) {
        // Returns null when the key is missing or holds something that is not an object.
        return json == null ? null : json.optJSONObject(key);
    }

    public static JSONArray getArrayFromDict(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    /**
     * 0 when the key is missing or not a number.
     */
    public static int getIntFromDict(JSONObject json, String key) {
        // optInt also accepts numeric strings and truncates fractions, so "12" gives 12 and 3.9
        // gives 3.
        return json == null ? 0 : json.optInt(key, 0);
    }

    /**
     * false when the key is missing; "true" in any case counts as true.
     */
    public static boolean getBoolFromDict(JSONObject json, String key) {
        return json != null && json.optBoolean(key, false);
    }

    /**
     * The price from the response's X-Pricing-CPM header, or null without one.
     */
    public static Double getCPM(JSONObject response) {
        JSONObject headers = getDictFromDict(response, "headers");
        if (headers == null) return null;
        // With headers {"x-pricing-cpm":"1.25"} the key resolves to "x-pricing-cpm" and the string
        // parses to 1.25. A value of "abc" parses to NaN and gives null.
        String key = validateName(headers, "X-Pricing-CPM");
        if (!headers.has(key)) return null;
        double cpm = headers.optDouble(key, Double.NaN);
        return Double.isNaN(cpm) ? null : cpm;
    }

    /**
     * The text of an asset file, or null when the app ships no such file.
     */
    public static String readFileContentFromAssetsFolder(Context context, String fileName) {
        // try-with-resources closes the asset stream. A missing file and a read error both end as
        // IOException and return null.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The text is decoded only after all bytes are collected, so a multi-byte character
            // split across two buffer reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean isConnected(Context context) {
        // A missing ConnectivityManager or no active network both count as not connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getAppVersion(Context context) {
        try {
            // versionName can be null, so it is mapped to "" to keep the return value non-null.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The app id the configuration server gave, else the package name.
     */
    public static String getAppID(Context context) {
        // A stored value of "" counts as no id, and the package name is used instead.
        String appId = ATVStorage.sharedInstance(context).getPrefString(ATVConfiguration.APP_IDENTIFIER, "");
        return appId.isEmpty() ? context.getPackageName() : appId;
    }

    /**
     * Tells every banner still registered with the controller engine that it failed, on the main
     * thread.
     */
    public static void call_onBannerFailed(Context context, final String error) {
        // Iterating over a snapshot list leaves the loop unaffected if the concurrent map changes
        // while it runs.
        for (final BannerInner ad : new ArrayList<>(ControllerEngine.banners.values())) {
            // The listener is read now, on the caller's thread, while only the callback itself is
            // posted to the main thread.
            final BannerInner.BannerInnerListener listener = ad.getListener();
            if (listener != null) {
                postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBannerLoadFailed(ad, error);
                    }
                });
            }
        }
    }

    public static void call_onInterstitialFailed(Context context, final String error) {
        for (final InterstitialInner ad : new ArrayList<>(ControllerEngine.interstitials.values())) {
            final InterstitialInner.InterstitialInnerListener listener = ad.getListener();
            if (listener != null) {
                postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInterstitialLoadFailed(ad, error);
                    }
                });
            }
        }
    }

    public static void call_onNativeFailed(Context context, final String error) {
        for (final NativeInner ad : new ArrayList<>(ControllerEngine.natives.values())) {
            final NativeInner.NativeInnerListener listener = ad.getListener();
            if (listener != null) {
                postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNativeLoadFailed(ad, error);
                    }
                });
            }
        }
    }

    private static void postOnMain(Runnable runnable) {
        // Each call creates a fresh Handler on the main looper, so this works from any thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
