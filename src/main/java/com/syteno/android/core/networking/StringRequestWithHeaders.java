package com.syteno.android.core.networking;

import com.android.volley.ParseError;

import e.a.b.a;
import e.a.b.i_2;
import e.a.b.p.l;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Delivers the body together with the response headers to a two-argument listener.
 */
public class StringRequestWithHeaders extends l {
    public Listener listener;
    public Map<String, String> responseHeaders;

    public StringRequestWithHeaders(int method, final String url, Listener listener, e.a.b.l.a errorListener) {
        // No base listener is passed, because deliverResponse below calls the own listener.
        super(method, url, null, errorListener);
        this.listener = listener;
    }

    @Override
    public e.a.b.l<String> parseNetworkResponse(i_2 response) {
        a.a_2 cacheEntry = NetworkRequestManager.HandleCachingInRequest(response);
        try {
            String parsed = new String(response.b, c.a.b.b.a.j(response.c, "UTF-8"));
            // Kept on the request for deliverResponse; set only when decoding succeeds.
            responseHeaders = response.c;
            return new e.a.b.l<>(parsed, cacheEntry);
        } catch (UnsupportedEncodingException e) {
            ParseError parseError = new ParseError(e);
            return new e.a.b.l<>(parseError);
        }
    }

    @Override
    public void deliverResponse(String response) {
        listener.onResponse(response,responseHeaders);
    }

    public interface Listener {
        void onResponse(String response,Map<String, String> responseHeaders);
    }
}
