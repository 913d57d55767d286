package com.syteno.android.core.javascriptengine;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syteno.android.core.ATVStorage;
import com.syteno.android.core.Networking;
import com.syteno.android.core.networking.MetaRequest;
import com.syteno.android.core.networking.RetriableQueue;
import com.syteno.android.core.networking.StringRequestWithHeaders;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a script in a WebView and does the networking the script asks for. Request results are kept
 * by the script's response GUID until it reads them with getResponse.
 */
public class JavascriptEngine {
    public Context mContext;
    public WebView mWebView;
    public Handler mMainHandler = new Handler(Looper.getMainLooper());
    public final Map<String, String> mResponses = new ConcurrentHashMap<>();

    /**
     * The entries of a JSON object as form fields; empty for null or text that is no object.
     */
    public static Map<String, String> getPostParamsMap(String params) {
        Map<String, String> map = new HashMap<>();
        if (params == null) return map;
        try {
            JSONObject json = new JSONObject(params);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        } catch (JSONException ignored) {
        }
        return map;
    }

    /**
     * url with the entries of the params JSON object appended as its query; null for a null url or
     * params that are no JSON object.
     */
    public static String getFullURL(String url, String params) {
        if (url == null) return null;
        if (params == null || params.trim().isEmpty()) return url;
        try {
            JSONObject json = new JSONObject(params);
            Uri.Builder builder = Uri.parse(url).buildUpon();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                builder.appendQueryParameter(key, json.optString(key));
            }
            return builder.build().toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public void evaluateJS(final String script) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    mWebView.evaluateJavascript(script, null);
                }
            }
        });
    }

    /**
     * Answers the script's callback cbId with an error or a result; either may be null.
     */
    public void callControllerCallback(String cbId, String error, String result) {
        evaluateJS("ATVCallback(" + JSONObject.quote(cbId) + "," + quoteOrNull(error) + "," + quoteOrNull(result) + ")");
    }

    public static String quoteOrNull(String s) {
        return s == null ? "null" : JSONObject.quote(s);
    }

    /**
     * After timeout ms the script's AVTimeout(guid) runs.
     */
    public void AVTimeout(final String guid, int timeout) {
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                evaluateJS("AVTimeout(" + JSONObject.quote(guid) + ")");
            }
        }, timeout);
    }

    /**
     * Queued after delay ms; retried within timeout ms, up to retries times every retry_delay ms
     * after a timeout or server error, and up to retry_timeout times without a connection.
     */
    public void fireAndForget(final String url, final String method, final String body, long delay, final long timeout,
                              final int retries, final long retry_delay, final int retry_timeout) {
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RetriableQueue.sharedInstance(mContext).fireAndForget(url, body, method, timeout,
                        retry_delay, retries, retry_delay, retry_timeout);
            }
        }, delay);
    }

    /**
     * The result kept for guid, once; "" when there is none.
     */
    public String getResponse(String guid) {
        String response = mResponses.remove(guid);
        return response == null ? "" : response;
    }

    /**
     * The body and headers, as JSON {"body", "headers"}, are kept for responseGUID.
     */
    public void request(String url, final String method, final String responseGUID, final String body) {
        StringRequestWithHeaders request = new StringRequestWithHeaders(methodCode(method), requestUrl(url, method, body),
                new StringRequestWithHeaders.Listener() {
                    @Override
                    public void onResponse(String response, Map<String, String> responseHeaders) {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("body", response);
                            result.put("headers", new JSONObject(responseHeaders == null ? new HashMap<String, String>() : responseHeaders));
                        } catch (JSONException ignored) {
                        }
                        answer(responseGUID, result.toString(), null);
                    }
                }, errorListener(responseGUID)) {
            @Override
            public Map<String, String> getParams() {
                return getPostParamsMap(body);
            }
        };
        Networking.sharedInstance(mContext).startVolleyRequest(mContext, request);
    }

    /**
     * The JSON body with the response headers under "headers" is kept for responseGUID.
     */
    public void requestJSON(String url, String method, final String responseGUID, final String body) {
        MetaRequest request = new MetaRequest(methodCode(method), requestUrl(url, method, body),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        answer(responseGUID, response, null);
                    }
                }, errorListener(responseGUID)) {
            @Override
            public Map<String, String> getParams() {
                return getPostParamsMap(body);
            }
        };
        Networking.sharedInstance(mContext).startVolleyRequest(mContext, request);
    }

    /**
     * A script or HTML part that the configuration or scripts fetch stored under name.
     */
    public String require(String name) {
        return ATVStorage.sharedInstance(mContext).getPrefString(name, "");
    }

    private static int methodCode(String method) {
        return "POST".equalsIgnoreCase(method) ? Request.Method.POST : Request.Method.GET;
    }

    private static String requestUrl(String url, String method, String body) {
        return "POST".equalsIgnoreCase(method) ? url : getFullURL(url, body);
    }

    private Response.ErrorListener errorListener(final String responseGUID) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                answer(responseGUID, null, String.valueOf(error));
            }
        };
    }

    private void answer(String responseGUID, String response, String error) {
        if (response != null) {
            mResponses.put(responseGUID, response);
            callControllerCallback(responseGUID, null, "ok");
        } else {
            callControllerCallback(responseGUID, error, null);
        }
    }
}
