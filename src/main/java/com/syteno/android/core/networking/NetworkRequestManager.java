package com.syteno.android.core.networking;

import e.a.b.a;
import e.a.b.f_2;
import e.a.b.i_2;

import java.util.List;

public class NetworkRequestManager {
    /**
     * Expiry comes only from Cache-Control max-age and revalidation directives; a new entry is
     * used when none is returned.
     */
    public static a.a_2 HandleCachingInRequest(i_2 response) {
        a.a_2 cacheEntry = c.a.b.b.a.i(response);
        if (cacheEntry == null) {
            cacheEntry = new a.a_2();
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

        List<f_2> headers = response.d;
        // With several Cache-Control headers, a later max-age overwrites an earlier one, and
        // mustRevalidate stays true once set.
        for (f_2 header : headers) {
            if (header.a_4.equalsIgnoreCase("Cache-Control")) {
                // Lowercased so directive names match in any case.
                String cacheControl = header.b.toLowerCase();

                // Any of these makes the entry expire at the current time, whatever max-age says.
                if (cacheControl.contains("no-cache") ||
                        cacheControl.contains("no-store") || cacheControl.contains("must-revalidate")) {
                    mustRevalidate = true;
                }

                int maxAgeIdx = cacheControl.indexOf("max-age");
                if (maxAgeIdx != -1) {
                    // For "public, max-age=300, no-transform" the slice is "max-age=300,
                    // no-transform", the value "300", and maxAge 300000 ms.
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

        // Both fields get the same time, which is just the current time when there is no max-age
        // or a revalidation directive.
        cacheEntry.e = cacheEntry.f = System.currentTimeMillis() + expires;
        cacheEntry.a = response.b;
        String date = response.c.get("Date");
        if (date != null) {
            serverDate = c.a.b.b.a.k(date);
            cacheEntry.c = serverDate;
        }
        String lastModifiedDate = response.c.get("Last-Modified");
        if (lastModifiedDate != null) {
            lastModified = c.a.b.b.a.k(lastModifiedDate);
            cacheEntry.d = lastModified;
        }
        cacheEntry.g = response.c;

        return cacheEntry;
    }
}
