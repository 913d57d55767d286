/*
 * Manages one interstitial ad request from loading to display. The constructor registers the
 * instance with ControllerEngine, binds a handler to the main looper, and installs an
 * InternalListener that forwards display events to the app's listener. load() checks the release
 * flag, connectivity and SDK state, registers that InternalListener, and waits for the SDK to
 * finish loading. After a 200 ms delay and a device-id lookup, ReallyLoad sizes the ad, stores the
 * request parameters and calls the controller. The controller then calls back into setTagHTML,
 * which builds and launches the InterstitialActivity intent. show() works only after setAdResponse
 * has supplied a non-empty response.
 */
package com.syteno.android.Ads;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;

import com.syteno.android.AppTvSDK;
import com.syteno.android.core.ATVStorage;
import com.syteno.android.core.ATVUtils;
import com.syteno.android.core.AppTvSettings;
import com.syteno.android.core.DLog;
import com.syteno.android.core.javascriptengine.ControllerEngine;
import com.syteno.android.core.logging.AppTvReport;
import com.syteno.android.core.utils.AppTvRunnable;
import com.syteno.android.core.utils.LayoutUtils;
import com.syteno.android.core.utils.SizeUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialInner{

    /**
     * Intent extra keys written by setTagHTML; the unit id and position extras use the literal
     * keys "adUnitId" and "adPosition" instead.
     */
    public static final String AD_WIDTH = "adWidth";
    public static final String AD_HEIGHT = "adHeight";
    public static final String AD_TYPE = "adType";
    public static final String AD_RESPONSE = "adResp";
    public static final String AD_INVH = "invh";
    public static final String AD_GUID = "guid";
    public static final String AD_CB_ID = "adCbId";
    public static final String ORIENTATION = "orientation";
    public static final String AD_ADAPTER = "adapterName";
    public int mAdPosition;

    /**
     * Set by loadWithSize so that ReallyLoad keeps the caller's width and height instead of
     * calling calculateSize.
     */
    public boolean manualSize = false;

    /**
     * Events that reach this ad through InterstitialCommunication once load() has registered
     * internal_listener; the instance built in the constructor forwards four of them and only logs
     * onError.
     */
    public interface InternalListener {
        void onShown();
        void onFinished();
        void onClosed();
        void onClicked(final String clickUrl);
        void onError(String reason);
    }

    public interface InterstitialInnerListener {
        void onInterstitialLoaded(InterstitialInner ad);
        void onInterstitialLoadFailed(InterstitialInner ad, String error);
        void onInterstitialShown(InterstitialInner ad);
        void onInterstitialClicked(InterstitialInner ad, String clickUrl);
        void onInterstitialClosed(InterstitialInner ad);

        void onInterstitialFinished(InterstitialInner ad);

        void onInterstitialNoAd(InterstitialInner ad);

    }

    /**
     * After a full construction this is never null, because it starts as emptyListener and
     * setListener swaps null for emptyListener; it stays null only when the constructor returned
     * early because the SDK was not initialized.
     */
    public InterstitialInnerListener mInterstitialListener = null;
    public Intent interstitialActivityIntent;
    public InternalListener internal_listener = null;

    public String mGuid = null;
    public String mInvh = null;
    public String mAdUnitId = null;
    public int mWidth = 0;
    public int mHeight = 0;
    public String mType = null;
    public String mHtml = null;

    /**
     * Filled from the API response in setTagHTML, even when that response carries no ad.
     */
    public Double mCPM=null;

    public Handler mainHandler;

    public Context mContext = null;
    public Point mDeviceSize;
    /**
     * Defaults to -1 until setInterstitialFloorPrice is called; the setter accepts any value
     * unchecked.
     */
    public float mFloorPrice = -1;
    public String mAdapterName = "core";

    public String mAdResponse = null;
    /**
     * Captured in ReallyLoad and sent to the activity as the ORIENTATION extra, so it reflects the
     * orientation at request time.
     */
    public int mOrientationAtLoad = Configuration.ORIENTATION_UNDEFINED;

    /**
     * If the SDK is not initialized, the constructor returns at once and leaves every field at its
     * default, including a null context, handler and listener.
     */
    public InterstitialInner(Context context, String invh, String adUnitId, int adPosition) {

        if (!AppTvSDK.isInitialized())
        {
            return;
        }

        mContext = context;
        mInvh = invh;
        mAdUnitId = adUnitId;
        mAdPosition = adPosition;
        mGuid = UUID.randomUUID().toString();

        ControllerEngine.addInterstitialToMap(this);

        AppTvReport.register(mContext);
        mType = null;
        // Runs the delayed load posted by loadWhenReady; release() clears whatever is still queued
        // on it.
        mainHandler = new Handler(mContext.getMainLooper());
        mInterstitialListener = emptyListener;
        mAdResponse = null;
        internal_listener = new InternalListener() {
            @Override
            public void onShown() {
                mInterstitialListener.onInterstitialShown(InterstitialInner.this);
            }

            @Override
            public void onFinished() {
                mInterstitialListener.onInterstitialFinished(InterstitialInner.this);
            }

            @Override
            public void onClosed() {
                mInterstitialListener.onInterstitialClosed(InterstitialInner.this);
            }

            @Override
            public void onClicked(final String clickUrl) {
                mInterstitialListener.onInterstitialClicked(InterstitialInner.this, clickUrl);
            }

            @Override
            public void onError(String reason) {
                DLog.d("ApptvSDK", "error: " + reason);
            }
        };

        mDeviceSize = LayoutUtils.getScreenSize(context);

        AppTvSettings.getInstance(context);

    }

    /**
     * Checks initialization again because the delegated constructor may have returned early; the
     * listener is set only when setup completed.
     */
    public InterstitialInner(Context context, String invh, String adUnitId, int adPosition , InterstitialInnerListener listener) {
        this(context, invh, adUnitId, adPosition);
        if (!AppTvSDK.isInitialized())
        {
            return;
        }
        setListener(listener);
    }


    /**
     * Early failures report a null ad instead of this, unlike reportError. A null listener only
     * happens after a failed construction, and the method then returns without any callback.
     */
    public void  load() {

        if (isInterstitialReleased) {
            DLog.release("ApptvSDK", "dbg: ### Interstitial already released. Ignoring load request.");
            return;
        }

        if (!ATVUtils.isConnected(mContext)) {
            if (mInterstitialListener!=null)
                mInterstitialListener.onInterstitialLoadFailed(null, "No internet connection");
            return;
        }

        if (!AppTvSDK.isInitialized()) {
            if (mInterstitialListener!=null)
                mInterstitialListener.onInterstitialLoadFailed(null, "AppTv SDK not initialized");
            return;
        }

        if (mInterstitialListener == null) {
            return;
        }
        InterstitialCommunication.getInstance().registerInternalListener(internal_listener);

        loadWhenReady();
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    /**
     * Unregisters the internal listener and tells the controller this instance is gone; it does
     * not set isInterstitialReleased.
     */
    public void onDestroy(){
        InterstitialCommunication.getInstance().unregisterInternalListener();
        ControllerEngine.getInstance().callNewInterstitialDeallocated(this);

    }

    /**
     * The given size can still be swapped in ReallyLoad to match orientation; for example, 480x320
     * requested in portrait is sent as 320x480.
     */
    public void loadWithSize (int width, int height) {
        mWidth = width;
        mHeight = height;
        manualSize = true;
        load();
    }

    public boolean isInterstitialReleased = false;
    /**
     * The flag makes load, ReallyLoad and show ignore later calls. Clearing the handler cancels
     * the 200 ms delayed load if it has not run yet.
     */
    public void release () {
        isInterstitialReleased = true;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The tag is ignored; nothing happens until setTagHTML has built the intent. After that, the
     * same intent can be launched again.
     */
    public void renderAd(String tag) {
        if (interstitialActivityIntent != null) {
            new Handler(mContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mContext.startActivity(interstitialActivityIntent);
                }
            });
        }
    }

    /**
     * On an SDK load error, the listener gets onInterstitialLoadFailed with a null ad. On success,
     * the load is posted with a 200 ms delay, then getAndDvId runs, and ReallyLoad is called
     * whatever DVId and result it returns.
     */
    private void loadWhenReady() {

        AppTvSDK.getInstance().performSdkLoadWithCompletion(mContext, "InterstitialLoad", new AppTvSDK.OnLoadSdkCallback() {
            @Override
            public void onLoadResult(String error) {
                if (error != null) {
                    DLog.d("ApptvSDK", "dbg: ### interstitial load when ready error: " + error);
                } else {
                    DLog.d("ApptvSDK", "dbg: ### interstitial load when ready ###");
                }

                if (error != null) {
                    if (mInterstitialListener != null) {
                        mInterstitialListener.onInterstitialLoadFailed(null, error);
                    }
                }else{
                        mainHandler.postDelayed(new AppTvRunnable(mContext, mAdUnitId) {
                            @Override
                            public void appTvRun() {
                                DLog.release("ApptvSDK", "dbg: ### Init loading interstitial... ###");
                                AppTvSettings.getInstance(mContext).getAndDvId(mContext, true, new AppTvSettings.Listener() {
                                    @Override
                                    public void onFinish(String DVId, boolean result) {
                                        DLog.release("ApptvSDK", "dbg: ### Loading interstitial ###");
                                        ReallyLoad();

                                    }
                                });
                            }
                        }, 200);
                }
            }
        });
    }

    private void ReallyLoad (){
        // Checked again because release() may have been called during the delay or the device-id
        // lookup.
        if (isInterstitialReleased) {
            DLog.release("ApptvSDK", "dbg: ### Interstitial already released. Ignoring load request.");
            return;
        }

        // An empty or null inventory hash ends the load with onInterstitialLoadFailed(this, ...).
        if (mInvh == null || mInvh.isEmpty()) {
            reportError("No inventory hash set");
            return;
        }

        if (!manualSize) {
            calculateSize();
        }

        // Landscape forces width >= height; portrait and undefined force width <= height. For
        // example, a calculated 320x480 becomes 480x320 in landscape and is left unchanged in
        // portrait.
        mOrientationAtLoad = mContext.getResources().getConfiguration().orientation;
        if (mOrientationAtLoad == Configuration.ORIENTATION_LANDSCAPE) {
            if (mWidth < mHeight) {
                int temp = mWidth;
                mWidth = mHeight;
                mHeight = temp;
            }
        } else {
            if (mWidth > mHeight) {
                int temp = mWidth;
                mWidth = mHeight;
                mHeight = temp;
            }
        }
        // All request parameters go into the shared ATVStorage before the controller is asked to
        // load.
        ATVStorage.sharedInstance(mContext).setBasicParams(mContext);
        ATVStorage.sharedInstance(mContext).setInterstitialParams(mWidth, mHeight, mInvh);
        ATVStorage.sharedInstance(mContext).setLocationParams(mContext);
        ATVStorage.sharedInstance(mContext).setGDPRParams(mContext);
        ControllerEngine.getInstance().callInterstitialLoad(mContext, this, mInterstitialListener);
    }


    /**
     * Starts from 320x480 and keeps that if the screen lookup or size matching throws; otherwise
     * it uses the nearest supported size to the screen.
     */
    private void calculateSize() {
        mWidth = 320;
        mHeight = 480;
        try {
            Point layoutSize = LayoutUtils.getScreenSize(mContext);
            Point size = SizeUtils.getNearestSupported(layoutSize, true);
            mWidth = size.x;
            mHeight = size.y;


        } catch(Exception e) {
            DLog.d("ApptvSDK", "Error in getting size from screen using default");
        }
    }

    // No-op listener used when none is set
    public InterstitialInnerListener emptyListener=new InterstitialInnerListener() {
        @Override
        public void onInterstitialLoaded(InterstitialInner ad) {
        }

        @Override
        public void onInterstitialLoadFailed(InterstitialInner ad, String error){
        }

        @Override
        public void onInterstitialShown(InterstitialInner ad) {
        }

        @Override
        public void onInterstitialClicked(InterstitialInner ad, String clickUrl) {
        }

        @Override
        public void onInterstitialClosed(InterstitialInner ad) {
        }

        @Override
        public void onInterstitialFinished(InterstitialInner ad) {
        }

        @Override
        public void onInterstitialNoAd(InterstitialInner ad) {
        }
    };

    public int getAdPosition(){return mAdPosition;}
    /**
     * Returns -1 unless a floor price was set.
     */
    public float getInterstitialFloorPrice() {
        return mFloorPrice;
    }

    public void setInterstitialFloorPrice(float floorPrice) {
        mFloorPrice = floorPrice;
    }

    public void setInterstitialAdapterName(String adapterName) {
        mAdapterName = adapterName;
    }

    public int getAdWidth(){
        return mWidth ;
    }

    public int getAdHeight(){
        return mHeight ;
    }

    /**
     * Can be read once: the HTML is cleared on return, so a second call gives null until
     * setTagHTML stores new HTML.
     */
    public String getHtml(){
        String returnValue = mHtml;
        mHtml = null;
        return returnValue;
    }

    public String getGuid(){return mGuid;}
    public String getAdUnitId(){return mAdUnitId;}
    public String getInvh(){
        return mInvh ;
    }
    public InterstitialInnerListener getListener() {
        return mInterstitialListener;
    }
    /**
     * Null is replaced by emptyListener so callbacks can be invoked without null checks.
     */
    public void setListener(InterstitialInnerListener listener) {
        if (listener != null) {
            mInterstitialListener = listener;
        } else
            mInterstitialListener = emptyListener;
    }

    /**
     * Unlike the early exits in load, this passes the ad itself to the listener.
     */
    public void reportError(String error){
        if (mInterstitialListener!=null)
            mInterstitialListener.onInterstitialLoadFailed(this, error);
        DLog.e("ApptvSDK", "Error getting interstitial: " + error);
    }

    /**
     * Parses apiResponse and reads CPM first. If there is no "ad" key, it returns without an
     * intent, HTML or callback. Otherwise it stores the HTML and builds an activity intent
     * carrying the type, the raw response, the orientation-adjusted size, the ids and the callback
     * id.
     */
    public void setTagHTML(String tag, String html, String apiResponse, String cbId){

        DLog.v("ApptvSDK", "dbg: ### ==> Interstitial got setTagHTML cb_id=" + cbId );

        try {
            JSONObject resultObject = new JSONObject(apiResponse);

            this.mCPM =  ATVUtils.getCPM(resultObject);

            if (!resultObject.has("ad")) {
                return;
            }
            // A missing "type" throws JSONException, which goes to the catch below after CPM has
            // already been set.
            mType = resultObject.getString("type");
            this.mHtml = html;

            interstitialActivityIntent = new Intent();
            // Required because startActivity is called on a Context that may not be an Activity.
            interstitialActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            interstitialActivityIntent.setClassName(mContext.getPackageName(), InterstitialActivity.class.getName());
            interstitialActivityIntent.putExtra(AD_TYPE, mType);
            interstitialActivityIntent.putExtra(AD_RESPONSE, apiResponse);

            interstitialActivityIntent.putExtra(AD_WIDTH, mWidth);
            interstitialActivityIntent.putExtra(AD_HEIGHT, mHeight);
            interstitialActivityIntent.putExtra(AD_INVH, mInvh);
            interstitialActivityIntent.putExtra("adUnitId", mAdUnitId);
            interstitialActivityIntent.putExtra("adPosition", mAdPosition);

            interstitialActivityIntent.putExtra(AD_GUID, mGuid);
            interstitialActivityIntent.putExtra(AD_CB_ID, cbId);
            interstitialActivityIntent.putExtra(ORIENTATION, mOrientationAtLoad);
            interstitialActivityIntent.putExtra(AD_ADAPTER, mAdapterName);



            new Handler(mContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mContext.startActivity(interstitialActivityIntent);
                }
            });
        } catch (JSONException e) {
            // The parse failure goes only to the controller callback for cbId, with the exception
            // message or "Unknown Error"; the app listener is not notified.
            String cb_msg = "Unknown Error";
            if (e.getLocalizedMessage() != null) {
                cb_msg = e.getLocalizedMessage();
            }
            DLog.v("ApptvSDK", "dbg: ### <== Interstitial calls callCallback for setHTML ###");
            ControllerEngine.getInstance().callControllerCallback(cbId, cb_msg, null);
        }
    }

    /**
     * Requires setAdResponse to have stored a non-empty response; otherwise the listener receives
     * onInterstitialLoadFailed. A null listener means construction stopped early, so that case is
     * logged as not initialized.
     */
    public void show() {
        if (isInterstitialReleased) {
            DLog.release("ApptvSDK", "dbg: ### Interstitial already released. Ignoring show request.");
            return;
        }

        if (mInterstitialListener == null) {
            DLog.e("ApptvSDK", "Apptv SDK not initialized");
            return;
        }

        if (mAdResponse == null || mAdResponse.length() == 0) {
            reportError("please call show() only after onInterstitialLoaded");
            return;
        }

        ControllerEngine.getInstance().callShowInterstitial(mContext, this, mAdResponse, mInterstitialListener);
    }

    public Point getDeviceSize() {
        return mDeviceSize;
   }

    /**
     * Supplies the response that show() checks and passes to the controller.
     */
    public void setAdResponse(String adResponse) {
        mAdResponse = adResponse;
    }

}
