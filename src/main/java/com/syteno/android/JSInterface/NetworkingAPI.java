/*
 * Exposes networking and module-loading calls to JavaScript by forwarding them to the
 * JavascriptEngine given at construction, and rewrites video URLs through the proxy from
 * ProxyFactory. Each engine-backed method checks for a null engine first. When the engine is null,
 * void calls are dropped silently, while getResponse and require return an empty string instead of
 * null. log writes its argument to the debug log and uses neither field.
 */
package com.syteno.android.JSInterface;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.syteno.android.core.DLog;
import com.syteno.android.core.javascriptengine.JavascriptEngine;
import com.syteno.android.core.javascriptengine.proxies.ProxyFactory;

public class NetworkingAPI {
    public JavascriptEngine mEngine;
    public ProxyFactory proxy;

    public NetworkingAPI(Context context, JavascriptEngine engine) {
        this.mEngine = engine;
        // This may yield null; cacheVideoURL checks for that and falls back to the original url.
        this.proxy = ProxyFactory.getOurProxy(context);
    }

    @JavascriptInterface
    public void AVTimeout(String guid, int timeout) {
        if (this.mEngine != null) {
            this.mEngine.AVTimeout(guid, timeout);
        }
    }

    /**
     * With no proxy, the input url is returned as is; otherwise the proxy's rewritten URL is
     * returned with the flag fixed at false.
     */
    @JavascriptInterface
    public String cacheVideoURL(String url) {
        if (this.proxy != null)
            return this.proxy.getOurProxyUrl(url, false);
        else
            return url;
    }

    /**
     * All eight arguments pass straight through to the engine in the same order; nothing is
     * validated or converted here.
     */
    @JavascriptInterface
    public void fireAndForget(String url, String method, String body, long delay, long timeout,
                              int retries, long retry_delay, int retry_timeout) {
        if (this.mEngine != null) {
            this.mEngine.fireAndForget(url, method, body, delay, timeout, retries, retry_delay,
                    retry_timeout);
        }
    }

    @JavascriptInterface
    public String getResponse(String guid) {
        if (this.mEngine != null) {
            return this.mEngine.getResponse(guid);
        }

        return "";
    }

    @JavascriptInterface
    public void log(String s) {
        DLog.d("ApptvSDK",s);
    }

    @JavascriptInterface
    public void request(String url,String method, String responseGUID, String body) {
        if (this.mEngine != null) {
            this.mEngine.request(url, method, responseGUID, body);
        }
    }

    @JavascriptInterface
    public void requestJSON(String url,String method, String responseGUID, String body) {
        if (this.mEngine != null) {
            this.mEngine.requestJSON(url, method, responseGUID, body);
        }
    }

    @JavascriptInterface
    public String require(String s) {
        if (this.mEngine != null)
            return mEngine.require(s);
        else
            return "";
    }
}
