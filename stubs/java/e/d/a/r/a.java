// Stand-in (stubs/) for part of a video caching proxy library that no registry here serves.
// Only the members that ProxyFactory touches; it runs no proxy and caches nothing.
package e.d.a.r;

import android.content.Context;

/** Storage of source info (length, mime) for cached URLs; nothing is stored here. */
public class a {
    public a(Context context) {
    }
}
