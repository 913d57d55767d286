package com.syteno.android.JSInterface;

import android.webkit.JavascriptInterface;

import com.syteno.android.core.tags.BaseTag;

/**
 * Tells tag script code which ad it belongs to, so it can address the controller.
 */
public class BaseTagAPI {
    public BaseTag mTag;

    public BaseTagAPI(BaseTag tag) {
        this.mTag = tag;
    }

    @JavascriptInterface
    public String getGuid() {
        return mTag.mGuid;
    }

    @JavascriptInterface
    public String getAdType() {
        return mTag.getAdType();
    }
}
