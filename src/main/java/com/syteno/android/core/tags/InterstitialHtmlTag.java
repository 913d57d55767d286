/*
 * An HTML ad hosted by an Activity. It exposes itself to page script as "apptv", stores basic,
 * interstitial-size and GDPR parameters in ATVStorage, and keeps the ad response text and
 * close-button choice for getAd. Closing through closeTagAd or onClose finishes the hosting
 * Activity on the main thread. callTagFunc runs controller calls as page script, and
 * notifyBackPressToJS passes back presses to the page.
 */
package com.syteno.android.core.tags;

import android.app.Activity;

import com.syteno.android.JSInterface.TagToAdAPI;
import com.syteno.android.core.ATVStorage;
import com.syteno.android.core.DLog;
import com.syteno.android.core.javascriptengine.ControllerEngine;
import com.syteno.android.core.utils.AppTvRunnable;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialHtmlTag extends BaseTag {

    public Activity activity;

    public InterstitialHtmlTag(final Activity context, String root, String guid, String invh, String adUnit, int adPosition, String jsonresp, final int width, final int height, boolean closeButton, HashMap<String, String> h5Callbacks,
                               OnTagReadyCallback cb)
            throws Exception {
        super(context, width, height, root, guid, invh, adUnit, adPosition, cb);
        this.activity = context;
        this.jsonResp = jsonresp;

        // closeOption's initializer runs before this body, so this assignment sets the value that
        // getAd reports.
        this.closeOption = closeButton;

        addJavascriptInterface(new TagToAdAPI(this), "apptv");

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
        // Posted to the main handler, so finish() runs on the UI thread whichever thread calls
        // onClose.
        mainHandler.post(new AppTvRunnable(this.context, mAdUnitId) {

            @Override
            public void appTvRun() {
                InterstitialHtmlTag.this.activity.finish();
            }
        });
    }

    @Override
    public void onClick(String url) {

    }

    public void closeTagAd() {
        onClose();
    }

    @Override
    public String getAdType() {
        return "Interstitial";
    }

    public void load() {

    }

    public void callTagFunc(final String name, final String args, final String cb_id) {
        // Forms "name(args)" with args inserted verbatim: "close" with "" gives "close()". On the
        // main thread the script runs at once; otherwise it is posted there. The controller gets
        // "ok" right after the script starts.
        final String cbStr = String.format(Locale.ENGLISH, "%s(%s)", name, args);
        if (Thread.currentThread() == mainHandler.getLooper().getThread()) {
            evaluateJavascript(cbStr, null);
            if (cb_id != null) {
                DLog.v("ApptvSDK", "dbg: ### <== InterstitialHtmlTag calls callCallback for " + name + " ###");
                ControllerEngine.getInstance().callControllerCallback(cb_id, null, "ok");
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(cbStr, null);
                    if (cb_id != null) {
                        DLog.v("ApptvSDK", "dbg: ### <== InterstitialHtmlTag calls callCallback for " + name + " ###");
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
            jAd.put("width", adWidth);
            jAd.put("height", adHeight);
            // If jsonResp is not valid JSON, the exception is only logged, leaving width and
            // height but no json or closeButton entry.
            jAd.put("json", new JSONObject(this.jsonResp));
            jAd.put("closeButton", this.closeOption);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jAd;
    }

    public void notifyBackPressToJS() {
        // Delivers the back press to the page by running window.OnBack through a javascript: URL.
        this.loadUrl("javascript:window.OnBack();");
    }

    public boolean closeOption = false;
    public String jsonResp;

}
