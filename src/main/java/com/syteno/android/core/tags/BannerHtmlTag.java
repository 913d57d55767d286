/*
 * A banner ad that shows caller-supplied HTML in the WebView that BaseTag sets up. It exposes
 * itself to page script as "apptv" and stores its snapped banner size, plus basic and GDPR
 * parameters, in ATVStorage. Controller requests reach the page through callTagFunc, which runs
 * the script on the main thread and then confirms to the controller. getAd describes the ad as
 * JSON built from the ad size and the jsonResp text.
 */
package com.syteno.android.core.tags;

import android.content.Context;
import android.graphics.Point;

import com.syteno.android.JSInterface.TagToAdAPI;
import com.syteno.android.core.ATVStorage;
import com.syteno.android.core.AppTvSettings;
import com.syteno.android.core.DLog;
import com.syteno.android.core.javascriptengine.ControllerEngine;
import com.syteno.android.core.utils.SizeUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerHtmlTag extends BaseTag {

    public String mAdapterName = "core";

    public BannerHtmlTag(Context context, String root, final int width, final int height,
                         final String html, String guid, String invh, String adUnit, int adPosition,
                         OnTagReadyCallback cb)
            throws Exception {
        super(context, width, height, html, guid, invh, adUnit, adPosition, cb);


        AppTvSettings.getInstance(this.context);

        addJavascriptInterface(new TagToAdAPI(this), "apptv");

        this.mHtml = html;
        // setDefaultParams
        setDefaultParams();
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

    public void callTagFunc(final String name, final String args, final String cb_id) {
        // Builds a call expression: name "show" with args "1, 2" gives "show(1, 2)". Args are
        // inserted verbatim, so they must already be valid JavaScript.
        final String cbStr = String.format(Locale.ENGLISH, "%s(%s)", name, args);
        // Runs the script at once when already on the main looper's thread, and otherwise posts it
        // there. The controller callback gets "ok" right after the script starts, without waiting
        // for its result.
        if (Thread.currentThread() == mainHandler.getLooper().getThread()) {
            evaluateJavascript(cbStr, null);
            if (cb_id != null) {
                ControllerEngine.getInstance().callControllerCallback(cb_id, null, "ok");
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(cbStr, null);
                    if (cb_id != null) {
                        DLog.v("ApptvSDK", "dbg: ### <== BannerHtmlTag calls callCallback for " + name + " ###");
                        ControllerEngine.getInstance().callControllerCallback(cb_id, null, "ok");
                    }
                }
            });
        }

    }

    @Override
    public JSONObject getAd() {

        JSONObject jAd = new JSONObject();
        // If jsonResp is not valid JSON, the exception is only logged, so the returned object
        // keeps width and height but has no json or closeButton entry.
        try {
            jAd.put("width", adWidth);
            jAd.put("height", adHeight);
            jAd.put("json", new JSONObject(this.jsonResp));
            jAd.put("closeButton", false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jAd;
    }

    public void setDefaultParams() {

        Point defSize = new Point(adWidth, adHeight);
        // Snaps the requested size to the nearest supported fit before storing it as the banner
        // size.
        Point defPointSize = SizeUtils.getNearestFitSupported(defSize, false);
        ATVStorage.sharedInstance(this.context).setBasicParams(this.context);
        ATVStorage.sharedInstance(this.context).setBannerParams(defPointSize.x, defPointSize.y, this.mInvh);
        ATVStorage.sharedInstance(this.context).setGDPRParams(this.context);

    }

    public String jsonResp;

}
