/*
 * Builds the Volley cache entry for a response. It starts from Volley's own header parse, then
 * sets the expiry from its own reading of Cache-Control, and copies in the body, the server date,
 * Last-Modified and the headers.
 */
package com.syteno.android.core.networking;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public class NetworkRequestManager {
    public static Cache.Entry HandleCachingInRequest(NetworkResponse response) {
        Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
        if (cacheEntry == null) {
            // A null parse result is replaced by an empty entry so the fields below can still be
            // filled.
            cacheEntry = new Cache.Entry();
        }

        // HTTP response date
        long serverDate = 0;

        // Last-Modified
        long lastModified = 0;

        // Cache time is taken from Cache-Control: max-age
        long expires = 0;
        long maxAge = 0;

        // true if the entry must be revalidated before use
        boolean mustRevalidate = false;

        Map<String, String> headers = response.headers;
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // Header names are matched case-insensitively, and values are lower-cased before the
            // directives are searched.
            if (header.getKey().equalsIgnoreCase("Cache-Control")) {
                String cacheControl = header.getValue().toLowerCase();

                // Any of these directives makes the entry expire at once, whatever max-age says.
                if (cacheControl.contains("no-cache") ||
                        cacheControl.contains("no-store") || cacheControl.contains("must-revalidate")) {
                    mustRevalidate = true;
                }

                // Example: "public, max-age=60, must-revalidate" is cut to "max-age=60,
                // must-revalidate", then to "60, must-revalidate", then to "60" at the comma,
                // giving 60000 ms. In this case must-revalidate still forces the expiry to zero.
                int maxAgeIdx = cacheControl.indexOf("max-age");
                if (maxAgeIdx != -1) {
                    cacheControl = cacheControl.substring(maxAgeIdx);
                    int pos = cacheControl.indexOf("=");
                    if (pos > 0) {
                        String maxAgeValue = cacheControl.substring(pos + 1);
                        // other directives may follow the max-age value
                        int commaIdx = maxAgeValue.indexOf(',');
                        if (commaIdx != -1) {
                            maxAgeValue = maxAgeValue.substring(0, commaIdx);
                        }
                        maxAge = Long.parseLong(maxAgeValue.trim()) * 1000;
                    }
                }
            }
        }

        // an entry that must be revalidated expires immediately
        if (!mustRevalidate)
            expires = maxAge;

        // Both ttl and softTtl are the current time plus expires, so with no max-age or with
        // revalidation the entry is stale immediately.
        cacheEntry.ttl = cacheEntry.softTtl = System.currentTimeMillis() + expires;
        cacheEntry.data = response.data;
        String date = response.headers.get("Date");
        // When Date or Last-Modified is absent, the field keeps the value it got from Volley's
        // parse, or zero for a fresh entry.
        if (date != null) {
            serverDate = HttpHeaderParser.parseDateAsEpoch(date);
            cacheEntry.serverDate = serverDate;
        }
        String lastModifiedDate = response.headers.get("Last-Modified");
        if (lastModifiedDate != null) {
            lastModified = HttpHeaderParser.parseDateAsEpoch(lastModifiedDate);
            cacheEntry.lastModified = lastModified;
        }
        cacheEntry.responseHeaders = response.headers;

        return cacheEntry;
    }
}
