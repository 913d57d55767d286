package com.syteno.android.JSInterface;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.syteno.android.core.InAppBrowser;

/**
 * What tag script code asks of the system: opening a click URL.
 */
public class SystemAPI {
    public Context mContext;

    public SystemAPI(Context context) {
        this.mContext = context;
    }

    @JavascriptInterface
    public void openURL(String url) {
        InAppBrowser.OpenBrowserWithURL(mContext, url, null);
    }
}
