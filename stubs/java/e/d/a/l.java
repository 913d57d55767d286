// Stand-in (stubs/) for part of a video caching proxy library that no registry here serves.
// Only the members that ProxyFactory touches; it runs no proxy and caches nothing.
package e.d.a;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class l {
    /** URL-encodes a URL so it can stand as one path segment. */
    public static String e(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
