/*
 * Abstract WebView base for ad tags. The constructor stores the ad's identifiers and dp size and
 * creates a main-looper Handler; init then sizes the view in pixels, configures the WebView,
 * registers the shared JavaScript bridges and loads the HTML. The ready callback fires once, on
 * the first finished page load. Touches set userInteraction, and a navigation (or, up to API 19, a
 * new window) that follows a touch is reported to the controller as a "<adType>Listener.Clicked"
 * call. Subclasses supply the ad type, the JSON ad description and the lifecycle hooks.
 */
package com.syteno.android.core.tags;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.syteno.android.JSInterface.BaseTagAPI;
import com.syteno.android.JSInterface.StorageAPI;
import com.syteno.android.JSInterface.SystemAPI;
import com.syteno.android.JSInterface.TagToControllerAPI;
import com.syteno.android.core.javascriptengine.ControllerEngine;
import com.syteno.android.core.logging.AppTvReport;
import com.syteno.android.core.utils.LayoutUtils;

import org.json.JSONObject;

public abstract class BaseTag extends WebView {

    public String mHtml = null;

    public Context context = null;

    /**
     * Ad size in dp, as given by the caller; init converts it to pixels only for the layout
     * parameters.
     */
    public int adWidth = 0;
    public int adHeight = 0;

    public String mGuid = null;
    public String mInvh = null;
    public int mAdPosition = 0;

    public String mAdUnitId = "";

    /**
     * Handler on the main looper, which subclasses use to move WebView work onto the UI thread.
     */
    public Handler mainHandler;

    public interface OnTagReadyCallback {
        void onTagReady(BaseTag tag);
    }

    public OnTagReadyCallback readyCB = null;

    /**
     * Stays false until the first onPageFinished, which limits the ready callback to a single call
     * even when later pages finish.
     */
    public boolean ready;
    /**
     * Set by any touch and cleared after a click is reported, so only navigations that follow a
     * touch count as clicks.
     */
    public boolean userInteraction = false;

    public abstract void onSuccess();

    public abstract void onFail(String code);

    public abstract void onFinished();

    public abstract void onComplete();

    public abstract void onClose();

    public abstract void onClick(String url);

    public abstract String getAdType();

    public abstract JSONObject getAd();

    public BaseTag(Context context, int width, int height, String root, String guid, String invh, String adUnit, int adPosition, OnTagReadyCallback readyCB)
            throws Exception {
        super(context);
        AppTvReport.register(context);

        ready = false;
        mGuid = guid;
        mHtml = root;
        mInvh = invh;
        mAdUnitId = adUnit;
        mAdPosition = adPosition;

        this.context = context;
        this.adWidth = width;
        this.adHeight = height;

        mainHandler = new Handler(this.context.getMainLooper());
        this.readyCB = readyCB;

        // init runs inside this constructor, before subclass field initializers and constructor
        // bodies, so a subclass's getAdType must not rely on subclass fields.
        init();
    }

    private void setWebViewSettings(final BaseTag self) {
        self.setBackgroundColor(Color.TRANSPARENT);

        self.getSettings().setJavaScriptEnabled(true);
        self.getSettings().setAppCacheEnabled(true);
        self.getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an https page load http resources. The next setting lets media start without a
            // user gesture, so video ads can autoplay.
            self.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            self.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // Multiple-window support is enabled only up to API 19, which matches the onCreateWindow
        // handling below that reports window-opening clicks on those versions.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            self.getSettings().setSupportMultipleWindows(true);
        }
        addJavascriptInterface(new BaseTagAPI(this), "Android");
        addJavascriptInterface(new TagToControllerAPI(this.context, mGuid, getAdType()), "ATVController");
        addJavascriptInterface(new SystemAPI(this.context), "ATVSystem");
        addJavascriptInterface(new StorageAPI(this.context), "ATVStorage");

        self.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!self.ready) {
                    self.ready = true;
                    if (BaseTag.this.readyCB != null) {
                        BaseTag.this.readyCB.onTagReady(self);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true blocks every navigation. Without a preceding touch the navigation
                // is dropped silently; with one it is forwarded to the controller, so an
                // Interstitial reports "InterstitialListener.Clicked" with the url.
                if (self.userInteraction == false) {
                    return true;
                }
                ControllerEngine.callControllerFunc(BaseTag.this.context, BaseTag.this.mGuid,
                        getAdType() + "Listener.Clicked", "url", url);
                self.userInteraction = false;
                return true;
            }
        });

        self.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onCreateWindow(final WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && isDialog == false && isUserGesture == true) {
                    // Offscreen view that only reports the URL the new window would open
                    WebView tempWV = new WebView(BaseTag.this.context);
                    tempWV.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            if (self.userInteraction == true) {
                                ControllerEngine.callControllerFunc(BaseTag.this.context, mGuid,
                                        getAdType() + "Listener.Clicked",
                                        "url", url);
                                self.userInteraction = false;
                            }
                            super.onPageStarted(view, url, favicon);
                        }
                    });
                    // Handing the throwaway WebView back through the transport lets the new
                    // window's first page start, and its url is captured at that point.
                    WebViewTransport transport = (WebViewTransport) resultMsg.obj;
                    transport.setWebView(tempWV);
                    resultMsg.sendToTarget();
                    return true;
                }

                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }

            public boolean onJsAlert(WebView view,
                                     String url,
                                     String message,
                                     JsResult result) {
                // Cancelling and returning true suppresses the alert dialog; confirm and prompt
                // below are declined the same way.
                result.cancel();
                return true;
            }

            public boolean onJsConfirm(WebView view,
                                       String url,
                                       String message,
                                       JsResult result) {
                result.cancel();
                return true;
            }

            public boolean onJsPrompt(WebView view,
                                      String url,
                                      String message,
                                      String defaultValue,
                                      JsPromptResult result) {
                result.cancel();
                return true;
            }
        });

        self.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                self.userInteraction = true;
                // Returning false leaves the touch to the WebView, so the page still receives it.
                return false;
            }
        });
        doLoadHtml(mHtml);
    }

    public void doLoadHtml(String html) {
        mHtml = html;
        // Base64 keeps characters such as '#' and '%' in the markup from being misread by
        // loadData. A null html falls back to a built-in empty page.
        String encoded = Base64.encodeToString(
                (html == null ? "<html><body></body></html" : html).getBytes(), Base64.NO_PADDING);
        loadData(encoded, "text/html", "base64");
    }

    public void init() {
        // These local pixel sizes shadow the dp fields, which keep their original values.
        int adWidth = LayoutUtils.convertDpToPixel(this.adWidth, this.context);
        int adHeight = LayoutUtils.convertDpToPixel(this.adHeight, this.context);

        FrameLayout.LayoutParams relLayParams = new FrameLayout.LayoutParams(adWidth, adHeight);

        this.setLayoutParams(relLayParams);

        setWebViewSettings(this);

    }

}
