package com.syteno.android;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.syteno.android.core.ATVConfiguration;
import com.syteno.android.core.DLog;
import com.syteno.android.core.javascriptengine.ControllerEngine;
import com.syteno.android.core.logging.AppTvReport;
import com.syteno.android.core.logging.ReportsQueueManager;

/**
 * The SDK's entry point. init() takes the publisher's sec id; every ad load then goes through
 * performSdkLoadWithCompletion, which makes sure the configuration, scripts and publications are
 * there and that the controller script runs.
 */
public class AppTvSDK {
    public static AppTvSDK instance;
    public String mSecId = null;

    public interface OnLoadSdkCallback {
        /**
         * error is null on success.
         */
        void onLoadResult(@Nullable String error);
    }

    public static synchronized AppTvSDK getInstance() {
        if (instance == null) {
            instance = new AppTvSDK();
        }
        return instance;
    }

    public static boolean isInitialized() {
        return getInstance().mSecId != null;
    }

    public String getSecId() {
        return mSecId;
    }

    /**
     * Called once by the host app, on the main thread, before any ad is created.
     */
    public static void init(Context context, String secId, OnLoadSdkCallback callback) {
        getInstance().mSecId = secId;
        AppTvReport.register(context);
        getInstance().performSdkLoadWithCompletion(context, "Init", callback);
    }

    public void performSdkLoadWithCompletion(final Context context, final String name, final OnLoadSdkCallback callback) {
        DLog.d("ApptvSDK", "dbg: ### SDK load for " + name + " ###");
        ATVConfiguration.sharedInstance(context).makeSureConfigsAreLoaded(context, new ATVConfiguration.OnConfigCallback() {
            @Override
            public void onConfigResult(String message, String revMessage) {
                if (message != null) {
                    callback.onLoadResult(message);
                    return;
                }
                // Started once the configuration says how often and where logs are sent.
                ReportsQueueManager.getInstance(context);
                ControllerEngine.getInstance().loadController(context);
                callback.onLoadResult(null);
            }
        });
    }

    /**
     * Where a native ad's assets go: the ad's layout and the ids of its views; an id of 0 means the
     * layout has no such view.
     */
    public static class ATVNativeAdViewBinder {
        public ViewGroup parentLayout;
        public int titleId;
        public int bodyTextId;
        public int callToActionId;
        public int mainImageId;
        public int iconImageId;
        public int sponsoredTextId;
        public int ratingBarId;

        public ATVNativeAdViewBinder(ViewGroup parentLayout) {
            this.parentLayout = parentLayout;
        }
    }

    public static class ATVNative {
        public enum NativeAdPlacementType {IN_FEED, ATOMIC, OUTSIDE, RECOMMENDATION}

        public enum NativeAdContext {CONTENT, SOCIAL, PRODUCT}
    }
}
