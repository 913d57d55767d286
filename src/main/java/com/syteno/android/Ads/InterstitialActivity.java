/*
 * Shows a full-screen interstitial ad whose parameters arrive as intent extras. onCreate reads
 * them, takes the ad markup from the interstitial registered under the GUID in ControllerEngine,
 * may lock the orientation according to the configured treatment, and then builds either an HTML
 * tag or a video tag as the content view before adding itself to ControllerEngine's map. When the
 * tag reports ready, the controller callback named by the callback id is answered with "ok".
 * Lifecycle events and back presses are forwarded to whichever tag exists. For HTML ads,
 * startViewAbilityTracker reports the viewability test once.
 */
package com.syteno.android.Ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.syteno.android.core.ATVConfiguration;
import com.syteno.android.core.DLog;
import com.syteno.android.core.javascriptengine.ControllerEngine;
import com.syteno.android.core.logging.AppTvReport;
import com.syteno.android.core.tags.BaseTag;
import com.syteno.android.core.tags.InterstitialHtmlTag;
import com.syteno.android.core.tags.InterstitialVideoTag;

import java.util.HashMap;

public class InterstitialActivity extends Activity{
    
    public String mGuid = null;
    public String mCbId = null;
    public InterstitialHtmlTag interstitialHtmlTag;
    public InterstitialVideoTag interstitialVideoTag;
    public VisibilityTracker visibilityTracker;
    public String response;
    public String mType = null;
    public String mInvh = null;
    public int mAdPosition = 0;
    public String mAdUnitId;
    public int mWidth;
    public int mHeight;
    public String mAdapterName = "core";
    /**
     * Both hold Configuration.ORIENTATION_* values and stay UNDEFINED until onCreate finds an
     * "adResp" extra.
     */
    public int mOrientationAtLoad = Configuration.ORIENTATION_UNDEFINED;
    public int mOrientationAtShow = Configuration.ORIENTATION_UNDEFINED;

    
    /**
     * Maps a Configuration orientation to the matching requested screen orientation. Any other
     * value, such as ORIENTATION_UNDEFINED, leaves the requested orientation unchanged.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void LockOrientation(int orientation){
        switch(orientation){
            case Configuration.ORIENTATION_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
    }

    /**
     * The tag receives the arguments as (func, param, cbid), which is not the order this method
     * takes. The HTML tag wins if both exist, and the call is silently dropped when neither does.
     */
    public void callTagFunc(String func,String cbid, String param){
        if (interstitialHtmlTag != null) {
            interstitialHtmlTag.callTagFunc(func, param, cbid);
        } else if (interstitialVideoTag != null){
            interstitialVideoTag.callTagFunc(func, param, cbid);
        }
    }
    
    public void closeTagAd(){
        if (interstitialHtmlTag != null) {
            interstitialHtmlTag.closeTagAd();
        } else if (interstitialVideoTag != null){
            interstitialVideoTag.closeTagAd();
        }
    }

    private void loadVideo(String html ,String response, HashMap<String, String> args) throws Exception{
        // Only the "ad" field of the JSON response goes to the video tag, or an empty string if
        // that field is absent. A response that is not valid JSON throws here, and onCreate's
        // catch turns that into an error report and finish().
        interstitialVideoTag = new InterstitialVideoTag(this, html, mWidth, mHeight, new org.json.JSONObject(response).optString("ad"), mGuid, mInvh, mAdUnitId, mAdPosition, new BaseTag.OnTagReadyCallback() {
            @Override
            public void onTagReady(BaseTag tag) {                
                DLog.v("ApptvSDK", "dbg: ### <== InterstitialActivity calls callCallback(" + mCbId + ") for setHTML(video) ###");
                ControllerEngine.getInstance().callControllerCallback(mCbId, null, "ok");
            }
        });
        // The tag becomes the content view before load() starts it, so the ready callback fires
        // for a view that is already on screen.
        setContentView(interstitialVideoTag);
        interstitialVideoTag.load();

    }
    private void loadInterstitial(String html,String response,HashMap<String, String> args) throws Exception {
        
        // Unlike the video tag, the HTML tag gets the whole response string plus args. onCreate
        // always passes null for args.
        interstitialHtmlTag = new InterstitialHtmlTag(this, html, mGuid, mInvh, mAdUnitId, mAdPosition, response, mWidth, mHeight, true, args, new BaseTag.OnTagReadyCallback() {
            @Override
            public void onTagReady(BaseTag tag) {                
                DLog.v("ApptvSDK", "dbg: ### <== InterstitialActivity calls callCallback(" + mCbId + ") for setHTML(html) ###");
                ControllerEngine.getInstance().callControllerCallback(mCbId, null, "ok");
            }
        });
        setContentView(interstitialHtmlTag);
        interstitialHtmlTag.load();
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must run before any content is set, and content is only set later by loadInterstitial or
        // loadVideo.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppTvReport.register(this);
        try {
            Intent intent = getIntent();
            // Without an "adResp" extra the activity stays empty, reads no GUID and is never added
            // to ControllerEngine's map.
            if(intent != null && intent.hasExtra("adResp")) {
                
                // at this point orientation can be still unknown - it will be actually unknown
                // until the activity goes into foreground.
                mOrientationAtLoad = intent.getIntExtra("orientation", Configuration.ORIENTATION_PORTRAIT);
                // and at this point it should be defined
                mOrientationAtShow = getResources().getConfiguration().orientation;
                
                mType = intent.getStringExtra("adType");
                mInvh = intent.getStringExtra("invh");
                mAdUnitId = intent.getStringExtra("adUnitId");
                mAdPosition = intent.getIntExtra("adPosition", 0);
                mGuid = intent.getStringExtra("guid");
                mCbId = intent.getStringExtra("adCbId");
                // Defaults to 320 by 480 when the size extras are missing.
                mWidth = intent.getIntExtra("adWidth", 320);
                mHeight = intent.getIntExtra("adHeight", 480);
                response = intent.getStringExtra("adResp");
                mAdapterName = intent.getStringExtra("adapterName");
                // A missing or empty adapter name falls back to "core".
                if(mAdapterName == null || mAdapterName.length()==0)
                	mAdapterName = "core";
                
                // If no interstitial is registered under the GUID, or anything below throws, the
                // catch block reports the error and closes the activity.
                String html = ControllerEngine.getInterstitialByGUID(mGuid).getHtml();
                hideBar();
                // A null type throws and is handled by the catch. A type other than "html" or
                // "video" loads no tag but still registers the activity in the map.
                if(mType.equals("html")) {
                    
                    ATVConfiguration atvConfiguration = ATVConfiguration.sharedInstance(this);
                    int treatmentRule = atvConfiguration.getInterstitialHtmlTreatment(this);
                    // Any treatment value other than the two lock constants leaves the orientation
                    // free to rotate.
                    switch(treatmentRule) {
                        case ATVConfiguration.INTER_HTML_ORIENTAION_LOCKED_AT_LOAD:
                            // lock to the orientation in which the ad was loaded
                            LockOrientation(mOrientationAtLoad);
                            break;
                        case ATVConfiguration.INTER_HTML_ORIENTAION_LOCKED_AT_SHOW:
                            // lock to the orientation in which the ad is supposed to be shown
                            LockOrientation(mOrientationAtShow);
                            break;
                    }
                    loadInterstitial(html, response, null);
                }
                else {
                    if(mType.equals("video")) {
                        
                        ATVConfiguration atvConfiguration = ATVConfiguration.sharedInstance(this);
                        int treatmentRule = atvConfiguration.getInterstitialVideoTreatment(this);
                        switch(treatmentRule) {
                            case ATVConfiguration.INTER_VIDEO_ORIENTAION_LOCKED_AT_LOAD:
                                // lock to the orientation in which the ad was loaded
                                LockOrientation(mOrientationAtLoad);
                                break;
                            case ATVConfiguration.INTER_VIDEO_ORIENTAION_LOCKED_AT_SHOW:
                                // lock to the orientation in which the ad is supposed to be shown
                                LockOrientation(mOrientationAtShow);
                                break;
                        }
                        loadVideo(html, response, null);
                    }
                }
                
                // Reached only if the tag was built and started without an exception.
                ControllerEngine.addInterstitialActivityToMap(this);
            }
        }
        catch (Exception e){
            // The exception message is prefixed directly with "ApptvSDK" and sent to the shared
            // internal listener, if one is registered. The activity then finishes either way.
            InterstitialInner.InternalListener listener = InterstitialCommunication.getInstance().getInternalListener();
            if(listener!=null)
                listener.onError("ApptvSDK" + e.getLocalizedMessage());
            finish();
        }
    
    }


    @Override
    public void onResume(){
        super.onResume();
        // Reapplies the full-screen flags every time the activity returns to the foreground, then
        // resumes whichever tag exists.
        hideBar();
        if(interstitialVideoTag!=null){
            interstitialVideoTag.onResumeVideo();
        }
        if(interstitialHtmlTag!=null)
            interstitialHtmlTag.onResume();
    }

    @Override
    public void onPause(){
        // Tags are paused before the superclass call.
        if(interstitialVideoTag!=null)
            interstitialVideoTag.onPauseVideo();
        if(interstitialHtmlTag!=null)
            interstitialHtmlTag.onPause();
        
        super.onPause();
    }


    @Override
    public void onSaveInstanceState(Bundle outstate){
        super.onSaveInstanceState(outstate);

    }

    @Override 
    public void onDestroy() {
        
        // The tracker is destroyed first so it cannot fire against tags that are being torn down.
        // Each tag is then paused before it is destroyed.
        if(visibilityTracker != null){
            visibilityTracker.destroy();
        }
        visibilityTracker = null;
        if(interstitialVideoTag!=null){
            interstitialVideoTag.onPauseVideo();
            interstitialVideoTag.destroy();
        }
        if(interstitialHtmlTag!=null){
            interstitialHtmlTag.onPause();
            interstitialHtmlTag.destroy();
        }
        
        // Removal from the map is skipped when no GUID was read.
        if(mGuid!=null)
            ControllerEngine.removeInterstitialActivityFromMap(this);
        
        super.onDestroy();
    }

    public void hideBar(){
        // Hides the status and navigation bars in sticky immersive mode. The layout-no-limits
        // window flag is added only on API 19 and above.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

    }

    /**
     * Does nothing if a tracker is already running or there is no HTML tag, so video ads never get
     * one. The tracker watches the activity's content root.
     */
    public void startViewAbilityTracker(){
        if(visibilityTracker!=null) return;
     if(interstitialHtmlTag!=null){

            visibilityTracker = new VisibilityTracker(this, this.findViewById(android.R.id.content), interstitialHtmlTag, 50, 1000);
            visibilityTracker.setInlineVisibilityTrackerListener(new VisibilityTracker.VisibilityTrackerListener() {
                @Override
                public void onVisibilityChanged() {
                    // The interstitial is looked up again by GUID when the event fires, and its
                    // listener receives the viewability result along with the stored response.
                    InterstitialInner inter = ControllerEngine.getInterstitialByGUID(mGuid);
                    ControllerEngine.getInstance().callInterstitialViewAbilityTestPassed(InterstitialActivity.this, inter, response, inter.getListener());
                    // Clearing the field without calling destroy() lets a later call to
                    // startViewAbilityTracker create a new tracker.
                    visibilityTracker = null;
                }
            });
            visibilityTracker.scheduleVisibilityCheck();
        }
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

	public String getGuid() {
		return mGuid;
	}
	
	@Override
    public void onBackPressed() {
       // Each tag is checked on its own, and super.onBackPressed is never called, so back does not
       // close the activity here; the JS side decides.
       if(interstitialHtmlTag != null)
           interstitialHtmlTag.notifyBackPressToJS();
       if(interstitialVideoTag != null)
           interstitialVideoTag.notifyBackPressToJS();
   }

}
