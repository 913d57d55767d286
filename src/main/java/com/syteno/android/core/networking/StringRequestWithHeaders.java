/*
 * A Volley string request that passes the response headers, along with the body, to its own
 * two-argument listener. parseNetworkResponse decodes the body using the response charset (UTF-8
 * by default), stores the headers in a field and attaches NetworkRequestManager's cache entry.
 * deliverResponse then hands both the body and the headers to the listener.
 */
package com.syteno.android.core.networking;

import com.android.volley.ParseError;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class StringRequestWithHeaders extends StringRequest {
    public Listener listener;
    public Map<String, String> responseHeaders;

    public StringRequestWithHeaders(int method, final String url, Listener listener, Response.ErrorListener errorListener) {
        // Null is passed to the superclass listener because delivery goes through the overridden
        // deliverResponse.
        super(method, url, null, errorListener);
        this.listener = listener;
    }

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        Cache.Entry cacheEntry = NetworkRequestManager.HandleCachingInRequest(response);
        try {
            String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // deliverResponse reads this field, so parsing must happen before delivery.
            responseHeaders = response.headers;
            return Response.success(parsed, cacheEntry);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public void deliverResponse(String response) {
        // The listener receives the headers of the response that was parsed most recently.
        listener.onResponse(response,responseHeaders);
    }

    public interface Listener {
        void onResponse(String response,Map<String, String> responseHeaders);
    }
}
