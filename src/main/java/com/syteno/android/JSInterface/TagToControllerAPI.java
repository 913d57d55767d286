/*
 * Lets tag JavaScript call functions on the controller through ControllerEngine, on behalf of the
 * controller GUID and ad type fixed at construction. The two-argument callFunc forwards to the
 * three-argument one with a null parameter.
 */
package com.syteno.android.JSInterface;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.syteno.android.core.DLog;
import com.syteno.android.core.javascriptengine.ControllerEngine;

public class TagToControllerAPI {
    public Context context;
    public String mGuid;
    public String mType;

    public TagToControllerAPI(Context context, String contGUID, String type) {
        this.context = context;
        this.mGuid = contGUID;
        this.mType = type;
    }

    @JavascriptInterface
    public void callFunc(String target, String function) {
        callFunc(target, function, null);
    }

    @JavascriptInterface
    public void callFunc(String target, String function, String parameter) {
        // Function names that start with Banner, matched case-sensitively, have that six-letter
        // prefix replaced by mType. For example, with mType interstitial, BannerClosed becomes
        // interstitialClosed.
        if (function.startsWith("Banner")) {
            String substring = function.substring(6);
            function = mType + substring;
        }
        DLog.v("ApptvSDK", "dbg: ### TAG calls callFunc(" + target + ", " + function + ", " + parameter + ") ###");
        // Only the ATVController target, matched in any case, is forwarded; calls to any other
        // target are just logged.
        if (target.equalsIgnoreCase("ATVController")) {
            // A missing parameter, or the text null or undefined in any case, selects the overload
            // without a parameter.
            if (parameter == null || parameter.equalsIgnoreCase("null") || parameter.equalsIgnoreCase("undefined")) {
                ControllerEngine.callControllerFunc(context, mGuid, function);
            } else {
                ControllerEngine.callControllerFunc(context, mGuid, function, parameter);
            }
        }
    }
}
