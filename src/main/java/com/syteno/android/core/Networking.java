/*
 * Wraps a single Volley RequestQueue, built from the context given on the first sharedInstance
 * call. The startVolleyRequest overloads set a retry policy and queue each request. The overloads
 * that take a context tag the request with it, and cancelVolleyRequests cancels every queued
 * request carrying that same tag object.
 */
package com.syteno.android.core;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class Networking {
    public static Networking instance;
    public RequestQueue mRequestQueue;

    /**
     * Each call creates its own queue; only sharedInstance reuses one.
     */
    public Networking(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Only the first context is used to build the queue; contexts passed on later calls are
     * ignored.
     */
    public static Networking sharedInstance(Context context) {
        if (instance == null) {
            instance = new Networking(context);
        }
        return instance;
    }

    private RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * Null is rejected before cancelAll is reached, and the filter compares tags by reference, so
     * only requests tagged with this very object are cancelled.
     */
    public void cancelVolleyRequests(final Context context) {
        RequestQueue requestQueue = getRequestQueue();
        if (context == null) {
            throw new IllegalArgumentException("Cannot cancelAll with a null tag");
        }
        // Cancel every queued request tagged with this context
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag() == context;
            }
        });
    }

    public void startVolleyRequest(Context context, StringRequest request) {
        request.setTag(context);
        // Volley grows the timeout by timeout × multiplier on each retry: 3000 ms, then 9000 ms,
        // then 27000 ms over the two retries.
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 2, 2.0f));
        getRequestQueue().add(request);
    }

    public void startVolleyRequest(Context context, JsonArrayRequest request) {
        request.setTag(context);
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 2, 2.0f));
        getRequestQueue().add(request);
    }

    public void startVolleyRequest(Context context, JsonObjectRequest request) {
        request.setTag(context);
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 2, 2.0f));
        getRequestQueue().add(request);
    }

    /**
     * Left untagged, so cancelVolleyRequests cannot reach it; one retry with multiplier 1 moves
     * the timeout from 5000 ms to 10000 ms.
     */
    public void startVolleyRequest(StringRequest request) {
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        getRequestQueue().add(request);
    }
}
