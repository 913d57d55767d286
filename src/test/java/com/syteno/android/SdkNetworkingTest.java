/*
 * Checks two Volley-facing pieces of the networking code under Robolectric. The first test covers
 * how NetworkRequestManager turns response headers into a Volley cache entry. The second covers
 * how MetaRequest folds the response headers into a JSON body, or rejects a body that is not an
 * object. Responses are built in memory by the response helper, so no server is involved.
 */
package com.syteno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.syteno.android.core.networking.MetaRequest;
import com.syteno.android.core.networking.NetworkRequestManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SdkNetworkingTest {

    /**
     * Builds a 200 response with the body as UTF-8 bytes. Headers come as name, value pairs, so an
     * odd count throws ArrayIndexOutOfBoundsException when it reaches the last name.
     */
    static NetworkResponse response(String body, String... headers) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < headers.length; i += 2) map.put(headers[i], headers[i + 1]);
        return new NetworkResponse(200, body.getBytes(StandardCharsets.UTF_8), map, false);
    }

    @Test
    public void cacheEntryTakesMaxAgeAndDatesFromTheHeaders() {
        // The clock is read before the call so the expected expiry can be bracketed below.
        long before = System.currentTimeMillis();
        // Max-Age is written in mixed case and sits between other directives; the assertions show
        // it is still found.
        Cache.Entry entry = NetworkRequestManager.HandleCachingInRequest(response("{}",
                "Cache-Control", "public, Max-Age=300, no-transform",
                "Date", "Thu, 24 Dec 2026 10:00:00 GMT",
                "Last-Modified", "Wed, 23 Dec 2026 10:00:00 GMT"));
        // The expiry is the current time during the call plus 300 seconds, so it must lie between
        // before + 300_000 and the time after the call + 300_000.
        assertTrue(entry.ttl >= before + 300_000 && entry.ttl <= System.currentTimeMillis() + 300_000);
        // Both expiries fall at the same moment.
        assertEquals(entry.ttl, entry.softTtl);
        // The Date and Last-Modified headers come out as epoch milliseconds.
        assertEquals(1798106400000L, entry.serverDate);
        assertEquals(1798020000000L, entry.lastModified);

        Cache.Entry revalidate = NetworkRequestManager.HandleCachingInRequest(response("{}",
                "Cache-Control", "max-age=300, must-revalidate"));
        // With must-revalidate the max-age gives no lifetime: the entry is already expired when it
        // is returned.
        assertTrue(revalidate.ttl <= System.currentTimeMillis());
    }

    @Test
    public void metaRequestMergesTheHeadersIntoTheBody() throws Exception {
        MetaRequest request = new MetaRequest(0, "http://127.0.0.1/", null, null);
        // Volley's method 0 is GET. The body already holds a "headers" string; the result replaces
        // it with an object of the response headers, while other keys such as "ad" stay.
        Response<String> ok = request.parseNetworkResponse(response("{\"ad\":1,\"headers\":\"old\"}", "X-Pricing-CPM", "1.5"));
        JSONObject json = new JSONObject(ok.result);
        assertEquals(1, json.getInt("ad"));
        assertEquals("1.5", json.getJSONObject("headers").getString("X-Pricing-CPM"));

        // A JSON array is not an object, so parsing fails with a Volley ParseError instead of a
        // result.
        Response<String> bad = request.parseNetworkResponse(response("[1]"));
        assertFalse(bad.isSuccess());
        assertTrue(bad.error instanceof ParseError);
    }
}
