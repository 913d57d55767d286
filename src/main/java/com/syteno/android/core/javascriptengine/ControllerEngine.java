/*
 * Singleton over a hidden WebView, provided by JavascriptEngine, that runs the controller script.
 * loadController must run first: it creates the WebView, exposes the SDK bridge objects and this
 * object as ATVEngine, then loads the script. Outbound call...() methods build a call text such as
 * BannerLoad("guid",{...}) and evaluate it; each load method fails through the ad's listener if
 * the WebView is still null. Inbound @JavascriptInterface methods arrive on a bridge thread, look
 * the ad up by GUID in the static concurrent maps, and either act on it or answer the controller's
 * cbId with an error.
 */
package com.syteno.android.core.javascriptengine;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.syteno.android.Ads.BannerInner;
import com.syteno.android.Ads.InterstitialActivity;
import com.syteno.android.Ads.InterstitialInner;
import com.syteno.android.Ads.NativeInner;
import com.syteno.android.JSInterface.ListenerAPI;
import com.syteno.android.JSInterface.LocalStorageAPI;
import com.syteno.android.JSInterface.NetworkingAPI;
import com.syteno.android.JSInterface.StorageAPI;
import com.syteno.android.core.ATVConfiguration;
import com.syteno.android.core.Constants;
import com.syteno.android.core.DLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the controller script, which decides every ad. Ads ask it by calling its functions with
 * their GUID; it answers through ListenerAPI and hands them their tag through the ATVEngine
 * methods below. The maps find an ad by GUID.
 */
public class ControllerEngine extends JavascriptEngine {
    public static ControllerEngine instance;
    /**
     * A single permit with fair ordering gives waiting threads the lock in arrival order.
     */
    public static Semaphore sdkMutex = new Semaphore(1, true);

    /**
     * These maps are written from the UI thread and read from the JavaScript bridge thread, so
     * they must be concurrent.
     */
    public static final Map<String, InterstitialInner> interstitials = new ConcurrentHashMap<>();
    public static final Map<String, BannerInner> banners = new ConcurrentHashMap<>();
    public static final Map<String, NativeInner> natives = new ConcurrentHashMap<>();
    /**
     * Unlike the ad maps, activities have an explicit remove below.
     */
    public static final Map<String, InterstitialActivity> interstitialActivities = new ConcurrentHashMap<>();

    public static synchronized ControllerEngine getInstance() {
        if (instance == null) {
            instance = new ControllerEngine();
        }
        return instance;
    }

    /**
     * Returns false if interrupted while waiting; no permit is then held.
     */
    public static boolean aquireSdkLock() {
        // An interrupted wait returns false while holding no permit, so the caller must not
        // release in that case.
        try {
            sdkMutex.acquire();
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    public static boolean releaseSdkLock() {
        // Call this only after a successful aquireSdkLock, because a Semaphore release adds a
        // permit even when none was held. The return value is always true.
        sdkMutex.release();
        return true;
    }

    public static void addInterstitialToMap(InterstitialInner ad) {
        // Storing a second ad under the same GUID replaces the first.
        interstitials.put(ad.getGuid(), ad);
    }

    public static InterstitialInner getInterstitialByGUID(String guid) {
        // The null check is needed because ConcurrentHashMap.get(null) throws a
        // NullPointerException.
        return guid == null ? null : interstitials.get(guid);
    }

    public static void addBannerToMap(BannerInner ad) {
        banners.put(ad.getGuid(), ad);
    }

    public static BannerInner getBannerByGUID(String guid) {
        return guid == null ? null : banners.get(guid);
    }

    public static void addNativeToMap(NativeInner ad) {
        natives.put(ad.getGuid(), ad);
    }

    public static NativeInner getNativeByGUID(String guid) {
        return guid == null ? null : natives.get(guid);
    }

    public static void addInterstitialActivityToMap(InterstitialActivity activity) {
        interstitialActivities.put(activity.getGuid(), activity);
    }

    public static void removeInterstitialActivityFromMap(InterstitialActivity activity) {
        interstitialActivities.remove(activity.getGuid());
    }

    public static InterstitialActivity getInterstitialActivityByGUID(String guid) {
        return guid == null ? null : interstitialActivities.get(guid);
    }

    /**
     * Creates the controller WebView once, on the main thread, with the SDK's interfaces, and
     * loads the controller script that the scripts fetch stored.
     */
    public void loadController(Context context) {
        // Later calls return at once, so the script is loaded only once while this WebView exists.
        if (mWebView != null) return;
        // The application context keeps the long-lived WebView from holding an Activity.
        mContext = context.getApplicationContext();
        mWebView = new WebView(mContext);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Each name given here becomes a global object in the script, which the script uses to
        // reach that interface.
        mWebView.addJavascriptInterface(new ListenerAPI(mContext, mMainHandler), "ATVListener");
        mWebView.addJavascriptInterface(new StorageAPI(mContext), "ATVStorage");
        mWebView.addJavascriptInterface(new NetworkingAPI(mContext, this), "ATVNetworking");
        mWebView.addJavascriptInterface(new LocalStorageAPI(), "localStorage");
        // Exposing this object as ATVEngine is what lets the script call the @JavascriptInterface
        // methods below.
        mWebView.addJavascriptInterface(this, "ATVEngine");
        String controller = ATVConfiguration.sharedInstance(mContext).getControllerScript(mContext);
        // The server URL becomes the page origin for the controller script.
        mWebView.loadDataWithBaseURL(Constants.SERVER_URL, controller, "text/html", "UTF-8", null);
        DLog.release("ApptvSDK", "dbg: ### Controller loaded ###");
    }

    public static void callControllerFunc(Context context, String guid, String function) {
        getInstance().call(function, guid);
    }

    public static void callControllerFunc(Context context, String guid, String function, String parameter) {
        // quote turns the text into a JavaScript string literal, so a"b becomes "a\"b".
        getInstance().call(function, guid, JSONObject.quote(parameter));
    }

    /**
     * The parameter goes to the script as the object {name: value}.
     */
    public static void callControllerFunc(Context context, String guid, String function, String name, String value) {
        // With name "x" and value "1", the script receives {"x":"1"}.
        JSONObject param = new JSONObject();
        try {
            param.put(name, value);
        } catch (JSONException ignored) {
        }
        getInstance().call(function, guid, param.toString());
    }

    public void callInterstitialLoad(Context context, InterstitialInner ad, InterstitialInner.InterstitialInnerListener listener) {
        // Failing here reports synchronously through the listener that was passed in, without
        // touching the script.
        if (mWebView == null) {
            listener.onInterstitialLoadFailed(ad, "Controller not loaded");
            return;
        }
        // Sent as an object literal like
        // {"invh":...,"adUnitId":...,"adPosition":...,"width":...,"height":...}.
        JSONObject params = new JSONObject();
        try {
            params.put("invh", ad.getInvh());
            params.put("adUnitId", ad.getAdUnitId());
            params.put("adPosition", ad.getAdPosition());
            params.put("width", ad.getAdWidth());
            params.put("height", ad.getAdHeight());
        } catch (JSONException ignored) {
        }
        call("InterstitialLoad", ad.getGuid(), params.toString());
    }

    public void callShowInterstitial(Context context, InterstitialInner ad, String adResponse, InterstitialInner.InterstitialInnerListener listener) {
        if (mWebView == null) {
            listener.onInterstitialLoadFailed(ad, "Controller not loaded");
            return;
        }
        // The ad response goes as a quoted string, not as an object, so the script receives it as
        // text.
        call("InterstitialShow", ad.getGuid(), JSONObject.quote(adResponse));
    }

    public void callNewInterstitialDeallocated(InterstitialInner ad) {
        if (ad.getGuid() == null) return;
        // The map entry is removed before the script is told, so from then on
        // interstitialSetTagHTML answers cbId with "No interstitial" for this GUID.
        interstitials.remove(ad.getGuid());
        call("InterstitialDeallocated", ad.getGuid());
    }

    public void callInterstitialViewAbilityTestPassed(Context context, InterstitialInner ad, String adResponse, InterstitialInner.InterstitialInnerListener listener) {
        call("InterstitialViewAbilityPassed", ad.getGuid());
    }

    public void callNativeLoad(Context context, NativeInner ad, JSONObject params, NativeInner.NativeInnerListener listener) {
        if (mWebView == null) {
            listener.onNativeLoadFailed(ad, "Controller not loaded");
            return;
        }
        // The params object text goes in unquoted, so the script receives an object.
        call("NativeLoad", ad.getGuid(), params.toString());
    }

    public void callNativeClicked(Context context, NativeInner ad, JSONArray clickTrackers) {
        // JSON array text is also a valid JavaScript array literal.
        call("NativeClicked", ad.getGuid(), clickTrackers.toString());
    }

    public void callNativeAdViewAbilityTestPassed(Context context, NativeInner ad, JSONArray impTrackers) {
        call("NativeViewAbilityPassed", ad.getGuid(), impTrackers.toString());
    }

    public void callBannerLoad(Context context, BannerInner ad) {
        if (mWebView == null) {
            // Unlike the interstitial and native loads, the failure goes to the banner's own
            // listener and is reported synchronously.
            ad.getListener().onBannerLoadFailed(ad, "Controller not loaded");
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("invh", ad.getInvh());
            params.put("adUnitId", ad.getAdUnitId());
            params.put("width", ad.getAdWidth());
            params.put("height", ad.getAdHeight());
        } catch (JSONException ignored) {
        }
        // Unlike the interstitial load, no adPosition is sent for a banner.
        call("BannerLoad", ad.getGuid(), params.toString());
    }

    public void callBannerViewAbilityTestPassed(Context context, BannerInner ad) {
        call("BannerViewAbilityPassed", ad.getGuid());
    }

    /**
     * Runs function(guid, args...) in the controller; each arg is JavaScript text.
     */
    private void call(String function, String guid, String... args) {
        // Only the GUID is quoted here; callers must pass every other argument as ready JavaScript
        // text. For example call("BannerLoad", "g1", "{}") evaluates BannerLoad("g1",{}).
        StringBuilder sb = new StringBuilder(function).append('(').append(JSONObject.quote(guid));
        for (String arg : args) {
            sb.append(',').append(arg);
        }
        evaluateJS(sb.append(')').toString());
    }

    // ----------------------------- called by the controller script -----------------------------

    /**
     * Hands an interstitial the tag to show; it opens InterstitialActivity.
     */
    @JavascriptInterface
    public void interstitialSetTagHTML(String guid, String tag, String html, String adResponse, String cbId) {
        // Runs on the bridge thread; setTagHTML on the ad is responsible for getting to the UI
        // thread.
        InterstitialInner ad = getInterstitialByGUID(guid);
        if (ad == null) {
            // An unknown GUID is answered on cbId with an error that names the GUID.
            callControllerCallback(cbId, "No interstitial " + guid, null);
        } else {
            ad.setTagHTML(tag, html, adResponse, cbId);
        }
    }

    @JavascriptInterface
    public void interstitialCallTagFunc(String guid, final String function, final String cbId, final String param) {
        // When no activity is registered for the GUID, nothing is done.
        final InterstitialActivity activity = getInterstitialActivityByGUID(guid);
        if (activity != null) {
            // The activity's views are touched, so the work is posted to the main thread.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    activity.callTagFunc(function, cbId, param);
                }
            });
        }
    }

    @JavascriptInterface
    public void interstitialCloseTagAd(String guid) {
        // The close is posted to the main thread for the same reason, and skipped when no activity
        // is found.
        final InterstitialActivity activity = getInterstitialActivityByGUID(guid);
        if (activity != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    activity.closeTagAd();
                }
            });
        }
    }

    /**
     * Hands a banner the tag to show in its own view.
     */
    @JavascriptInterface
    public void bannerSetTagHTML(String guid, String tag, String html, String adResponse, String cbId) {
        // No main-thread post is needed here, because BannerInner.setTagHTML posts its own work.
        BannerInner ad = getBannerByGUID(guid);
        if (ad == null) {
            callControllerCallback(cbId, "No banner " + guid, null);
        } else {
            ad.setTagHTML(tag, html, adResponse, cbId);
        }
    }
}
