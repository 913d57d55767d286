/*
 * Relays ad lifecycle events raised by JavaScript controller code to the Java listeners of banner,
 * interstitial and native ads, each event naming its ad by GUID. Most event methods resolve the
 * GUID through ControllerEngine on the calling thread and read the ad's listener there. They then
 * post an AppTvRunnable to the shared handler, so the listener itself runs on that handler's
 * thread. An unknown GUID or an absent listener turns the call into a no-op apart from its log
 * line. The two tracker-start methods post a call on the ad instead of on a listener, and
 * nativeReady hands its payload to the native ad without posting at all.
 */
package com.syteno.android.JSInterface;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.syteno.android.Ads.BannerInner;
import com.syteno.android.Ads.InterstitialActivity;
import com.syteno.android.Ads.InterstitialInner;
import com.syteno.android.Ads.NativeInner;
import com.syteno.android.core.DLog;
import com.syteno.android.core.javascriptengine.ControllerEngine;
import com.syteno.android.core.utils.AppTvRunnable;

public class ListenerAPI {
    /**
     * Handed to every AppTvRunnable this class builds, together with the ad's unit id; nothing
     * else in this class reads it.
     */
    public Context mContext;
    /**
     * Every posted task goes to this handler, so callbacks run on its thread in the order they
     * were posted. It is dereferenced as soon as a matching ad is found, so it must not be null by
     * then.
     */
    public Handler mMainHandler;

    /**
     * Both values are stored as given; this class never null-checks either of them.
     */
    public ListenerAPI(Context context, Handler handler) {
        this.mContext = context;
        this.mMainHandler = handler;
    }

    /**
     * Handles a banner click, passing url untouched to onBannerClicked. The lookup and the
     * listener read happen now, on the calling thread, so a listener swapped after the post but
     * before the task runs still receives this click.
     */
    @JavascriptInterface
    public void bannerClicked(final String guid, final String url) {
        DLog.v("ApptvSDK", "dbg: ### CONTROLLER calls bannerClicked(" + guid + ") ###");
        // Null means no banner is found for this GUID; the event is then dropped, with only the
        // log line above as a trace.
        final BannerInner bannerAd = ControllerEngine.getBannerByGUID(guid);
        if (bannerAd != null) {
            final BannerInner.BannerInnerListener listener = bannerAd.getListener();
            if (listener != null) {
                // Only final or effectively final locals can be used inside this anonymous
                // runnable, which is why the ad, the listener and the parameters are captured as
                // they are. Reassigning any of them in this method would stop it compiling.
                mMainHandler.post(new AppTvRunnable(mContext, bannerAd.getAdUnitId()) {
                    @Override
                    public void appTvRun() {
                        // This log is written inside the task, so it marks the actual dispatch on
                        // the handler's thread and can come later than the receipt log at the top
                        // of the method.
                        DLog.release("ApptvSDK", "dbg: >>>> ### onBannerClicked() ###");
                        listener.onBannerClicked(bannerAd,url);
                    }
                });
            }
        }
    }

    /**
     * Same lookup, listener read and post as bannerClicked, ending in onBannerClosed with only the
     * banner.
     */
    @JavascriptInterface
    public void bannerClosed(String guid) {
        DLog.v("ApptvSDK", "dbg: ### CONTROLLER calls bannerClosed(" + guid + ") ###");
        final BannerInner bannerAd = ControllerEngine.getBannerByGUID(guid);
        if (bannerAd != null) {
            final BannerInner.BannerInnerListener listener = bannerAd.getListener();
            if (listener != null) {
                mMainHandler.post(new AppTvRunnable(mContext, bannerAd.getAdUnitId()) {
                    @Override
                    public void appTvRun() {
                        DLog.release("ApptvSDK", "dbg: >>>> ### onBannerClosed() ###");
                        listener.onBannerClosed(bannerAd);
                    }
                });
            }
        }
    }

    /**
     * The error text reaches three places unchanged: the receipt log, the dispatch log and
     * onBannerLoadFailed. A null error is passed on as null and appears in the logs as the word
     * null.
     */
    @JavascriptInterface
    public void bannerFailed(String guid, String error) {
        DLog.v("ApptvSDK", "dbg: ### CONTROLLER calls bannerFailed(" + guid + ", " + error + ") ###");
        final BannerInner bannerAd = ControllerEngine.getBannerByGUID(guid);
        if (bannerAd != null) {
            final BannerInner.BannerInnerListener listener = bannerAd.getListener();
            if (listener != null) {
                mMainHandler.post(new AppTvRunnable(mContext, bannerAd.getAdUnitId()) {
                    @Override
                    public void appTvRun() {
                        DLog.release("ApptvSDK", "dbg: >>>> ### onBannerLoadFailed(" + error + ") ###");
                        listener.onBannerLoadFailed(bannerAd, error);
                    }
                });
            }
        }
    }

    /**
     * Same flow as bannerClosed, ending in onBannerFinished. No order between the finished, closed
     * and shown events is enforced here; each is forwarded as it arrives.
     */
    @JavascriptInterface
    public void bannerFinished(String guid) {
        DLog.v("ApptvSDK", "dbg: ### CONTROLLER calls bannerFinished(" + guid + ") ###");
        final BannerInner bannerAd = ControllerEngine.getBannerByGUID(guid);
        if (bannerAd != null) {
            final BannerInner.BannerInnerListener listener = bannerAd.getListener();
            if (listener != null) {
                mMainHandler.post(new AppTvRunnable(mContext, bannerAd.getAdUnitId()) {
                    @Override
                    public void appTvRun() {
                        DLog.release("ApptvSDK", "dbg: >>>> ### onBannerFinished() ###");
                        listener.onBannerFinished(bannerAd);
                    }
                });
            }
        }
    }

    /**
     * Forwards a load success as onBannerLoaded; unlike interstitialLoaded, no response payload is
     * received or stored for banners.
     */
    @JavascriptInterface
    public void bannerLoaded(String guid) {
        DLog.v("ApptvSDK", "dbg: ### CONTROLLER calls bannerLoaded(" + guid + ") ###");
        final BannerInner bannerAd = ControllerEngine.getBannerByGUID(guid);
        if (bannerAd != null) {
            final BannerInner.BannerInnerListener listener = bannerAd.getListener();
            if (listener != null) {
                mMainHandler.post(new AppTvRunnable(mContext, bannerAd.getAdUnitId()) {
                    @Override
                    public void appTvRun() {
                        DLog.release("ApptvSDK", "dbg: >>>> ### onBannerLoaded() ###");
                        listener.onBannerLoaded(bannerAd);
                    }
                });
            }
        }
    }

    /**
     * The error string here is only logged; onBannerNoAd receives the banner alone, so the
     * listener cannot read the reason from this callback.
     */
    @JavascriptInterface
    public void bannerNoAd(String guid, String error) {
        DLog.v("ApptvSDK", "dbg: ### CONTROLLER calls bannerNoFill(" + guid + ", " + error + ") ###");
        final BannerInner bannerAd = ControllerEngine.getBannerByGUID(guid);
        if (bannerAd != null) {
            final BannerInner.BannerInnerListener listener = bannerAd.getListener();
            if (listener != null) {
                mMainHandler.post(new AppTvRunnable(mContext, bannerAd.getAdUnitId()) {
                    @Override
                    public void appTvRun() {
                        DLog.release("ApptvSDK", "dbg: >>>> ### onBannerNoAd(" + error + ") ###");
                        listener.onBannerNoAd(bannerAd);
                    }
                });
            }
        }
    }

    /**
     * Forwards onBannerShown through the same lookup and post as the other banner events.
     */
    @JavascriptInterface
    public void bannerShown(String guid) {
        DLog.v("ApptvSDK", "dbg: ### CONTROLLER calls bannerShown(" + guid + ") ###");
        final BannerInner bannerAd = ControllerEngine.getBannerByGUID(guid);
        if (bannerAd != null) {
            final BannerInner.BannerInnerListener listener = bannerAd.getListener();
            if (listener != null) {
                mMainHandler.post(new AppTvRunnable(mContext, bannerAd.getAdUnitId()) {
                    @Override
                    public void appTvRun() {
                        DLog.release("ApptvSDK", "dbg: >>>> ### onBannerShown() ###");
                        listener.onBannerShown(bannerAd);
                    }
                });
            }
        }
    }

    /**
     * Needs no listener: once the banner is found, startViewAbilityTracker is queued on the
     * handler, so it runs on that thread rather than on the JavaScript calling thread.
     */
    @JavascriptInterface
    public void bannerStartViewAbilityTracker(String guid) {
        DLog.v("ApptvSDK", "dbg: ### CONTROLLER calls bannerStartViewAbilityTracker(" + guid + ") ###");
        final BannerInner bannerAd = ControllerEngine.getBannerByGUID(guid);
        if (bannerAd !=  null) {
            mMainHandler.post(new AppTvRunnable(mContext, bannerAd.getAdUnitId()) {
                    @Override
                    public void appTvRun() {
                        bannerAd.startViewAbilityTracker();
                    }
            });
        }
    }
    // ------------------------------------------------- INTERSTITIAL ----------------------------------------------------------------
    @JavascriptInterface
    public void interstitialClicked(String guid,final String url) {
        // Interstitial events follow the same lookup-then-post pattern as the banner ones,
        // resolved through the interstitial GUID lookup; the clicked url is passed on unchanged.
        DLog.v("ApptvSDK", "dbg: ### CONTROLLER calls interstitialClicked(" + guid + ") ###");
        final InterstitialInner interstitialAd = ControllerEngine.getInterstitialByGUID(guid);
        if (interstitialAd != null) {
            final InterstitialInner.InterstitialInnerListener listener = interstitialAd.getListener();
            if (listener != null) {
                mMainHandler.post(new AppTvRunnable(mContext, interstitialAd.getAdUnitId()) {
                    @Override
                    public void appTvRun() {
                        DLog.release("ApptvSDK", "dbg: >>>> ### onInterstitialClicked() ###");
                        listener.onInterstitialClicked(interstitialAd,url);
                    }
                });
            }
        }
    }

    @JavascriptInterface
    public void interstitialClosed(String guid) {
        // Forwards onInterstitialClosed with only the interstitial.
        DLog.v("ApptvSDK", "dbg: ### CONTROLLER calls interstitialClosed(" + guid + ") ###");
        final InterstitialInner interstitialAd = ControllerEngine.getInterstitialByGUID(guid);
        if (interstitialAd != null) {
            final InterstitialInner.InterstitialInnerListener listener = interstitialAd.getListener();
            if (listener != null) {
                mMainHandler.post(new AppTvRunnable(mContext, interstitialAd.getAdUnitId()) {
                    @Override
                    public void appTvRun() {
                        DLog.release("ApptvSDK", "dbg: >>>> ### onInterstitialClosed() ###");
                        listener.onInterstitialClosed(interstitialAd);
                    }
                });
            }
        }
    }

    @JavascriptInterface
    public void interstitialFailed(String guid, String error) {
        // Like bannerFailed, this logs the error string twice and hands it unchanged to
        // onInterstitialLoadFailed.
        DLog.v("ApptvSDK", "dbg: ### CONTROLLER calls interstitialFailed(" + guid + ", " + error + ") ###");
        final InterstitialInner interstitialAd = ControllerEngine.getInterstitialByGUID(guid);
        if (interstitialAd != null) {
            final InterstitialInner.InterstitialInnerListener listener = interstitialAd.getListener();
            if (listener != null) {
                mMainHandler.post(new AppTvRunnable(mContext, interstitialAd.getAdUnitId()) {
                    @Override
                    public void appTvRun() {
                    	DLog.release("ApptvSDK", "dbg: >>>> ### onInterstitialLoadFailed(" + error + ") ###");
                        listener.onInterstitialLoadFailed(interstitialAd, error);
                    }
                });
            }
        }
    }

    @JavascriptInterface
    public void interstitialFinished(String guid) {
        // Forwards onInterstitialFinished; as with banners, no order against the closed or shown
        // events is checked here.
        DLog.v("ApptvSDK", "dbg: ### CONTROLLER calls interstitialFinished(" + guid + ") ###");
        final InterstitialInner interstitialAd = ControllerEngine.getInterstitialByGUID(guid);
        if (interstitialAd != null) {
            final InterstitialInner.InterstitialInnerListener listener = interstitialAd.getListener();
            if (listener != null) {
                mMainHandler.post(new AppTvRunnable(mContext, interstitialAd.getAdUnitId()) {
                    @Override
                    public void appTvRun() {
                        DLog.release("ApptvSDK", "dbg: >>>> ### onInterstitialFinished() ###");
                        listener.onInterstitialFinished(interstitialAd);
                    }
                });
            }
        }
    }
    /**
     * Only the GUID is logged; the adResponse payload is stored on the interstitial but never
     * written to the log.
     */
    @JavascriptInterface
    public void interstitialLoaded(String guid, String adResponse) {
        DLog.v("ApptvSDK", "dbg: ### CONTROLLER calls interstitialLoaded(" + guid + ") ###");
        final InterstitialInner interstitialAd = ControllerEngine.getInterstitialByGUID(guid);
        if (interstitialAd != null) {
            // Stored before the listener check and before posting, so the response is kept even
            // when no listener is set. It is also already on the ad by the time
            // onInterstitialLoaded runs.
            interstitialAd.setAdResponse(adResponse);
            final InterstitialInner.InterstitialInnerListener listener = interstitialAd.getListener();
            if (listener != null) {
                mMainHandler.post(new AppTvRunnable(mContext, interstitialAd.getAdUnitId()) {
                    @Override
                    public void appTvRun() {
                        DLog.release("ApptvSDK", "dbg: >>>> ### onInterstitialLoaded() ###");
                        listener.onInterstitialLoaded(interstitialAd);
                    }
                });
            }
        }
    }
    @JavascriptInterface
    public void interstitialNoAd(String guid, String error) {
        // As with banners, the error only reaches the logs; onInterstitialNoAd gets the
        // interstitial alone.
        DLog.v("ApptvSDK", "dbg: ### CONTROLLER calls interstitialNoAd(" + guid + ", " + error + ") ###");
        final InterstitialInner interstitialAd = ControllerEngine.getInterstitialByGUID(guid);
        if (interstitialAd != null) {
            final InterstitialInner.InterstitialInnerListener listener = interstitialAd.getListener();
            if (listener != null) {
                mMainHandler.post(new AppTvRunnable(mContext, interstitialAd.getAdUnitId()) {
                    @Override
                    public void appTvRun() {
                        DLog.release("ApptvSDK", "dbg: >>>> ### onInterstitialNoAd(" + error + ") ###");
                        listener.onInterstitialNoAd(interstitialAd);
                    }
                });
            }
        }
    }

    @JavascriptInterface
    public void interstitialShown(String guid) {
        // Forwards onInterstitialShown through the same post as the other interstitial events.
        DLog.v("ApptvSDK", "dbg: ### CONTROLLER calls interstitialShown(" + guid + ") ###");
        final InterstitialInner interstitialAd = ControllerEngine.getInterstitialByGUID(guid);
        if (interstitialAd != null) {
            final InterstitialInner.InterstitialInnerListener listener = interstitialAd.getListener();
            if (listener != null) {
                mMainHandler.post(new AppTvRunnable(mContext, interstitialAd.getAdUnitId()) {
                    @Override
                    public void appTvRun() {
                        DLog.release("ApptvSDK", "dbg: >>>> ### onInterstitialShown() ###");
                        listener.onInterstitialShown(interstitialAd);
                    }
                });
            }
        }
    }

    @JavascriptInterface
    public void interstitialStartViewAbilityTracker(String guid) {
        DLog.v("ApptvSDK", "dbg: ### CONTROLLER calls interstitialStartViewAbilityTracker(" + guid + ") ###");
        // Unlike the banner variant, this resolves the GUID to an InterstitialActivity rather than
        // an InterstitialInner, and no listener is involved; a null result drops the request.
        final InterstitialActivity interActivity = ControllerEngine.getInterstitialActivityByGUID(guid);
        if (interActivity !=  null) {
            mMainHandler.post(new AppTvRunnable(mContext, interActivity.getAdUnitId()) {
                @Override
                public void appTvRun() {
                    interActivity.startViewAbilityTracker();
                }
            });
        }
    }


    // ------------------------------------------------- NATIVE ---------------------------------------------------------
    @JavascriptInterface
    public void nativeClick(String guid) {
        // Native events use the native GUID lookup and otherwise follow the banner pattern.
        // nativeClick takes no url, so onNativeClicked receives only the ad.
        DLog.v("ApptvSDK", "dbg: ### CONTROLLER calls nativeClick(" + guid + ") ###");
        final NativeInner nativeAd = ControllerEngine.getNativeByGUID(guid);
        if (nativeAd != null) {
            final NativeInner.NativeInnerListener listener = nativeAd.getListener();
            if (listener != null) {
                mMainHandler.post(new AppTvRunnable(mContext, nativeAd.getAdUnitId()) {
                    @Override
                    public void appTvRun() {
                        DLog.release("ApptvSDK", "dbg: >>>> ### onNativeClicked() ###");
                        listener.onNativeClicked(nativeAd);
                    }
                });
            }
        }
    }

    @JavascriptInterface
    public void nativeError(String guid, String error) {
        // The error is logged and passed unchanged to onNativeLoadFailed, matching the banner and
        // interstitial failure handlers.
        DLog.v("ApptvSDK", "dbg: ### CONTROLLER calls nativeError(" + guid + ", " + error + ") ###");
        final NativeInner nativeAd = ControllerEngine.getNativeByGUID(guid);
        if (nativeAd != null) {
            final NativeInner.NativeInnerListener listener = nativeAd.getListener();
            if (listener != null) {
                mMainHandler.post(new AppTvRunnable(mContext, nativeAd.getAdUnitId()) {
                    @Override
                    public void appTvRun() {
                        DLog.release("ApptvSDK", "dbg: >>>> ### onNativeLoadFailed(" + error + ") ###");
                        listener.onNativeLoadFailed(nativeAd, error);
                    }
                });
            }
        }
    }

    @JavascriptInterface
    public void nativeNoAd(String guid, String error) {
        // The error is only logged; onNativeNoAd receives the ad alone.
        DLog.v("ApptvSDK", "dbg: ### CONTROLLER calls nativeNoAd(" + guid + ", " + error + ") ###");
        final NativeInner nativeAd = ControllerEngine.getNativeByGUID(guid);
        if (nativeAd != null) {
            final NativeInner.NativeInnerListener listener = nativeAd.getListener();
            if (listener != null) {
                mMainHandler.post(new AppTvRunnable(mContext, nativeAd.getAdUnitId()) {
                    @Override
                    public void appTvRun() {
                        DLog.release("ApptvSDK", "dbg: >>>> ### onNativeNoAd(" + error + ") ###");
                        listener.onNativeNoAd(nativeAd);
                    }
                });
            }
        }
    }

    /**
     * Unlike the other events, no listener is read and nothing is posted here.
     */
    @JavascriptInterface
    public void nativeReady(String guid, String adResponse) {
        DLog.v("ApptvSDK", "dbg: ### CONTROLLER calls nativeReady(" + guid + ") ###");
        final NativeInner nativeAd = ControllerEngine.getNativeByGUID(guid);
        if (nativeAd != null) {
            // Runs synchronously on the JavaScript calling thread before this method returns, not
            // on the handler's thread. An unknown GUID simply discards adResponse.
            nativeAd.handleAdResponse(adResponse);

        }
    }

    @JavascriptInterface
    public void nativeShown(String guid) {
        // Forwards onNativeShown through the handler like the other native events.
        DLog.v("ApptvSDK", "dbg: ### CONTROLLER calls nativeShown(" + guid + ") ###");
        final NativeInner nativeAd = ControllerEngine.getNativeByGUID(guid);
        if (nativeAd != null) {
            final NativeInner.NativeInnerListener listener = nativeAd.getListener();
            if (listener != null) {
                mMainHandler.post(new AppTvRunnable(mContext, nativeAd.getAdUnitId()) {
                    @Override
                    public void appTvRun() {
                        DLog.release("ApptvSDK", "dbg: >>>> ### onNativeShown() ###");
                        listener.onNativeShown(nativeAd);
                    }
                });
            }
        }
    }
}
