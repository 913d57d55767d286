/*
 * Schedules fire-and-forget GET or POST requests on one background thread and hands them to
 * Networking's Volley queue. fireAndForget sets a retry deadline and two retry budgets. Its error
 * listener reschedules the same request through execute, passing itself so later failures draw on
 * the same counters. Timeout and server errors use one delay and count, network errors use the
 * other, and other errors are not retried. Responses are only logged.
 */
package com.syteno.android.core.networking;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.syteno.android.core.DLog;
import com.syteno.android.core.Networking;
import com.syteno.android.core.javascriptengine.JavascriptEngine;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RetriableQueue {

    /**
     * Created lazily; the context is only used by the first call to sharedInstance.
     */
    public static RetriableQueue instance;
    public Networking networking;
    /**
     * A single-thread scheduler, so queued request builds run one at a time in order of their due
     * time.
     */
    public ScheduledExecutorService executorService;

    public RetriableQueue(Context context) {
        networking = Networking.sharedInstance(context);
        executorService = Executors.newSingleThreadScheduledExecutor();
    }

    public static RetriableQueue sharedInstance(Context context) {
        if (instance == null) {
            instance = new RetriableQueue(context);
        }
        return instance;
    }

    //Fire&Forget
    private void execute(final String url,
                         final String params,
                         final String method,
                         final Response.Listener<String> stringListener,
                         final Response.ErrorListener errorListener,
                         long delay,
                         TimeUnit unit) {
        DLog.d("ApptvSDK", "dbg: ### QUEUE " + method + " call, url: " + url + " in " + unit.toMillis(delay) + " millis ###");

        // The request is built when the delay ends, not when it is scheduled.
        executorService.schedule(new Runnable() {
            @Override
            public void run() {

                StringRequest request;

                if (method != null && method.equalsIgnoreCase("POST")) {
                    // A POST without params is dropped, and no listener is called.
                    if (params == null) {
                        return;
                    }
                    request = new StringRequest(Request.Method.POST,
                            url,
                            stringListener,
                            errorListener) {
                        @Override
                        public Map<String, String> getParams() {
                            // Volley asks for the form fields when it sends the request;
                            // JavascriptEngine converts the params string into a map.
                            return JavascriptEngine.getPostParamsMap(params);
                        }
                    };
                } else {
                    String getRequestUrl = JavascriptEngine.getFullURL(url, params);
                    // If no full URL can be built, the GET is dropped and no listener is called.
                    if (getRequestUrl == null) return;

                    request = new StringRequest(Request.Method.GET,
                            getRequestUrl,
                            stringListener,
                            errorListener);
                }

                networking.startVolleyRequest(request);
            }
        }, delay, unit);
    }


    //Fire&Forget
    public void fireAndForget(final String url,
                              final String params,
                              final String method,
                              long retryWindowInMs,
                              long timeoutRetryInMs,
                              int timeoutRetryLimitCount,
                              long noConnectionRetryInMs,
                              int noConnectionRetryLimitCount) {

        final long stopRetryAt = System.currentTimeMillis() + retryWindowInMs; //Retry should stop after this time
        // These are one-element arrays so the anonymous listener can count down values that are
        // captured as final.
        final int[] finalTimeoutRetryLimit = {timeoutRetryLimitCount};
        final int[] finalNoConnectionRetryLimit = {noConnectionRetryLimitCount};

        final Response.Listener<String> stringListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DLog.d("ApptvSDK", "dbg: ### QUEUE response for url : " + url + "\n" + response + " ###");
            }
        };

        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                DLog.d("ApptvSDK", "dbg: ### QUEUE Error in sending Request: " + error + " ###");

                if (error instanceof TimeoutError || error instanceof ServerError) {

                    // A retry needs a remaining count, a positive delay and an unexpired window.
                    // Example: with a limit of 2, a delay of 500 ms and a window of 10000 ms, the
                    // first two timeouts are retried 500 ms later and a third logs that the limit
                    // expired.
                    if (finalTimeoutRetryLimit[0] > 0 && timeoutRetryInMs > 0 && stopRetryAt > System.currentTimeMillis()) {
                        // Passing this keeps every retry on the same listener and counters.
                        execute(url, params, method, stringListener, this, timeoutRetryInMs, TimeUnit.MILLISECONDS);
                        finalTimeoutRetryLimit[0]--;
                    } else {
                        // A count of zero means the budget is used up; otherwise the delay was
                        // zero or the deadline has passed.
                        if (finalTimeoutRetryLimit[0] == 0) {
                            DLog.d("ApptvSDK", "dbg: ### Queue Retry limit expired, SDK will not retry ###");
                        } else {
                            DLog.d("ApptvSDK", "dbg: ### Queue Retry time expired, SDK will not retry ###");
                        }
                    }

                } else if (error instanceof NetworkError) {
                    if (finalNoConnectionRetryLimit[0] > 0 && noConnectionRetryInMs > 0 && stopRetryAt > System.currentTimeMillis()) {
                        execute(url, params, method, stringListener, this, noConnectionRetryInMs, TimeUnit.MILLISECONDS);
                        finalNoConnectionRetryLimit[0]--;
                    } else {
                        DLog.d("ApptvSDK", "dbg: ### QUEUE Retry time expired, SDK will not retry ###");
                    }
                }
            }
        };

        // The first attempt is scheduled with no delay.
        execute(url,
                params,
                method,
                stringListener,
                errorListener,
                0,
                TimeUnit.MILLISECONDS);

    }
}
