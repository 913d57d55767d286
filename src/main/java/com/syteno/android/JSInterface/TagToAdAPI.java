package com.syteno.android.JSInterface;

import android.webkit.JavascriptInterface;

import com.syteno.android.core.tags.BaseTag;

/**
 * Lets tag script code read its ad and report what happened to it to the tag that shows it.
 */
public class TagToAdAPI {
    public BaseTag mTag;

    public TagToAdAPI(BaseTag tag) {
        this.mTag = tag;
    }

    @JavascriptInterface
    public String getAd() {
        return mTag.getAd().toString();
    }

    @JavascriptInterface
    public void onFinished() {
        mTag.onFinished();
    }

    @JavascriptInterface
    public void onClose() {
        mTag.onClose();
    }

    @JavascriptInterface
    public void onClick(String url) {
        mTag.onClick(url);
    }
}
