/*
 * Walks a host app through the SDK end to end against a local stub ad server, printing each step.
 * It sets a GDPR consent string, initialises the SDK, then loads and shows an HTML and a video
 * interstitial. Next it loads, shows, clicks and reloads a native ad, including the in-app
 * browser, then loads and shows a banner and waits until a queued report reaches the server. Each
 * ad follows the same order: wait for the SDK to evaluate its load call in the controller WebView,
 * fetch an ad as the controller script would, hand it back through the same interface, then wait
 * for the listener event that `events` records.
 */
package com.syteno.android.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syteno.android.AppTvSDK;
import com.syteno.android.Ads.BannerInner;
import com.syteno.android.Ads.InterstitialActivity;
import com.syteno.android.Ads.InterstitialInner;
import com.syteno.android.Ads.NativeInner;
import com.syteno.android.JSInterface.ListenerAPI;
import com.syteno.android.JSInterface.NetworkingAPI;
import com.syteno.android.JSInterface.StorageAPI;
import com.syteno.android.core.Constants;
import com.syteno.android.core.InAppBrowser;
import com.syteno.android.core.gdpr.GDPRConsentString;
import com.syteno.android.core.gdpr.GDPRParams;
import com.syteno.android.core.javascriptengine.ControllerEngine;
import com.syteno.android.core.logging.ReportsQueueManager;
import com.syteno.android.core.tags.BaseTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.AdServer;
import testutil.Sdk;
import testutil.Wait;

/**
 * The host app's part, against the stand-in ad server of stubs/ (README: run the SDK example).
 * Robolectric's WebView runs no script: where the controller script from the server would call
 * into the SDK, this calls the same @JavascriptInterface methods with what that script passes.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    /**
     * Filled by the listener classes and polled by waitForEvent; it is cleared between phases so
     * an old event cannot satisfy a new wait.
     */
    final List<String> events = new ArrayList<>();
    Activity host;
    /**
     * Shadow of the controller WebView; it is set after init and used to reach the registered
     * JavaScript interfaces and the last script evaluated.
     */
    ShadowWebView controller;

    void print(String step, Object what) {
        System.out.println("[example] " + step + ": " + what);
    }

    /** What the controller's fetchAd does: ask the ad server, then read the kept response. */
    String fetchAd(String type, String cbId) throws Exception {
        // The ad server URL is the one the SDK keeps in its storage under "ssp_url", and the ad
        // type is added as the query.
        NetworkingAPI net = (NetworkingAPI) controller.getJavascriptInterface("ATVNetworking");
        String ssp = ((StorageAPI) controller.getJavascriptInterface("ATVStorage")).readString("ssp_url");
        net.requestJSON(ssp + "?type=" + type, "GET", cbId, "{}");
        // The request is done once the SDK calls the controller's ATVCallback with this id, a null
        // error and "ok"; only then can the response be read.
        Wait.until(() -> ("ATVCallback(\"" + cbId + "\",null,\"ok\")").equals(controller.getLastEvaluatedJavascript()));
        return net.getResponse(cbId);
    }

    /** What the WebView does once the tag's page has loaded. */
    static void pageLoaded(BaseTag tag) {
        // Nothing calls onPageFinished by itself here, so it is fired by hand and the main looper
        // is run to carry out what the SDK posts in reply.
        shadowOf(tag).getWebViewClient().onPageFinished(tag, "about:blank");
        ShadowLooper.idleMainLooper();
    }

    static boolean showsImage(ImageView view) {
        // Stricter than a non-null drawable: the image must be an actual bitmap, as checked after
        // the reload.
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
    }

    void waitForEvent(String event) throws Exception {
        Wait.until(() -> events.contains(event));
    }

    @Test
    public void run() throws Exception {
        // The server runs on port 8089 serving stubs/data/ad and is stopped in the finally block
        // whatever happens.
        AdServer server = new AdServer(8089, Paths.get("stubs", "data", "ad"));
        try {
            // Clears singletons left by earlier tests so init starts fresh.
            Sdk.reset();
            host = Robolectric.buildActivity(Activity.class).setup().get();

            // GDPR: the consent tool's string, giving consent to vendor 3 of 10.
            GDPRConsentString consent = new GDPRConsentString(new byte[24]);
            // The same bits as the consent rules test in 24 bytes, stored URL-safe Base64 without
            // line wraps. Read back through the preferences, vendor 3 should print true and vendor
            // 4 false.
            consent.setInt(156, 16, 10);
            consent.setBit(172 + 3);
            PreferenceManager.getDefaultSharedPreferences(host).edit()
                    .putString(GDPRParams.CONSENT_STRING, Base64.encodeToString(consent.mBytes, Base64.URL_SAFE | Base64.NO_WRAP))
                    .apply();
            GDPRConsentString read = new GDPRConsentString(host);
            print("GDPR consent for vendor 3 / 4", read.weHaveConsent(3) + " / " + read.weHaveConsent(4));

            // 1. Initialise the SDK against the local server.
            AppTvSDK.init(host, "example-sec", error -> events.add("init:" + error));
            waitForEvent("init:null");
            controller = shadowOf(ControllerEngine.getInstance().mWebView);
            print("init", "controller script loaded from " + controller.getLastLoadDataWithBaseURL().baseUrl);
            ListenerAPI listenerApi = (ListenerAPI) controller.getJavascriptInterface("ATVListener");
            ControllerEngine engine = (ControllerEngine) controller.getJavascriptInterface("ATVEngine");
            StorageAPI storage = (StorageAPI) controller.getJavascriptInterface("ATVStorage");

            // 2. Interstitials: an HTML one, then a video one.
            for (String type : new String[]{"html", "video"}) {
                // Each type uses its own placement id, "inter-html" or "inter-video".
                InterstitialInner inter = new InterstitialInner(host, "example-invh", "inter-" + type,
                        Constants.AD_POSITION_INTERSTITIAL, new InterstitialListener());
                inter.load();
                // Loading is asynchronous; it is underway once the SDK has asked the controller
                // with this ad's guid.
                Wait.until(() -> String.valueOf(controller.getLastEvaluatedJavascript()).startsWith("InterstitialLoad(\"" + inter.getGuid()));
                print(type + " interstitial asks the controller", controller.getLastEvaluatedJavascript());
                String response = fetchAd(type, "cb-" + type);
                listenerApi.interstitialLoaded(inter.getGuid(), response);
                waitForEvent("interstitialLoaded");
                inter.show();
                // Plays the controller's part: the tag page is the stored player.html for video
                // and tag.html otherwise, together with the ad response.
                engine.interstitialSetTagHTML(inter.getGuid(), type,
                        storage.readString(type.equals("video") ? "player.html" : "tag.html"), response, "show-" + type);
                // Show starts an InterstitialActivity; its intent is polled for, then the activity
                // is built from it.
                Intent intent = Wait.next(() -> shadowOf(host).getNextStartedActivity());
                InterstitialActivity activity = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
                // Only one of the two tags is set, depending on the ad type.
                BaseTag tag = activity.interstitialHtmlTag != null ? activity.interstitialHtmlTag : activity.interstitialVideoTag;
                pageLoaded(tag);
                ShadowLooper.idleMainLooper();
                print(type + " interstitial tag ready, controller told", controller.getLastEvaluatedJavascript());
                print(type + " interstitial ad given to its tag", tag.getAd());
                listenerApi.interstitialShown(inter.getGuid());
                waitForEvent("interstitialShown");
                // Cleared so the next type waits for its own loaded and shown events.
                events.clear();
            }

            // 3. A native ad in the app's own layout, then a click on it.
            LinearLayout layout = new LinearLayout(host);
            TextView title = new TextView(host), body = new TextView(host), cta = new TextView(host);
            ImageView icon = new ImageView(host), main = new ImageView(host);
            // These ids tie each view to the binder fields set below.
            title.setId(1);
            body.setId(2);
            cta.setId(3);
            icon.setId(4);
            main.setId(5);
            layout.addView(title);
            layout.addView(body);
            layout.addView(cta);
            layout.addView(icon);
            layout.addView(main);
            host.setContentView(layout);
            AppTvSDK.ATVNativeAdViewBinder binder = new AppTvSDK.ATVNativeAdViewBinder(layout);
            binder.titleId = 1;
            binder.bodyTextId = 2;
            binder.callToActionId = 3;
            binder.iconImageId = 4;
            binder.mainImageId = 5;
            NativeInner nativeAd = new NativeInner(host, "example-invh", "native-1", binder);
            nativeAd.setListener(new NativeListener());
            nativeAd.load();
            Wait.until(() -> String.valueOf(controller.getLastEvaluatedJavascript()).startsWith("NativeLoad("));
            print("native asks the controller", controller.getLastEvaluatedJavascript());
            listenerApi.nativeReady(nativeAd.getGuid(), fetchAd("native", "cb-native"));
            waitForEvent("nativeLoaded");
            nativeAd.show();
            // Images load asynchronously, so the wait is for both drawables.
            Wait.until(() -> icon.getDrawable() != null && main.getDrawable() != null);
            print("native shown", title.getText() + " | " + body.getText() + " | " + cta.getText() + " | images loaded");
            // A click on the layout tells the controller and starts the in-app browser with the
            // landing URL in the "url" extra.
            layout.performClick();
            ShadowLooper.idleMainLooper();
            print("native click tells the controller", controller.getLastEvaluatedJavascript());
            Intent browser = shadowOf(host).getNextStartedActivity();
            print("native click opens", browser.getComponent().getShortClassName() + " " + browser.getStringExtra("url"));
            InAppBrowser inAppBrowser = Robolectric.buildActivity(InAppBrowser.class, browser).setup().get();
            // Gives the browser a second of looper time to load its first page.
            shadowOf(host.getMainLooper()).idleFor(Duration.ofSeconds(1));
            print("in-app browser loads", shadowOf(inAppBrowser.mWebView).getLastLoadedUrl());
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, inAppBrowser.mWebView.getSettings().getMixedContentMode());
            String next = Constants.SERVER_URL + "ads/landing.html?page=2";
            // Simulates a navigation inside the browser, so the page shown is no longer the first
            // one.
            shadowOf(inAppBrowser.mWebView).getWebViewClient().shouldOverrideUrlLoading(inAppBrowser.mWebView, next);
            shadowOf(inAppBrowser.mWebView).getWebViewClient().onPageFinished(inAppBrowser.mWebView, next);
            inAppBrowser.mBtnOpenExternal.performClick();
            Intent external = shadowOf(inAppBrowser).getNextStartedActivity();
            print("browser's open-externally button opens the page shown", external.getData());
            // Opening externally must use the page shown now, not the URL the browser was started
            // with.
            assertEquals(next, external.getDataString());

            // The same native instance loads a second ad and shows it.
            events.clear();
            nativeAd.load();
            Wait.until(() -> String.valueOf(controller.getLastEvaluatedJavascript()).startsWith("NativeLoad("));
            listenerApi.nativeReady(nativeAd.getGuid(), fetchAd("native", "cb-native2"));
            waitForEvent("nativeLoaded");
            nativeAd.show();
            ShadowLooper.idleMainLooper();
            Wait.until(() -> showsImage(icon) && showsImage(main));
            // After a reload each tracker list holds one entry, so trackers of the earlier ad were
            // not kept.
            assertEquals(1, nativeAd.getTrackerList().size());
            assertEquals(1, nativeAd.getClickTrackerList().size());
            print("native reloaded and shown again", "images loaded, trackers of the new ad only");

            // 4. A banner in the app's layout.
            BannerInner banner = new BannerInner(host, "example-invh", "banner-1", 320, 50, new BannerListener());
            layout.addView(banner);
            banner.load();
            Wait.until(() -> String.valueOf(controller.getLastEvaluatedJavascript()).startsWith("BannerLoad("));
            print("banner asks the controller", controller.getLastEvaluatedJavascript());
            engine.bannerSetTagHTML(banner.getGuid(), "html", storage.readString("tag.html"), fetchAd("html", "cb-banner"), "show-banner");
            ShadowLooper.idleMainLooper();
            // The banner's first child is its tag view, whose page is finished by hand as above.
            pageLoaded((BaseTag) banner.getChildAt(0));
            ShadowLooper.idleMainLooper();
            print("banner tag ready, controller told", controller.getLastEvaluatedJavascript());
            listenerApi.bannerLoaded(banner.getGuid());
            listenerApi.bannerShown(banner.getGuid());
            waitForEvent("bannerShown");

            // 5. A report, queued in SQLite and sent gzipped at the next sync (an hour on).
            ReportsQueueManager.getInstance(host).addWarningLog("Example warning", "Example", "banner-1");
            // Each check moves the main looper clock on ten minutes, so the hourly sync comes
            // within a few turns.
            Wait.until(() -> {
                shadowOf(host.getMainLooper()).idleFor(Duration.ofMinutes(10));
                return !server.logs.isEmpty();
            });
            print("server received the report", server.logs.get(0));
        } finally {
            server.stop();
        }
    }

    /**
     * Failure callbacks carry the error text in the event name, so a wait for a success event
     * never matches them.
     */
    class InterstitialListener implements InterstitialInner.InterstitialInnerListener {
        public void onInterstitialLoaded(InterstitialInner ad) { event("interstitialLoaded"); }
        public void onInterstitialLoadFailed(InterstitialInner ad, String error) { event("interstitialFailed " + error); }
        public void onInterstitialShown(InterstitialInner ad) { event("interstitialShown"); }
        public void onInterstitialClicked(InterstitialInner ad, String clickUrl) { event("interstitialClicked"); }
        public void onInterstitialClosed(InterstitialInner ad) { event("interstitialClosed"); }
        public void onInterstitialFinished(InterstitialInner ad) { event("interstitialFinished"); }
        public void onInterstitialNoAd(InterstitialInner ad) { event("interstitialNoAd"); }
    }

    class NativeListener implements NativeInner.NativeInnerListener {
        public void onNativeLoaded(NativeInner ad) { event("nativeLoaded"); }
        public void onNativeNoAd(NativeInner ad) { event("nativeNoAd"); }
        public void onNativeClicked(NativeInner ad) { event("nativeClicked"); }
        public void onNativeLoadFailed(NativeInner ad, String error) { event("nativeFailed " + error); }
        public void onNativeShown(NativeInner ad) { event("nativeShown"); }
    }

    class BannerListener implements BannerInner.BannerInnerListener {
        public void onBannerLoaded(BannerInner ad) { event("bannerLoaded"); }
        public void onBannerLoadFailed(BannerInner ad, String error) { event("bannerFailed " + error); }
        public void onBannerNoAd(BannerInner ad) { event("bannerNoAd"); }
        public void onBannerShown(BannerInner ad) { event("bannerShown"); }
        public void onBannerClicked(BannerInner ad, String url) { event("bannerClicked"); }
        public void onBannerClosed(BannerInner ad) { event("bannerClosed"); }
        public void onBannerFinished(BannerInner ad) { event("bannerFinished"); }
    }

    /**
     * Every listener callback goes through here, both recording the event and printing it.
     */
    void event(String event) {
        events.add(event);
        print("listener", event);
    }
}
