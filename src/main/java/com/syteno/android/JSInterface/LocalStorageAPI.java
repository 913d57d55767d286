/*
 * Keeps string key-value pairs for JavaScript in an in-memory HashMap owned by this instance;
 * setItem overwrites any earlier value, and getItem returns null for unknown keys.
 */
package com.syteno.android.JSInterface;

import android.webkit.JavascriptInterface;

import java.util.HashMap;

public class LocalStorageAPI {
    public HashMap<String, String> map;

    public LocalStorageAPI() {
        this.map = new HashMap<String, String>();
    }

    @JavascriptInterface
    public String getItem(String key) {
        if (this.map != null) {
            return this.map.get(key);
        } else {
            return null;
        }
    }

    @JavascriptInterface
    public void setItem(String key, String value) {
        this.map.put(key, value);
    }
}
