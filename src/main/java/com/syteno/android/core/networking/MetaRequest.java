/*
 * Parses a JSON response body, adds the response headers into it, and delivers the combined JSON
 * as a string. A cache entry built by NetworkRequestManager is attached to the successful result.
 * When the platform's send and receive timing headers are present, the round-trip time is logged.
 */
package com.syteno.android.core.networking;

import com.android.volley.ParseError;
import com.syteno.android.core.DLog;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

public class MetaRequest extends StringRequest {
    public MetaRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        // The cache entry is built before parsing and attached only when parsing succeeds.
        Cache.Entry cacheEntry = NetworkRequestManager.HandleCachingInRequest(response);
        JSONObject jsonResults;
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));

            // Both timing headers are needed to compute the time; for example, sent 1000 and
            // received 1250 logs 250 mSec.
            if (response.headers.containsKey("X-Android-Sent-Millis") && response.headers.containsKey("X-Android-Received-Millis")) {
                long sentRequestMillis = Long.parseLong(
                        response.headers.get("X-Android-Sent-Millis"));
                long receivedResponseMillis = Long.parseLong(
                        response.headers.get("X-Android-Received-Millis"));

                long requestTime = receivedResponseMillis - sentRequestMillis;

                DLog.v("ApptvSDK", "dbg: ###");
                DLog.v("ApptvSDK", "dbg: ### Request handled in " + requestTime + " mSec ###");
                DLog.v("ApptvSDK", "dbg: ###");
            }

            jsonResults = new JSONObject(jsonString);
            // A "headers" key already in the body is replaced by the response header map.
            jsonResults.put("headers", new JSONObject(response.headers));

        } catch (Exception e) {
            // Any failure here is delivered to the error listener as a ParseError, including an
            // unknown charset, a body that is not a JSON object, or a non-numeric timing header.
            return Response.error(new ParseError(e));
        }

        String result = jsonResults.toString();

        return Response.success(result, cacheEntry);
    }
}
