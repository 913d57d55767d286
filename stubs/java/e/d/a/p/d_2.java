// Stand-in (stubs/) for part of a video caching proxy library that no registry here serves.
// Only the members that ProxyFactory touches; it runs no proxy and caches nothing.
package e.d.a.p;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Disk usage bookkeeping: touching a cached file marks it as recently used. */
public abstract class d_2 {
    public final ExecutorService a = Executors.newSingleThreadExecutor();

    public class a implements Runnable {
        private final File file;

        public a(File file) {
            this.file = file;
        }

        @Override
        public void run() {
            file.setLastModified(System.currentTimeMillis());
        }
    }
}
