package com.syteno.android.core.networking;

import com.android.volley.ParseError;
import com.syteno.android.core.DLog;

import e.a.b.a;
import e.a.b.i_2;
import e.a.b.p.l;

import org.json.JSONObject;

/**
 * Returns the body as a JSON string with the response headers merged in under the key "headers".
 */
public class MetaRequest extends l {
    public MetaRequest(int method, String url, e.a.b.l.b<String> listener, e.a.b.l.a errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public e.a.b.l<String> parseNetworkResponse(i_2 response) {
        // Built before parsing, but only a successful parse carries it in the result.
        a.a_2 cacheEntry = NetworkRequestManager.HandleCachingInRequest(response);
        JSONObject jsonResults;
        try {
            String jsonString = new String(response.b,
                    c.a.b.b.a.j(response.c, "utf-8"));

            // Timing is logged only when both timestamp headers are present; a non-numeric value
            // lands in the catch below and fails the whole response.
            if (response.c.containsKey("X-Android-Sent-Millis") && response.c.containsKey("X-Android-Received-Millis")) {
                long sentRequestMillis = Long.parseLong(
                        response.c.get("X-Android-Sent-Millis"));
                long receivedResponseMillis = Long.parseLong(
                        response.c.get("X-Android-Received-Millis"));

                long requestTime = receivedResponseMillis - sentRequestMillis;

                DLog.v("ApptvSDK", "dbg: ###");
                DLog.v("ApptvSDK", "dbg: ### Request handled in " + requestTime + " mSec ###");
                DLog.v("ApptvSDK", "dbg: ###");
            }

            jsonResults = new JSONObject(jsonString);
            // put replaces any existing top-level "headers" field from the body.
            jsonResults.put("headers", new JSONObject(response.c));

        } catch (Exception e) {
            // Any failure, including a body that is not a JSON object, yields a ParseError.
            ParseError parseError = new ParseError(e);
            return new e.a.b.l<>(parseError);
        }

        String result = jsonResults.toString();

        return new e.a.b.l<>(result, cacheEntry);
    }
}
