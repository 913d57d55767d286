/*
 * A banner that plays video ads in the BaseTag WebView. It holds a VAST array string, which getAd
 * hands to the page as a muted, non-fullscreen ad, and it exposes itself to page script as
 * "apptv". Controller calls reach the page through callTagFunc on the main thread. onPauseVideo
 * and onResumeVideo pair the WebView's own pause and resume with the page's optional window.pause
 * and window.resume hooks.
 */
package com.syteno.android.core.tags;

import android.content.Context;

import com.syteno.android.JSInterface.TagToAdAPI;
import com.syteno.android.core.ATVStorage;
import com.syteno.android.core.DLog;
import com.syteno.android.core.javascriptengine.ControllerEngine;
import com.syteno.android.core.utils.AppTvRunnable;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerVideoTag extends BaseTag {

    public String mAdapterName = "core";

    public Context mCtx;

    public BannerVideoTag(final Context context, String html, final int width, final int height, final String vastArray, String guid, String invh, String adUnit, int adPosition,
                          OnTagReadyCallback cb)
            throws Exception {
        super(context, width, height, html, guid, invh, adUnit, adPosition, cb);
        this.mCtx = context;
        this.vastArray = vastArray;
        addJavascriptInterface(new TagToAdAPI(this), "apptv");

        // Stores basic, interstitial-size and GDPR parameters in ATVStorage, using the width and
        // height as passed, with no snapping to a supported size.
        ATVStorage.sharedInstance(this.context).setBasicParams(this.context);
        ATVStorage.sharedInstance(this.context).setInterstitialParams(width, height, this.mInvh);
        ATVStorage.sharedInstance(this.context).setGDPRParams(this.context);

    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFail(String code) {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onClick(String url) {

    }

    public void closeTagAd() {
        destroy();
    }

    @Override
    public String getAdType() {
        return "Banner";
    }

    public void load() {

    }

    public void callTagFunc(final String name, final String args, final String cb_id) {
        // Forms "name(args)" verbatim: "play" with "" gives "play()". The script runs on the main
        // thread, directly if already there, and the controller gets "ok" as soon as the script
        // has started.
        final String cbStr = String.format(Locale.ENGLISH, "%s(%s)", name, args);
        DLog.v("ApptvSDK", "dbg: ### ==> BannerVideoTag calls " + cbStr);
        if (Thread.currentThread() == mainHandler.getLooper().getThread()) {
            evaluateJavascript(cbStr, null);
            if (cb_id != null) {
                DLog.v("ApptvSDK", "dbg: ### <== BannerVideoTag calls callCallback for " + name + " ###");
                ControllerEngine.getInstance().callControllerCallback(cb_id, null, "ok");
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(cbStr, null);
                    if (cb_id != null) {
                        DLog.v("ApptvSDK", "dbg: ### <== BannerVideoTag calls callCallback for " + name + " ###");
                        ControllerEngine.getInstance().callControllerCallback(cb_id, null, "ok");
                    }
                }
            });
        }
    }

    @Override
    public JSONObject getAd() {
        JSONObject jAd = new JSONObject();
        try {
            // The VAST text is parsed first, so if parsing fails the returned object is empty and
            // lacks even the muted and fullscreen flags.
            jAd.put("vastArray", new JSONArray(this.vastArray));
            jAd.put("muted", true);
            jAd.put("fullscreen", false);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jAd;
    }

    public void onPauseVideo() {
        // Pauses the WebView at once, then posts the page-level pause. The guard skips the call on
        // pages that define no window.pause.
        onPause();
        final BannerVideoTag self = this;
        mainHandler.post(new AppTvRunnable(this.mCtx, mAdUnitId) {
            @Override
            public void appTvRun() {
                self.loadUrl("javascript:if(window.pause) window.pause();");
            }
        });

    }

    public void onResumeVideo() {
        final BannerVideoTag self = this;
        mainHandler.post(new AppTvRunnable(this.mCtx, mAdUnitId) {
            @Override
            public void appTvRun() {
                self.loadUrl("javascript:if(window.resume) window.resume();");
                self.onResume();
            }
        });
    }

    public String vastArray;
}
