// Stand-in (stubs/) for part of a video caching proxy library that no registry here serves.
// Only the members that ProxyFactory touches; it runs no proxy and caches nothing.
package e.d.a.p;

/** Disk usage limited to a total size in bytes. */
public class f_2 extends d_2 {
    public final long maxSize;

    public f_2(long maxSize) {
        this.maxSize = maxSize;
    }
}
