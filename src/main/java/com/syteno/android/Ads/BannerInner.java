/*
 * Shows one banner ad inside this FrameLayout, with the controller script choosing the ad. The
 * constructor registers the banner in ControllerEngine's banner map under a random GUID, which is
 * how the controller finds it again. load() runs the connectivity and init checks, then the SDK
 * load, and then asks the controller for an ad. The controller answers by calling setTagHTML,
 * which builds the tag on the main thread and makes it the only child view.
 * startViewAbilityTracker() does nothing until setTagHTML has set mTag, so it has to be called
 * after a tag is shown.
 */
package com.syteno.android.Ads;

import android.content.Context;
import android.os.Handler;
import android.widget.FrameLayout;

import com.syteno.android.AppTvSDK;
import com.syteno.android.core.ATVUtils;
import com.syteno.android.core.DLog;
import com.syteno.android.core.javascriptengine.ControllerEngine;
import com.syteno.android.core.logging.AppTvReport;
import com.syteno.android.core.tags.BannerHtmlTag;
import com.syteno.android.core.tags.BannerVideoTag;
import com.syteno.android.core.tags.BaseTag;
import com.syteno.android.core.utils.LayoutUtils;

import java.util.UUID;

import org.json.JSONObject;

/**
 * A banner the host app puts in its layout. The controller picks the ad and hands over its tag,
 * which is shown in this view as an HTML or a video tag.
 */
public class BannerInner extends FrameLayout {

    public interface BannerInnerListener {
        void onBannerLoaded(BannerInner ad);

        void onBannerLoadFailed(BannerInner ad, String error);

        void onBannerNoAd(BannerInner ad);

        void onBannerShown(BannerInner ad);

        void onBannerClicked(BannerInner ad, String clickUrl);

        void onBannerClosed(BannerInner ad);

        void onBannerFinished(BannerInner ad);
    }

    /**
     * Random UUID that keys this banner in ControllerEngine.banners and is passed as the first
     * argument of every controller call made for it.
     */
    public String mGuid;
    public String mInvh;
    public String mAdUnitId;
    public int mWidth;
    public int mHeight;
    public BannerInnerListener mListener;
    public BaseTag mTag;
    public VisibilityTracker visibilityTracker;
    public Handler mainHandler;

    /**
     * width and height are in dp.
     */
    public BannerInner(Context context, String invh, String adUnitId, int width, int height, BannerInnerListener listener) {
        super(context);
        mInvh = invh;
        mAdUnitId = adUnitId;
        mWidth = width;
        mHeight = height;
        mListener = listener;
        // The GUID must exist before addBannerToMap below, because the map key comes from
        // getGuid().
        mGuid = UUID.randomUUID().toString();
        // Bridge calls from the controller's WebView arrive off the UI thread, so setTagHTML posts
        // its view work through this main-looper handler.
        mainHandler = new Handler(context.getMainLooper());
        AppTvReport.register(context);
        // Registering here lets ControllerEngine.getBannerByGUID hand this banner its tag, and
        // lets ATVUtils.call_onBannerFailed reach its listener.
        ControllerEngine.addBannerToMap(this);
    }

    /**
     * Failures before the controller is asked are reported with a null ad, as for the other ads.
     */
    public void load() {
        // Both early failures call the listener synchronously, before load() returns, and the
        // controller is never asked.
        if (!ATVUtils.isConnected(getContext())) {
            mListener.onBannerLoadFailed(null, "No internet connection");
            return;
        }
        if (!AppTvSDK.isInitialized()) {
            mListener.onBannerLoadFailed(null, "AppTv SDK not initialized");
            return;
        }
        // The SDK load makes sure the configuration is ready and the controller WebView is created
        // before the banner request is sent.
        AppTvSDK.getInstance().performSdkLoadWithCompletion(getContext(), "BannerLoad", new AppTvSDK.OnLoadSdkCallback() {
            @Override
            public void onLoadResult(String error) {
                if (error != null) {
                    mListener.onBannerLoadFailed(null, error);
                } else {
                    // If the controller WebView is missing, callBannerLoad reports "Controller not
                    // loaded" and passes this banner, not null.
                    ControllerEngine.getInstance().callBannerLoad(getContext(), BannerInner.this);
                }
            }
        });
    }

    /**
     * Shows the controller's tag; cbId is answered "ok" once the tag has loaded, or with the error.
     */
    public void setTagHTML(final String tag, final String html, final String adResponse, final String cbId) {
        // Views may only be built and added on the main thread, and this method is reached from
        // the script bridge thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // cbId gets "ok" only when the tag reports it is ready; the catch below answers
                // the same cbId with the error instead, so each path answers it once.
                BaseTag.OnTagReadyCallback ready = new BaseTag.OnTagReadyCallback() {
                    @Override
                    public void onTagReady(BaseTag readyTag) {
                        ControllerEngine.getInstance().callControllerCallback(cbId, null, "ok");
                    }
                };
                try {
                    // A response that is not JSON throws here and is reported to cbId by the
                    // catch.
                    JSONObject response = new JSONObject(adResponse);
                    int position = LayoutUtils.getAdPosition(BannerInner.this);
                    // Only the exact type "video" picks the video tag, which is given the
                    // response's "ad" field; a missing or different type falls through to the HTML
                    // tag. For example {"type":"video","ad":{...}} gives a BannerVideoTag.
                    if ("video".equals(response.optString("type"))) {
                        mTag = new BannerVideoTag(getContext(), html, mWidth, mHeight, response.optString("ad"), mGuid, mInvh, mAdUnitId, position, ready);
                    } else {
                        BannerHtmlTag htmlTag = new BannerHtmlTag(getContext(), tag, mWidth, mHeight, html, mGuid, mInvh, mAdUnitId, position, ready);
                        // The HTML tag also keeps the raw response text.
                        htmlTag.jsonResp = adResponse;
                        mTag = htmlTag;
                    }
                    // Removing old views first means a new tag replaces the previous one instead
                    // of stacking on top of it.
                    removeAllViews();
                    addView(mTag);
                } catch (Exception e) {
                    DLog.e("ApptvSDK", "Error showing banner: " + e);
                    // String.valueOf turns a null exception message into the text "null", so the
                    // controller still receives a non-null error.
                    ControllerEngine.getInstance().callControllerCallback(cbId, String.valueOf(e.getMessage()), null);
                }
            }
        });
    }

    /**
     * One tracker at a time; the controller is told once the tag has been half visible for a
     * second.
     */
    public void startViewAbilityTracker() {
        // This guard keeps at most one tracker alive and needs a tag to watch.
        if (visibilityTracker != null || mTag == null) return;
        // The tracker is asked for 50 percent of the tag's area to stay visible for 1000 ms.
        visibilityTracker = new VisibilityTracker(getContext(), this, mTag, 50, 1000);
        visibilityTracker.setInlineVisibilityTrackerListener(new VisibilityTracker.VisibilityTrackerListener() {
            @Override
            public void onVisibilityChanged() {
                // The tracker has already destroyed itself before it calls back; clearing the
                // field lets a later call start a new tracker.
                visibilityTracker = null;
                ControllerEngine.getInstance().callBannerViewAbilityTestPassed(getContext(), BannerInner.this);
            }
        });
        visibilityTracker.scheduleVisibilityCheck();
    }

    public String getGuid() {
        return mGuid;
    }

    public String getInvh() {
        return mInvh;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public int getAdWidth() {
        return mWidth;
    }

    public int getAdHeight() {
        return mHeight;
    }

    public BannerInnerListener getListener() {
        return mListener;
    }
}
