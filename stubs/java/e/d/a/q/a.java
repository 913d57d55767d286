// Stand-in (stubs/) for part of a video caching proxy library that no registry here serves.
// Only the members that ProxyFactory touches; it runs no proxy and caches nothing.
package e.d.a.q;

/** Extra request headers for cached sources: none. */
public class a {
}
