/*
 * Installs a process-wide uncaught-exception handler that turns crashes into queued JSON report
 * items, and offers postException for errors passed in directly. register wraps whatever default
 * handler existed, so each crash is first reported by postCrash and then handed on. Both reporting
 * paths copy the throwable's cause, stack frames, message and thread name into a JSON object
 * stored as ReportItem.log. They then pick a log type (4 for crashes, 3 for errors) and, when a
 * frame lies in the Banner, Interstitial or Native ad packages, fire the matching failure
 * callback.
 */
package com.syteno.android.core.logging;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.syteno.android.AppTvSDK;
import com.syteno.android.core.ATVUtils;
import com.syteno.android.core.DLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.Thread.UncaughtExceptionHandler;

public class AppTvReport implements UncaughtExceptionHandler {

    /**
     * Guards register so the handler is installed at most once per process; it is read and set
     * only inside the synchronized register.
     */
    public static boolean isRegistered = false;
    public Context context;

    /**
     * Static, so each new AppTvReport overwrites the value seen by all instances.
     */
    public static String ua = "";
    public UncaughtExceptionHandler defaultHandler;

    public AppTvReport(Context activity) {
        // The application context is kept rather than the passed one, so the handler, which lives
        // for the rest of the process, does not hold on to an activity.
        context = activity.getApplicationContext();
        ua = getUserAgent(activity);
    }

    public static String getUserAgent(Context context) {

        // A WebView is only created on the main looper's thread; any other thread, or any failure
        // while creating it, yields the fixed fallback string.
        if (Looper.getMainLooper().getThread() == Thread.currentThread())
            try {
                WebView wv = new WebView(context);
                return wv.getSettings().getUserAgentString();
            } catch (Throwable t) {
                DLog.d("getUserAgent", "Error" + t.getLocalizedMessage());
                return "Android - unable to get user agent";
            }
        else
            return "Android - unable to get user agent";

    }

    public static String getCause(Exception e) {
        try {
            // A null cause makes toString throw NullPointerException, which is caught here, so the
            // result is an empty string.
            return e.getCause().toString();
        } catch (Exception ex) {
            return "";
        }

    }

    public static String getCurrentThreadName() {
        try {
            return Thread.currentThread().getName();
        } catch (Exception ex) {
            return "";
        }

    }

    public static String getErrorMessage(Exception e) {
        try {
            // Returns null when the throwable has no message; the catch only covers an exception
            // thrown by getMessage itself.
            return e.getMessage();
        } catch (Exception ex) {
            return "";
        }

    }

    public static JSONArray getErrorStack(Exception e) {
        StackTraceElement[] stackTrace;
        try {
            // Each frame becomes one string entry, in order; a failure part way through yields an
            // empty array rather than a partial one.
            JSONArray stackTraceArray = new JSONArray();
            stackTrace = e.getStackTrace();
            for (StackTraceElement stackTraceLine : stackTrace) {
                stackTraceArray.put(stackTraceLine.toString());
            }
            return stackTraceArray;
        } catch (Exception ex) {
            return new JSONArray();
        }

    }

    private void setDefaultHandler(UncaughtExceptionHandler pHandler) {
        defaultHandler = pHandler;
    }


    public static synchronized void register(Context context) {
        if (isRegistered){
            return;
        }

        // The constructor runs on the calling thread, so the user agent is a real one only when
        // register is called from the main thread.
        AppTvReport reportHandler = new AppTvReport(context);
        UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Keeping the previous handler lets uncaughtException chain to it; with none,
        // defaultHandler stays null and only postCrash runs.
        if (currentHandler != null) {
            reportHandler.setDefaultHandler(currentHandler);
        }
        Thread.setDefaultUncaughtExceptionHandler(reportHandler);

        isRegistered = true;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Post report here.
        postCrash(context, e);

        // Any Exception raised while reporting is caught inside postCrash, so the previous handler
        // is still reached when reporting fails.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    public static void postCrash(Context context, Throwable original) {
        // Wrapping gives the fallbacks their data: e's cause is original and its message is
        // original.toString(). For an IllegalStateException("boom") with no cause,
        // original.getCause().toString() throws, getCause(e) returns
        // "java.lang.IllegalStateException: boom", and that same text reaches the failure
        // callbacks through e.getLocalizedMessage().
        Exception e = new Exception(original);
        try {
            // The item is fetched before the SDK-frame check, so it is built even for crashes that
            // are then ignored.
            ReportItem item = ReportsQueueManager.getInstance(context).getDefaultReport(context);

            String cause;

            try {
                cause = original.getCause().toString();
            } catch (Exception ex) {
                cause = getCause(e);
            }

            JSONArray stacktrace = new JSONArray();

            // Each flag is set by the first matching frame and never cleared, so one crash can set
            // several flags and fire several callbacks.
            boolean isFromSDK = false;
            boolean isFromBanner = false;
            boolean isFromInterstitial = false;
            boolean isFromNative = false;

            try {
                StackTraceElement[] st = original.getStackTrace();
                for (StackTraceElement ste : st) {
                    String step = ste.toString();

                    // Substring match on AppTvSDK's package name, so frames from any subpackage of
                    // com.syteno.android count.
                    if (!isFromSDK && step.contains(AppTvSDK.class.getPackage().getName())) {
                        isFromSDK = true;
                    }
                    stacktrace.put(step);
                    if (!isFromBanner && step.contains("com.syteno.android.Ads.Banner")) {
                        isFromBanner = true;
                    }
                    if (!isFromInterstitial && step.contains("com.syteno.android.Ads.Interstitial")) {
                        isFromInterstitial = true;
                    }
                    if (!isFromNative && step.contains("com.syteno.android.Ads.Native")) {
                        isFromNative = true;
                    }
                }
            } catch (Exception ex) {
                // The wrapper's frames are those captured when it was created in this method, not
                // the crash site; the flags keep whatever the loop had set before failing.
                stacktrace = getErrorStack(e);
            }

            // Only crashes that passed through SDK code are reported
            if(!isFromSDK){
                DLog.d("AppTvAnalytics", "dbg: ### Crash in non SDK component, ignore. ###");
                return;
            }

            String errorMessage;

            try {
                errorMessage = original.getMessage();
            } catch (Exception ex) {
                errorMessage = getErrorMessage(e);
            }


            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cause", cause);
            jsonObject.put("stack", stacktrace);
            jsonObject.put("errorMessage", errorMessage);
            jsonObject.put("thread", getCurrentThreadName());

            // Type 4 together with addCrashLog marks crashes, while postException uses type 3 and
            // addErrorLog.
            item.logType = 4;
            item.log = jsonObject.toString();
            ReportsQueueManager.getInstance(context).addCrashLog(item);

            // Call SDK Banner/Interstitial/Native Failed Method
            if (isFromBanner) {
                ATVUtils.call_onBannerFailed(context, e.getLocalizedMessage());
            }
            if (isFromInterstitial) {
                ATVUtils.call_onInterstitialFailed(context, e.getLocalizedMessage());
            }
            if (isFromNative) {
                ATVUtils.call_onNativeFailed(context, e.getLocalizedMessage());
            }


        } catch (Exception ex) {
            // Every Exception is swallowed here, so postCrash never throws back into
            // uncaughtException.
            DLog.d("AppTvGraylog", "incomplete");
        }
    }

    /**
     * Same extraction as postCrash but with no SDK-frame filter, so every call is queued, tagged
     * with unitId as the ad unit.
     */
    public static void postException(Context context, Throwable e, String unitId) {
        Exception wrapped = new Exception(e);
        try {
            ReportItem item = ReportsQueueManager.getInstance(context).getDefaultReport(context);
            item.adUnitId = unitId;

            String cause;

            try {
                cause = e.getCause().toString();
            } catch (Exception ex) {
                cause = getCause(wrapped);
            }

            JSONArray stacktrace = new JSONArray();


            boolean isFromBanner = false;
            boolean isFromInterstitial = false;
            boolean isFromNative = false;

            try {
                StackTraceElement[] st = e.getStackTrace();
                for (StackTraceElement ste : st) {
                    String step = ste.toString();
                    stacktrace.put(step);

                    if (!isFromBanner && step.contains("com.syteno.android.Ads.Banner")) {
                        isFromBanner = true;
                    }
                    if (!isFromInterstitial && step.contains("com.syteno.android.Ads.Interstitial")) {
                        isFromInterstitial = true;
                    }
                    if (!isFromNative && step.contains("com.syteno.android.Ads.Native")) {
                        isFromNative = true;
                    }
                }
            } catch (Exception ex) {
                // wrapped was created in this method, so the fallback frames start here rather
                // than where the error happened.
                stacktrace = getErrorStack(wrapped);
            }

            String errorMessage;
            try {
                errorMessage = e.getMessage();
            } catch (Exception ex) {
                errorMessage = getErrorMessage(wrapped);
            }


            JSONObject jsonObject = new JSONObject();

            jsonObject.put("cause", cause);
            jsonObject.put("stack", stacktrace);
            jsonObject.put("errorMessage", errorMessage);
            jsonObject.put("thread", getCurrentThreadName());

            item.logType = 3;
            item.log = jsonObject.toString();
            ReportsQueueManager.getInstance(context).addErrorLog(item);

            // Call SDK Banner/Interstitial/Native Failed Method
            if (isFromBanner) {
                ATVUtils.call_onBannerFailed(context, wrapped.getLocalizedMessage());
            }
            if (isFromInterstitial) {
                ATVUtils.call_onInterstitialFailed(context, wrapped.getLocalizedMessage());
            }
            if (isFromNative) {
                ATVUtils.call_onNativeFailed(context, wrapped.getLocalizedMessage());
            }

        } catch (Exception ex) {
            DLog.d("AppTvGraylog", "incomplete");
        }
    }

}
