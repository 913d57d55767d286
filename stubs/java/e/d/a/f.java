// Stand-in (stubs/) for part of a video caching proxy library that no registry here serves.
// Only the members that ProxyFactory touches; it runs no proxy and caches nothing.
package e.d.a;

public class f {
    /** No proxy runs, so the URL is handed back unchanged. */
    public String getProxyUrl(String url, boolean allowCachedFileUri) {
        return url;
    }
}
