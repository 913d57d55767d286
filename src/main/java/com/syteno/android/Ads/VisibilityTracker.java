/*
 * Polls one view every 100 ms on a Handler. check() re-posts itself until the view has stayed at
 * or above the required visible share for minMillis, then stops and calls the listener once.
 * Visibility is worked out from the view's global visible rectangle compared with its full size.
 * destroy() ends the polling at any time, and after that scheduleVisibilityCheck does nothing.
 */
package com.syteno.android.Ads;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

/**
 * Checks every CHECK_INTERVAL_MS whether the tracked view shows at least minPercent of its area,
 * and tells the listener once it has done so for minMillis without a break.
 */
public class VisibilityTracker {
    public static final long CHECK_INTERVAL_MS = 100;

    public interface VisibilityTrackerListener {
        void onVisibilityChanged();
    }

    public Context mContext;
    public View mRootView;
    public View mTrackedView;
    public int mMinPercent;
    public long mMinMillis;
    /**
     * A value of 0 means not visible at the last check; otherwise it holds the uptime of the first
     * visible check in the current unbroken run.
     */
    public long mVisibleSince = 0;
    public Handler mHandler = new Handler();
    public VisibilityTrackerListener mListener;
    /**
     * Once set, no further checks are scheduled or run.
     */
    public boolean mDestroyed = false;

    public VisibilityTracker(Context context, View rootView, View trackedView, int minPercent, long minMillis) {
        mContext = context;
        mRootView = rootView;
        mTrackedView = trackedView;
        mMinPercent = minPercent;
        mMinMillis = minMillis;
    }

    public void setInlineVisibilityTrackerListener(VisibilityTrackerListener listener) {
        mListener = listener;
    }

    /**
     * Each call posts a single check; check() posts the next one itself, which forms the polling
     * chain.
     */
    public void scheduleVisibilityCheck() {
        if (mDestroyed) return;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                check();
            }
        }, CHECK_INTERVAL_MS);
    }

    private void check() {
        if (mDestroyed) return;
        // With a minMillis of 1000, the first visible check records the start time and the
        // listener fires on the first check at least 1000 ms later. Any invisible check in between
        // resets the run.
        if (!isVisible()) {
            mVisibleSince = 0;
        } else if (mVisibleSince == 0) {
            mVisibleSince = SystemClock.uptimeMillis();
        }
        if (mVisibleSince != 0 && SystemClock.uptimeMillis() - mVisibleSince >= mMinMillis) {
            // The tracker is destroyed before the listener runs, so no pending check can fire the
            // listener a second time.
            destroy();
            if (mListener != null) mListener.onVisibilityChanged();
            return;
        }
        scheduleVisibilityCheck();
    }

    /**
     * Shown on screen with at least mMinPercent of its area inside the visible rectangle.
     */
    public boolean isVisible() {
        View view = mTrackedView;
        if (view == null || mRootView == null || !view.isShown() || view.getWindowToken() == null) return false;
        // The area is computed in long arithmetic so large sizes cannot overflow an int.
        long area = (long) view.getWidth() * view.getHeight();
        Rect visible = new Rect();
        if (area <= 0 || !view.getGlobalVisibleRect(visible)) return false;
        // The comparison stays in integers: a 300x250 view has an area of 75000, so at 50 percent
        // it needs at least 37500 visible pixels.
        return (long) visible.width() * visible.height() * 100 >= mMinPercent * area;
    }

    public void destroy() {
        mDestroyed = true;
        // Passing null removes every pending check posted on this handler.
        mHandler.removeCallbacksAndMessages(null);
    }
}
