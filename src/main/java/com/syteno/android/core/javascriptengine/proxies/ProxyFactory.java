/*
 * Lazily builds one process-wide f_2 object configured with the app's cache directory, then
 * rewrites URLs through it. getOurProxy caches a ProxyFactory whose creation first fills the
 * static sharedProxy via newProxy. getOurProxyUrl reads only that static field, so it returns URLs
 * unchanged until a proxy has been built.
 */
package com.syteno.android.core.javascriptengine.proxies;

import android.content.Context;
import android.net.Uri;

import e.d.a.c_2;
import e.d.a.f_2;
import e.d.a.l;
import e.d.a.o;
import e.d.a.p.d_2;
import e.d.a.p.e_2;
import e.d.a.r.a;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Locale;

public class ProxyFactory {

    public static f_2 sharedProxy;

    public static ProxyFactory sharedOurProxy;

    public static f_2 newProxy(Context ctx) {
        try {
            Class[] paramTypes = new Class[2];
            paramTypes[0] = String.class;
            paramTypes[1] = Boolean.TYPE;

            // The reflective lookup only gates construction: if the class or the
            // getProxyUrl(String, boolean) method cannot be found, the exception is swallowed
            // below and null is returned.
            Class c = Class.forName("e.d.a.f");
            Method aMethod = c.getMethod("getProxyUrl",paramTypes);
            if (aMethod != null) {

                a sourceInfoStorage = new a(ctx);
                o.a(ctx);
                new e.d.a.p.f_2(1024L * 1024 * 512);
                e_2 fileNameGenerator = new e_2();
                e.d.a.q.a headers = new e.d.a.q.a();


                // 1024L * 1024 * 20 evaluates to 20,971,520 and is passed as a long.
                e.d.a.p.f_2 cacheSizePolicy = new e.d.a.p.f_2(1024L * 1024 * 20);
                File cacheDir = ctx.getCacheDir();
                if (cacheDir == null) {
                    return null;
                }
                c_2 diskCache = new c_2(cacheDir, fileNameGenerator, cacheSizePolicy, sourceInfoStorage, headers);

                return new f_2(diskCache, null);
            }
        } catch (Exception e) {

        }
        return null;
    }

    public static ProxyFactory newOurProxy(Context ctx) {
        // A null result leaves sharedProxy null, so every later call tries newProxy again.
        if (sharedProxy == null) {
            sharedProxy = newProxy(ctx);
        }

        return new ProxyFactory();
    }

    public static ProxyFactory getOurProxy(Context ctx) {
        if (sharedOurProxy == null) {
            sharedOurProxy = newOurProxy(ctx);
        }

        return sharedOurProxy;
    }

    public String getOurProxyUrl(String originalUrl, boolean forCache) {
        if (sharedProxy != null) {
            if (forCache) {
                if (originalUrl == null) {
                    throw new NullPointerException("Url can't be null!");
                }
                c_2 config = sharedProxy.g;
                File cachedFile = new File(config.a, config.b.a(originalUrl));
                if (cachedFile.exists()) {
                    // Mark the cached file as recently used
                    d_2 diskUsage = (d_2) config.c;
                    diskUsage.a.submit(diskUsage.new a(cachedFile));
                    return Uri.fromFile(cachedFile).toString();
                }
            }
            if (sharedProxy.c()) {
                return String.format(Locale.US, "http://%s:%d/%s", "127.0.0.1", sharedProxy.e_4, l.e(originalUrl));
            }
        }

        return originalUrl;
    }
}
