package com.syteno.android.core;

import android.content.Context;

import c.a.b.b.a;

import e.a.b.d_2;
import e.a.b.j_2;
import e.a.b.k;
import e.a.b.p.g_2;
import e.a.b.p.h_2;
import e.a.b.p.l;

/**
 * One shared request queue, created from the first context passed in.
 */
public class Networking {
    public static Networking instance;
    public k mRequestQueue;

    public Networking(Context context) {
        mRequestQueue = a.h(context);
    }

    public static Networking sharedInstance(Context context) {
        if (instance == null) {
            instance = new Networking(context);
        }
        return instance;
    }

    private k getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * Only requests tagged with this exact context object are cancelled, matched by reference.
     * Requests from the untagged overload never match.
     */
    public void cancelVolleyRequests(Context context) {
        k requestQueue = getRequestQueue();
        if (context == null) {
            throw new IllegalArgumentException("Cannot cancelAll with a null tag");
        }
        // Cancel every queued request tagged with this context
        synchronized (requestQueue.b) {
            for (j_2 request : requestQueue.b) {
                if (request.getTag() == context) {
                    request.cancel();
                }
            }
        }
    }

    public void startVolleyRequest(Context context, l request) {
        request.setTag(context);
        // The tagged overloads share the values (3000, 2, 2.0f). The untagged one uses (5000, 1,
        // 1.0f).
        request.setRetryPolicy(new d_2(3000, 2, 2.0f));
        getRequestQueue().a(request);
    }

    public void startVolleyRequest(Context context, g_2 request) {
        request.setTag(context);
        request.setRetryPolicy(new d_2(3000, 2, 2.0f));
        getRequestQueue().a(request);
    }

    public void startVolleyRequest(Context context, h_2 request) {
        request.setTag(context);
        request.setRetryPolicy(new d_2(3000, 2, 2.0f));
        getRequestQueue().a(request);
    }

    /**
     * No tag is set, so cancelVolleyRequests cannot cancel this request.
     */
    public void startVolleyRequest(l request) {
        request.setRetryPolicy(new d_2(5000, 1, 1.0f));
        getRequestQueue().a(request);
    }
}
