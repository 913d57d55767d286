package com.syteno.android.JSInterface;

import com.syteno.android.core.tags.BaseTag;

/**
 * The tag's own object for its script code, added as "Android" to every tag; the scripts served
 * today call nothing on it.
 */
public class BaseTagAPI {
    public BaseTag mTag;

    public BaseTagAPI(BaseTag tag) {
        this.mTag = tag;
    }
}
