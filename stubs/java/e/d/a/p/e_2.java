// Stand-in (stubs/) for part of a video caching proxy library that no registry here serves.
// Only the members that ProxyFactory touches; it runs no proxy and caches nothing.
package e.d.a.p;

import java.math.BigInteger;
import java.security.MessageDigest;

/** Names a cache file after the MD5 of its URL. */
public class e_2 {
    public String a(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
