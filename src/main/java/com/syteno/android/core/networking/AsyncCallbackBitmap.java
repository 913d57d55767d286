/*
 * AppTvRequest.getBitmap calls exactly one of these two methods, on the main thread.
 */
package com.syteno.android.core.networking;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

public interface AsyncCallbackBitmap {
    void onComplete(int statusCode, Bitmap response, Map<String, List<String>> headers);

    void onError(Exception ex);
}
