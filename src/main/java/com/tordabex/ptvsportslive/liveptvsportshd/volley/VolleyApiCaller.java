/*
 * Sends GET requests with Volley and reports each outcome to the delegate given at construction.
 * On success the body is passed on with line breaks removed and isError false. On failure a fixed
 * code string such as "TIME_OUT_ERROR" is passed with isError true. The request queue and result
 * are static, so every instance shares them. isJSONValid checks whether a string parses as a JSON
 * object or a JSON array.
 */
package com.tordabex.ptvsportslive.liveptvsportshd.volley;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VolleyApiCaller {

    /**
     * Shared by all instances and created lazily in getRequest.
     */
    static RequestQueue queue;
    boolean isError;
    /**
     * Static, so it holds the latest body or error code from any instance.
     */
    static String result;
    private IAsyncResponse delegate = null;
    String TAG = "ApiResponce";
    private Context context;

    public VolleyApiCaller(Context applicationContext, IAsyncResponse delegate) {
        this.context = applicationContext;
        this.delegate = delegate;

    }

    public void getRequest(final String url) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        result = response;

                        // Carriage returns and newlines are both stripped, so "a\r\nb" reaches the
                        // delegate as "ab".
                        result = result.replace("\n", "");

                        result = result.replace("\r", "");
                        result = result.replace("\r\n", "");


                        isError = false;
                        // With no delegate the result is dropped without notice.
                        if (delegate != null) {

                            delegate.onCallComplete(result, isError);
                        }


                    }

                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isError = true;
                        // NoConnectionError is a subclass of NetworkError in Volley, so it has to
                        // be tested first; otherwise a missing connection would be reported as
                        // "NETWORK_ERROR".
                        if (error instanceof TimeoutError) {
                            result = "TIME_OUT_ERROR";
                            Log.e(TAG, "TIME_OUT_ERROR");
                        } else if (error instanceof NoConnectionError) {
                            result = "NO_CONNECTION_ERROR";
                            Log.e(TAG, "NO_CONNECTION_ERROR");
                        } else if (error instanceof AuthFailureError) {
                            result = "AUTH_FAILURE_ERROR";
                            Log.e(TAG, "AUTH_FAILURE_ERROR");
                        } else if (error instanceof ServerError) {
                            result = "SERVER_ERROR";
                            Log.e(TAG, "SERVER_ERROR");
                        } else if (error instanceof NetworkError) {
                            result = "NETWORK_ERROR";
                            Log.e(TAG, "NETWORK_ERROR");
                        } else if (error instanceof ParseError) {
                            result = "PARSE_ERROR";
                            Log.e(TAG, "PARSE_ERROR");
                        } else {
                            // Any other VolleyError subtype ends up here, and unlike the other
                            // branches it writes no log line.
                            result = "SOMETHING_WRONG";
                        }
                        if (delegate != null) {
                            delegate.onCallComplete(result, isError);
                        }

                    }
                });

        // 15 s timeout, no retries
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // One queue for all calls, created from the first stored context.
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        // Volley runs the request off the main thread and calls both listeners back on the main
        // thread.
        queue.add(stringRequest);

    }

    /**
     * Tries a JSON object first and then a JSON array, returning true if either parses: "[1,2]"
     * fails as an object but passes as an array, while "abc" fails both and gives false.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }


}
