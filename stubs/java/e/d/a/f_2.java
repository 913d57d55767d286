// Stand-in (stubs/) for part of a video caching proxy library that no registry here serves.
// Only the members that ProxyFactory touches; it runs no proxy and caches nothing.
package e.d.a;

public class f_2 extends f {
    public final c_2 g;
    public final int e_4;

    public f_2(c_2 config, Object sourceReaderFactory) {
        this.g = config;
        this.e_4 = 0;
    }

    /** Whether the local proxy server is alive: it never is here. */
    public boolean c() {
        return false;
    }
}
