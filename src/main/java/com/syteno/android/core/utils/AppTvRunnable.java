package com.syteno.android.core.utils;

import android.content.Context;

import com.syteno.android.core.logging.AppTvReport;

/**
 * A Runnable whose failure is reported with the ad unit it ran for instead of crashing the app.
 */
public abstract class AppTvRunnable implements Runnable {
    public Context mContext;
    public String mAdUnitId;

    public AppTvRunnable(Context context, String adUnitId) {
        mContext = context;
        mAdUnitId = adUnitId;
    }

    public abstract void appTvRun();

    @Override
    public void run() {
        try {
            appTvRun();
        } catch (Exception e) {
            AppTvReport.postException(mContext, e, mAdUnitId);
        }
    }
}
