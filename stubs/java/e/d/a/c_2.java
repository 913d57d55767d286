// Stand-in (stubs/) for part of a video caching proxy library that no registry here serves.
// Only the members that ProxyFactory touches; it runs no proxy and caches nothing.
package e.d.a;

import e.d.a.p.d_2;
import e.d.a.p.e_2;

import java.io.File;

/** The cache configuration: root folder, file name generator, disk usage, source info, headers. */
public class c_2 {
    public final File a;
    public final e_2 b;
    public final d_2 c;
    public final e.d.a.r.a d;
    public final e.d.a.q.a e;

    public c_2(File cacheRoot, e_2 fileNameGenerator, d_2 diskUsage, e.d.a.r.a sourceInfoStorage, e.d.a.q.a headers) {
        this.a = cacheRoot;
        this.b = fileNameGenerator;
        this.c = diskUsage;
        this.d = sourceInfoStorage;
        this.e = headers;
    }
}
