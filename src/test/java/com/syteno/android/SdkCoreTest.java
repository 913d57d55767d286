/*
 * Robolectric tests of the ad SDK core: init without a reachable server, ads made before init,
 * controller events routed by ad GUID, tag calls renamed for the tag's ad type, the controller
 * running functions inside a shown interstitial, and native responses checked for assets. setUp
 * calls Sdk.reset and builds a fresh host activity, and each test records listener callbacks as
 * text in events so their order can be compared. Work posted to the main looper runs only when a
 * test idles it, which several assertions rely on.
 */
package com.syteno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.syteno.android.Ads.InterstitialActivity;
import com.syteno.android.Ads.InterstitialInner;
import com.syteno.android.Ads.NativeInner;
import com.syteno.android.JSInterface.ListenerAPI;
import com.syteno.android.JSInterface.TagToControllerAPI;
import com.syteno.android.core.javascriptengine.ControllerEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testutil.Sdk;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {
    Activity host;
    /**
     * Holds callbacks in arrival order; JUnit builds a new instance for each test, so every test
     * starts with an empty list.
     */
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Sdk.reset();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The failure entry writes "null" for a null ad, which loadFailsWhenTheServerIsDown expects as
     * "failed null no config".
     */
    InterstitialInner.InterstitialInnerListener listener() {
        return new InterstitialInner.InterstitialInnerListener() {
            public void onInterstitialLoaded(InterstitialInner ad) { events.add("loaded " + ad.getAdUnitId()); }
            public void onInterstitialLoadFailed(InterstitialInner ad, String error) { events.add("failed " + (ad == null ? null : ad.getAdUnitId()) + " " + error); }
            public void onInterstitialShown(InterstitialInner ad) { events.add("shown"); }
            public void onInterstitialClicked(InterstitialInner ad, String clickUrl) { events.add("clicked " + clickUrl); }
            public void onInterstitialClosed(InterstitialInner ad) { events.add("closed"); }
            public void onInterstitialFinished(InterstitialInner ad) { events.add("finished"); }
            public void onInterstitialNoAd(InterstitialInner ad) { events.add("noAd"); }
        };
    }

    /** No server answers on the configured address: the load error reaches the ad's listener. */
    @Test
    public void loadFailsWhenTheServerIsDown() throws Exception {
        String[] initError = {null};
        // String.valueOf turns even a null error into "null", so any callback ends the wait.
        AppTvSDK.init(host, "sec", error -> initError[0] = String.valueOf(error));
        Wait.until(() -> initError[0] != null);
        assertEquals("no config", initError[0]);

        // The ad is created after init failed; its failure comes with a null ad and the same "no
        // config" text.
        new InterstitialInner(host, "invh", "unit", 7, listener()).load();
        Wait.until(() -> !events.isEmpty());
        assertEquals("failed null no config", events.get(0));
    }

    @Test
    public void adsNeedAnInitializedSdk() {
        // Without init the ad gets no GUID, is not added to ControllerEngine.interstitials and
        // keeps no listener.
        InterstitialInner ad = new InterstitialInner(host, "invh", "unit", 7, listener());
        assertNull(ad.getGuid());
        assertEquals(0, ControllerEngine.interstitials.size());
        assertNull(ad.getListener());
    }

    @Test
    public void controllerEventsReachTheAdWithThatGuid() {
        // Setting mSecId directly lets the ad get a GUID without init and its network call.
        AppTvSDK.getInstance().mSecId = "sec";
        InterstitialInner ad = new InterstitialInner(host, "invh", "unit", 7, listener());
        ListenerAPI api = new ListenerAPI(host, new Handler(Looper.getMainLooper()));
        api.interstitialLoaded(ad.getGuid(), "{\"ad\":1}");
        api.interstitialClicked(ad.getGuid(), "http://127.0.0.1/landing");
        api.interstitialFailed("unknown-guid", "lost");
        api.interstitialNoAd(ad.getGuid(), "none");
        // Nothing has arrived yet: the events reach the listener only once the main looper is
        // idled.
        assertEquals(0, events.size());
        shadowOf(Looper.getMainLooper()).idle();
        // The unknown-guid failure reaches no listener, so three events remain, in call order.
        assertEquals(List.of("loaded unit", "clicked http://127.0.0.1/landing", "noAd"), events);

        // show() only follows a response from the controller.
        InterstitialInner fresh = new InterstitialInner(host, "invh", "unit2", 7, listener());
        // fresh has had no controller response, so show fails through its own listener as the
        // fourth event.
        fresh.show();
        assertEquals("failed unit2 please call show() only after onInterstitialLoaded", events.get(3));
    }

    @Test
    public void tagCallsReachTheControllerAsTheTagsAdType() {
        ControllerEngine.getInstance().loadController(host);
        WebView controller = ControllerEngine.getInstance().mWebView;
        // The tag is bound to GUID g1 and the Interstitial ad type.
        TagToControllerAPI api = new TagToControllerAPI(host, "g1", "Interstitial");
        // The Banner prefix becomes Interstitial and g1 is passed as the first argument, giving
        // InterstitialClosed("g1").
        api.callFunc("ATVController", "BannerClosed");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("InterstitialClosed(\"g1\")", shadowOf(controller).getLastEvaluatedJavascript());
        // Arguments are quoted as JSON strings, so the embedded quote arrives escaped as a\"b.
        api.callFunc("ATVController", "BannerListener.Clicked", "a\"b");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("InterstitialListener.Clicked(\"g1\",\"a\\\"b\")", shadowOf(controller).getLastEvaluatedJavascript());
        // A call to an object other than ATVController leaves the last evaluated script unchanged.
        api.callFunc("Other", "Anything", "undefined");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("InterstitialListener.Clicked(\"g1\",\"a\\\"b\")", shadowOf(controller).getLastEvaluatedJavascript());
    }

    /** The controller calls a function in the shown tag and gets its callback answered. */
    @Test
    public void controllerRunsTagFunctionsInTheShownInterstitial() throws Exception {
        AppTvSDK.getInstance().mSecId = "sec";
        ControllerEngine engine = ControllerEngine.getInstance();
        engine.loadController(host);
        InterstitialInner ad = new InterstitialInner(host, "invh", "unit", 7, listener());
        // Setting the tag HTML with the ad JSON starts InterstitialActivity from host; that
        // started intent builds the activity below.
        engine.interstitialSetTagHTML(ad.getGuid(), "html", "<html></html>", "{\"type\":\"html\",\"ad\":\"<b>ad</b>\"}", "cb1");
        InterstitialActivity activity = Robolectric.buildActivity(InterstitialActivity.class,
                Wait.next(() -> shadowOf(host).getNextStartedActivity())).setup().get();
        assertNotNull(activity.interstitialHtmlTag);

        // The argument goes in unquoted, giving seek(42) in the tag, and cb2 is answered in the
        // controller as ATVCallback("cb2",null,"ok"), the null standing for no error.
        engine.interstitialCallTagFunc(ad.getGuid(), "seek", "cb2", "42");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("seek(42)", shadowOf(activity.interstitialHtmlTag).getLastEvaluatedJavascript());
        assertEquals("ATVCallback(\"cb2\",null,\"ok\")", shadowOf(engine.mWebView).getLastEvaluatedJavascript());
    }

    @Test
    public void nativeResponseWithoutMandatoryAssetIsNoAd() {
        AppTvSDK.getInstance().mSecId = "sec";
        AppTvSDK.ATVNativeAdViewBinder binder = new AppTvSDK.ATVNativeAdViewBinder(new android.widget.LinearLayout(host));
        NativeInner ad = new NativeInner(host, "invh", "unit", binder);
        // Both image setters get false, so the assets come down to text: a title alone gives noAd,
        // while a title plus a desc asset loads.
        ad.setNativeAdIconImage(false, 0);
        ad.setNativeAdMainImage(false, 0, 0);
        ad.setListener(new NativeInner.NativeInnerListener() {
            public void onNativeLoaded(NativeInner nativeAd) { events.add("loaded"); }
            public void onNativeNoAd(NativeInner nativeInner) { events.add("noAd"); }
            public void onNativeClicked(NativeInner nativeInner) { events.add("clicked"); }
            public void onNativeLoadFailed(NativeInner nativeInner, String error) { events.add("failed " + error); }
            public void onNativeShown(NativeInner nativeInner) { events.add("shown"); }
        });
        ListenerAPI api = new ListenerAPI(host, new Handler(Looper.getMainLooper()));
        api.nativeReady(ad.getGuid(), "{\"native\":{\"assets\":[{\"type\":\"title\",\"title\":{\"text\":\"T\"}}]}}");
        shadowOf(Looper.getMainLooper()).idle();
        api.nativeReady(ad.getGuid(), "{\"native\":{\"assets\":[{\"type\":\"title\",\"title\":{\"text\":\"T\"}},"
                + "{\"ext\":{\"type\":\"desc\"},\"data\":{\"value\":\"D\"}}]}}");
        shadowOf(Looper.getMainLooper()).idle();
        // A response with an error field fails with that text instead of giving noAd.
        api.nativeReady(ad.getGuid(), "{\"error\":\"no fill\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // One event per response, in order: missing asset, complete ad, server error.
        assertEquals(List.of("noAd", "loaded", "failed no fill"), events);
    }
}
