/*
 * Queues analytics reports (info, warning, script-error and caller-built logs) in a local database
 * and uploads them in batches as one gzipped JSON POST. The add methods build or accept a
 * ReportItem, and saveRecord filters it by the configured report level, may skip it when an equal
 * entry is already recorded, and stores it. Every database access is wrapped in ReportsQueueDB's
 * SDK lock plus an open/close pair. A Handler-posted task runs sendReportToServer once the
 * configured number of hours has passed since the last sync. When a server URL is set, each run
 * ends in onSyncFinished, which records the sync time and schedules the next run.
 */
package com.syteno.android.core.logging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.android.volley.VolleyError;
import com.syteno.android.AppTvSDK;
import com.syteno.android.core.ATVConfiguration;
import com.syteno.android.core.ATVStorage;
import com.syteno.android.core.ATVUtils;
import com.syteno.android.core.AppTvSettings;
import com.syteno.android.core.DLog;
import com.syteno.android.core.Networking;
import com.syteno.android.core.networking.GZippedPostRequest;
import com.syteno.android.core.utils.LayoutUtils;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to manage queue of logs. Add ,Delete and Find items from the Queue and Data base
 */

public class ReportsQueueManager {

    /**
     * Shared instance returned by getInstance; the constructor also assigns it, so the most
     * recently built manager is the one handed out.
     */
    public static ReportsQueueManager singleton;
    /**
     * Application context, which outlives any single Activity that might have been passed in, used
     * for every database, configuration and storage lookup.
     */
    public Context mCtx;
    /**
     * Created with new Handler(), so it is tied to the looper of the thread that builds the
     * manager, and the send task is dispatched on that thread.
     */
    public Handler mSendToServerHandler;
    /**
     * Posted with a delay by triggerSendToServer; removing it from the handler is how a pending
     * send is cancelled before a new one is scheduled.
     */
    public Runnable mSendToServerTask;


    /**
     * Instantiates a new Reports queue manager.
     */
    public ReportsQueueManager(Context context) {
        super();
        mCtx = context.getApplicationContext();
        mSendToServerHandler = new Handler();
        mSendToServerTask = new Runnable() {
            @Override
            public void run() {
                // Clears any other pending copy of this task so that one scheduled run does not
                // lead to a second upload shortly after.
                mSendToServerHandler.removeCallbacks(mSendToServerTask);
                sendReportToServer();
            }
        };

        singleton = this;

        // Starts the background cleanup, which in turn schedules the first upload.
        init();
    }

    /**
     * Wraps the plain message as {"errorMessage": message}, so the stored log is always a JSON
     * object string, and saves it off the calling thread.
     */
    private void addLog(String message, String componentName, String adUnitId, int logType) {
        ReportItem reportItem = getDefaultReport(mCtx);
        reportItem.componentName = componentName;
        reportItem.adUnitId = adUnitId;

        JSONObject log = new JSONObject();
        try {
            log.put("errorMessage", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        reportItem.log = log.toString();
        reportItem.logType = logType;
        SaveReportAsyncTask task = new SaveReportAsyncTask();
        task.reportItem = reportItem;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reportItem);
    }

    /**
     * Lazily creates the manager; synchronized so that concurrent first calls on different threads
     * do not each build one.
     */
    public static synchronized ReportsQueueManager getInstance(Context context) {
        if (singleton == null) {
            singleton = new ReportsQueueManager(context);
        }
        return singleton;
    }

    /**
     * Init queue
     **/

    private void init() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                // The lock is released only after close has run in the finally block, so no other
                // lock holder can see the database half open.
                ReportsQueueDB.aquireSdkLock();
                ReportsQueueDB db = new ReportsQueueDB(mCtx);
                try {
                    db.open();
                    // Prunes records by the configured age in days and size limit before anything
                    // else reads the queue.
                    db.deleteRecordsBasedOnExpiration("4.2.4",
                            ATVConfiguration.sharedInstance(mCtx).getAnalyticsReportExpirationDays(mCtx),
                            ATVConfiguration.sharedInstance(mCtx).getAnalyticsReportExpirationSize(mCtx));
                    db.deleteMasterTableRecordForExpiration("4.2.4");
                    // Items that were marked synced by a send that never got a response are reset
                    // here, so they are included again in the next batch.
                    db.markAllAsUnSynced();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.close();
                }
                ReportsQueueDB.releaseSdkLock();
                // Runs even if cleanup threw, so scheduling does not depend on the database
                // succeeding.
                triggerSendToServer();
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stamping the time before rescheduling makes the next delay count from now, after success,
     * failure or an empty queue alike.
     */
    private void onSyncFinished() {
        ATVStorage.sharedInstance(mCtx).setLastLogSyncTime(System.currentTimeMillis());
        triggerSendToServer();
    }

    /**
     * putOpt leaves out keys whose value is null, so missing metadata is omitted rather than sent
     * as null.
     */
    private JSONObject reportItemToJson(ReportItem reportItem) throws JSONException {
        JSONObject logJson = new JSONObject();
        logJson.putOpt("appVersion", reportItem.appVersion);
        logJson.putOpt("advertiserId", reportItem.advertiserId);
        logJson.putOpt("secId", reportItem.secId);
        logJson.putOpt("adUnitId", reportItem.adUnitId);
        logJson.putOpt("configVersion", reportItem.configVersion);
        logJson.putOpt("publicationVersion", reportItem.publicationVersion);
        logJson.putOpt("scriptsVersion", reportItem.scriptsVersion);
        logJson.putOpt("componentName", reportItem.componentName);
        logJson.putOpt("utc", reportItem.utc);
        logJson.putOpt("deviceModel", reportItem.deviceModel);
        logJson.putOpt("deviceManufacturer", reportItem.deviceManufacturer);
        logJson.putOpt("osVersion", reportItem.osVersion);
        logJson.putOpt("screenSize", reportItem.screenSize);
        logJson.putOpt("userAgent", reportItem.userAgent);
        logJson.putOpt("logType", reportItem.logType);
        try {
            // Logs stored as JSON text are sent as a nested object; anything that does not parse
            // is sent as the raw string instead.
            logJson.putOpt("log", new JSONObject(reportItem.log));
        } catch (Exception e) {
            logJson.putOpt("log", reportItem.log);
        }

        return logJson;
    }

    private void saveRecord(ReportItem reportItem) {

        // A level of 0 drops everything; otherwise logs whose type is below the level are dropped.
        // For example, level 2 drops info logs (type 1) and keeps warnings (2) and types 3 and 4.
        int logLevel = ATVConfiguration.sharedInstance(mCtx).getAnalyticsReportLevel(mCtx);
        if (logLevel == 0) {
            DLog.v("AppTvAnalytics", "dbg: ### analytics is OFF, Ignoring log ###");
            return;
        } else if (logLevel > reportItem.logType) {
            DLog.v("AppTvAnalytics", "dbg: ### analytics is OFF for " + reportItem.toStringLogType() + " Type, Ignoring log ###");
            return;
        }

        // Read before taking the lock so the configuration lookup does not extend the time the
        // lock is held.
        int agglogic = ATVConfiguration.sharedInstance(mCtx).getAnalyticsAggregationLogic(mCtx);
        ReportsQueueDB.aquireSdkLock();
        ReportsQueueDB db = new ReportsQueueDB(mCtx);
        try {
            db.open();
            boolean needToAddLog = true;
            String cause = "";
            String message = "";
            String stackTrace = "";
            if (agglogic == ATVConfiguration.ANALYTICS_REPORT_AGG_LOGIC_SEND_ONCE) {
                // Stack-trace based logs (types 4 and 3) are deduplicated by cause and top frame
                if (reportItem.logType == 4 || reportItem.logType == 3) {
                    try {
                        JSONObject log = new JSONObject(reportItem.log);
                        JSONArray stack = log.optJSONArray("stack");
                        cause = log.optString("cause", "");
                        if (stack.length() > 0) {
                            stackTrace = stack.optString(0, "");
                        }

                        // The key is the SDK version, the cause and only the first stack frame, so
                        // two traces with the same cause and top frame count as duplicates.
                        needToAddLog = !db.containsStackTrace(reportItem.sdkVersion, cause, stackTrace);
                    } catch (JSONException e) {
                    }
                } else if (reportItem.logType == 1 || reportItem.logType == 2) {
                    // Info and warning logs are deduplicated by message
                    message = reportItem.log;
                    // For these types the compared text is the whole stored log, which for
                    // addLog-built items is the JSON wrapper around the message.
                    needToAddLog = !db.containsMessage(reportItem.sdkVersion, message);
                }

            }

            if (needToAddLog) {
                db.addReportItem(reportItem);
                // Besides the queued item, its dedup key goes into the master table, which is what
                // containsStackTrace and containsMessage look up later.
                db.addMasterLog(reportItem.sdkVersion, cause, stackTrace, message);
            } else {
                DLog.d("AppTvAnalytics", "dbg: ### Report already exist in db, not adding again ###");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        ReportsQueueDB.releaseSdkLock();
    }

    private void sendReportToServer() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                String url = ATVConfiguration.sharedInstance(mCtx).getLogServerUrl(mCtx);
                // Without a URL the run stops here without rescheduling, so uploads stay idle
                // until something else triggers a send.
                if (url == null || url.trim().isEmpty()) {
                    DLog.d("AppTvAnalytics", "dbg: ### Log server URL is empty, do not send logs. ###");
                    return null;
                }
                DLog.d("AppTvAnalytics", "dbg: ### Getting logs to send ###");

                List<ReportItem> reportItems = null;
                ReportsQueueDB.aquireSdkLock();
                ReportsQueueDB db = new ReportsQueueDB(mCtx);
                try {
                    db.open();
                    // Items are flagged as synced in the same locked step that reads them, so a
                    // concurrent run does not pick up the same batch.
                    reportItems = db.getAllAndMarkAsSynced();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.close();
                }
                ReportsQueueDB.releaseSdkLock();

                if (reportItems == null || reportItems.isEmpty()) {
                    DLog.d("AppTvAnalytics", "dbg: ### No Logs to send. ###");
                    // An empty queue still counts as a sync, so the next check is pushed a full
                    // period ahead.
                    onSyncFinished();
                    return null;
                }

                JSONObject logs = new JSONObject();
                try {
                    logs.putOpt("applicationId", ATVUtils.getAppID(mCtx));
                    logs.putOpt("sdkVersion", "4.2.4");

                    // With SEND_ALWAYS, duplicates are still stored in the database but are
                    // collapsed within a single upload batch.
                    int agglogic = ATVConfiguration.sharedInstance(mCtx).getAnalyticsAggregationLogic(mCtx);
                    HashMap<String, String> causeToStackMap = new HashMap<>();
                    HashSet<String> messageSet = new HashSet<>();
                    JSONArray reportArray = new JSONArray();
                    for (ReportItem reportItem : reportItems) {
                        boolean addLog = true;
                        if (agglogic == ATVConfiguration.ANALYTICS_REPORT_AGG_LOGIC_SEND_ALWAYS) {
                            if (reportItem.logType == 4 || reportItem.logType == 3) {
                                try {
                                    JSONObject log = new JSONObject(reportItem.log);
                                    JSONArray stack = log.optJSONArray("stack");
                                    String cause = log.optString("cause", "");
                                    String stackTrace = "";
                                    if (stack.length() > 0) {
                                        stackTrace = stack.optString(0, "");
                                    }

                                    // The map holds only the latest top frame per cause. For
                                    // example, items with cause A and frames X, X, Y send the
                                    // first and third; the second is dropped and A then maps to Y.
                                    if (causeToStackMap.containsKey(cause) && causeToStackMap.get(cause).equals(stackTrace)) {
                                        addLog = false;
                                    } else {
                                        causeToStackMap.put(cause, stackTrace);
                                    }


                                } catch (JSONException e) {
                                }
                            } else if (reportItem.logType == 1 || reportItem.logType == 2) {
                                // Info and warning duplicates in the same batch are matched on the
                                // exact stored log text.
                                if (messageSet.contains(reportItem.log)) {
                                    addLog = false;
                                } else {
                                    messageSet.add(reportItem.log);
                                }
                            }

                        }

                        // Items skipped here are still in finalReportItems, so a successful
                        // response deletes them along with the sent ones.
                        if (addLog) {
                            reportArray.put(reportItemToJson(reportItem));
                        }
                    }
                    logs.putOpt("logs", reportArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                DLog.v("AppTvAnalytics", "dbg: ### Sending Logs: ###");
                DLog.v("AppTvAnalytics", logs.toString());

                // A final copy is needed so the anonymous response listeners can refer to the
                // batch.
                final List<ReportItem> finalReportItems = reportItems;

                GZippedPostRequest request = new GZippedPostRequest(url, logs, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DLog.d("AppTvAnalytics", "dbg: ### Logs sent successfully with: response = [" + response + "] ###");
                        ReportsQueueDB.aquireSdkLock();
                        ReportsQueueDB db = new ReportsQueueDB(mCtx);
                        try {
                            db.open();
                            // Only the items of this batch are removed; logs saved while the
                            // request was in flight remain queued.
                            db.deleteAllReportItems(finalReportItems);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            db.close();
                        }
                        ReportsQueueDB.releaseSdkLock();
                        onSyncFinished();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DLog.d("AppTvAnalytics", "dbg: ### Error while sending logs: error = [" + error + "] ###");
                        ReportsQueueDB.aquireSdkLock();
                        ReportsQueueDB db = new ReportsQueueDB(mCtx);
                        try {
                            db.open();
                            // Failed items become unsynced again and are retried with the next
                            // scheduled batch rather than right away.
                            db.markAllUnSynced(finalReportItems);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            db.close();
                        }
                        ReportsQueueDB.releaseSdkLock();
                        onSyncFinished();
                    }
                });

                Networking.sharedInstance(mCtx).startVolleyRequest(mCtx, request);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void triggerSendToServer() {
        // Any pending run is cancelled first, so at most one send is ever scheduled through this
        // handler.
        mSendToServerHandler.removeCallbacks(mSendToServerTask);
        long lastSync = ATVStorage.sharedInstance(mCtx).getLastLogSyncTime(0L);
        int hours = ATVConfiguration.sharedInstance(mCtx).getAnalyticsReportFrequency(mCtx);
        if (hours != 0) {
            // Example: a 6-hour frequency with the last sync one hour ago gives a delay of 5
            // hours, 18,000,000 ms. With no stored sync time the default 0 makes the target long
            // past.
            long triggerInMillis = lastSync + TimeUnit.HOURS.toMillis(hours);
            DLog.d("AppTvAnalytics", "dbg: ### Sending next logs in :" + (triggerInMillis - System.currentTimeMillis()) + " ###");
            // Handler treats a negative delay as zero, so an overdue sync is dispatched at the
            // next chance on the handler's thread.
            mSendToServerHandler.postDelayed(mSendToServerTask, triggerInMillis - System.currentTimeMillis());

        } else {
            DLog.d("AppTvAnalytics", "dbg: ### Log frequency set to 0, Not scheduling sync. ###");
        }

    }

    /**
     * Add crash to the Queue and DataBase
     *
     * @param crashData
     */
    public void addCrashLog(ReportItem crashData) {
        if (crashData == null) {
            DLog.v("AppTvAnalytics", "dbg: ### ERR: crashData is null ###");
            return;
        }
        // Unlike the other add methods, this saves on the calling thread before returning, so the
        // record is written before the call completes.
        saveRecord(crashData);
    }

    /**
     * Add error to the Queue and DataBase
     *
     * @param reportItem
     */
    public void addErrorLog(ReportItem reportItem) {
        if (reportItem == null) {
            DLog.v("AppTvAnalytics", "dbg: ### ERR: crashData is null ###");
            return;
        }
        // Saving runs on the thread pool so the caller is not blocked by the database lock or disk
        // access.
        SaveReportAsyncTask task = new SaveReportAsyncTask();
        task.reportItem = reportItem;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reportItem);
    }

    public void addInfoLog(String message, String componentName, String adUnitId) {
        addLog(message, componentName, adUnitId, 1);
    }

    /**
     * Converts a script error object: "msg" becomes the cause, "line" becomes the single stack
     * frame and "error" the message, so dedup treats errors with the same msg and line as one.
     */
    public void addJsError(JSONObject error) {
        ReportItem reportItem = getDefaultReport(mCtx);
        reportItem.componentName = "Scripts";

        JSONObject log = new JSONObject();
        try {
            log.put("cause", error.optString("msg", ""));

            JSONArray stack = new JSONArray();
            stack.put(error.optString("line", ""));
            log.put("stack", stack);
            log.put("errorMessage", error.optString("error", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        reportItem.log = log.toString();
        // Type 3 routes it through the cause-and-top-frame dedup and makes it subject to the level
        // filter for that type.
        reportItem.logType = 3;
        SaveReportAsyncTask task = new SaveReportAsyncTask();
        task.reportItem = reportItem;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reportItem);
    }

    public void addWarningLog(String message, String componentName, String adUnitId) {
        addLog(message, componentName, adUnitId, 2);
    }

    /**
     * Gathers the app, configuration and device metadata common to all reports and stamps the
     * current time in milliseconds; callers then set the component, log and type.
     */
    public ReportItem getDefaultReport(Context ctx) {
        ReportItem reportItem = new ReportItem();
        reportItem.secId = AppTvSDK.getInstance().getSecId();
        reportItem.appVersion = ATVUtils.getAppVersion(ctx);
        reportItem.sdkVersion = "4.2.4";
        reportItem.advertiserId = AppTvSettings.getInstance(mCtx).get_oAndadvid();
        reportItem.configVersion = ATVConfiguration.sharedInstance(ctx).getConfigVersion(ctx);
        reportItem.scriptsVersion = ATVConfiguration.sharedInstance(ctx).getScriptsVersion(ctx);
        reportItem.publicationVersion = ATVConfiguration.sharedInstance(ctx).getPublicationsVersion(ctx);
        reportItem.deviceManufacturer = Build.MANUFACTURER;
        reportItem.deviceModel = Build.MODEL;
        reportItem.osVersion = Build.VERSION.SDK_INT;
        reportItem.userAgent = AppTvReport.getUserAgent(ctx);
        Point screenSize = LayoutUtils.getScreenSizeInPx(ctx);
        // Stored as width "x" height in pixels, for example "1920x1080".
        reportItem.screenSize = screenSize.x + "x" + screenSize.y;
        reportItem.utc = System.currentTimeMillis();
        return reportItem;
    }

    /**
     * An inner class so that doInBackground can call the manager's saveRecord; the private
     * constructor limits creation to this class.
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveReportAsyncTask extends AsyncTask<ReportItem, String, Void> {
        /**
         * The item actually saved; the varargs passed to execute are not read, so callers must set
         * this field before executing.
         */
        public ReportItem reportItem;

        private SaveReportAsyncTask() {}

        @Override
        public Void doInBackground(ReportItem... params) {
            saveRecord(reportItem);
            return null;
        }
    }

}
