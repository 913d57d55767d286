/*
 * Fetches one URL with HttpURLConnection on a new thread, decodes the body as a bitmap and posts
 * the status, bitmap and headers, or the exception, to the callback on the main thread. Each
 * getBitmap call starts its own thread, so overlapping calls may finish in any order.
 */
package com.syteno.android.core.networking;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Downloads one URL on a background thread and answers on the main thread.
 */
public class AppTvRequest {
    public String mUrl;

    public AppTvRequest(String url) {
        mUrl = url;
    }

    /**
     * A body that is no image completes with a null bitmap; a failed connection calls onError.
     */
    public void getBitmap(final AsyncCallbackBitmap callback) {
        // Bound to the main looper, so both callbacks run on the UI thread whatever thread calls
        // getBitmap.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(mUrl).openConnection();
                    // Connecting and reading each wait at most 10000 ms; a timeout throws and ends
                    // in onError.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // A status of 400 or more makes getInputStream throw, so such answers reach
                    // onError, not onComplete.
                    final int status = connection.getResponseCode();
                    final Map<String, List<String>> headers = connection.getHeaderFields();
                    final Bitmap bitmap;
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete(status, bitmap, headers);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                } finally {
                    // Runs after either post is queued, on success and failure alike.
                    if (connection != null) connection.disconnect();
                }
            }
        }).start();
    }
}
