// Stand-in (stubs/) for part of a video caching proxy library that no registry here serves.
// Only the members that ProxyFactory touches; it runs no proxy and caches nothing.
package e.d.a;

import android.content.Context;

import java.io.File;

public class o {
    /** The folder the cache would use. */
    public static File a(Context context) {
        return new File(context.getCacheDir(), "video-cache");
    }
}
