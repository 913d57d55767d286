/*
 * Hosts an in-app web browser in an Activity and provides static helpers that decide where a URL
 * opens: a system app, a preferred external browser, or this screen. OpenBrowserWithURL posts to
 * the main thread, uses NeedsSystemToOpenUrl and the configured click method to choose a route,
 * and falls back to an external launch when the internal one fails. Inside the activity, onCreate
 * stores button sizes in static fields that the custom-drawn buttons read in onDraw, then builds
 * the views and configures the WebView. It then schedules a short delayed load of the URL passed
 * in the intent. The web view client keeps two flags, loadingFinished and redirect, to decide when
 * a page has really finished and the title, spinner and arrows can be refreshed.
 */
package com.syteno.android.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syteno.android.JSInterface.LocalStorageAPI;
import com.syteno.android.core.logging.AppTvReport;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static fields here (button sizes, screen ratio, launch intent) are shared by every instance and
 * by the nested button classes, so the last created activity's values apply to all of them.
 */
public class InAppBrowser extends Activity
{
    /**
     * Both values are written only by CalcScreenRatio; the ratio compares the shorter screen side
     * with a 320-pixel baseline.
     */
    public static int g_nScreenWidth = 320;
    public static double g_fScreenRatio = 1.0;
    public static final String FIELD_NAME_URL = "url";
    
    /**
     * Null until SetupViews runs and again after deallocateBrowser, which is why every method that
     * touches it checks for null first.
     */
    public WebView mWebView = null;
    public LinearLayout mLinearLayout;
    public ScrollView mScrollView;
    public TextView mTitle;
    public ProgressBar actInd;
    
    public LeftArrowButton mBtnPrev;
    public Button mBtnNext;
    public Button mBtnRefresh;
    public Button mBtnClose;
    
    public Button mBtnOpenExternal;
    
    public String mHomeURL;
    public String mCurrURL;
    /**
     * Set to false when a navigation starts and back to true in onPageFinished once no redirect is
     * pending.
     */
    public boolean loadingFinished = true;
    /**
     * Set when a new URL is intercepted while a previous load is still unfinished, so the next
     * onPageFinished is treated as an intermediate page and skipped.
     */
    public boolean redirect = false;
    
    public Context mCtx = null;
    
    /**
     * Holds the intent most recently built by OpenURLWithInAppBrowser.
     */
    public static Intent mBrowserIntent;
    
    public static final int BAR_COLOR  = 0xfff0f0f0;
    public static final int LITE_COLOR = 0xffc0c0c0;
    public static final int DARK_COLOR = 0xff7f7f7f;
    
    /**
     * Set in onCreate from density-independent sizes; every icon's geometry in the button classes
     * is a fraction of mButtonHeight, and lines are drawn mButtonStroke thick.
     */
    public static int mButtonHeight;
    public static int mButtonStroke;
    
    /**
     * Converts density-independent pixels to real pixels, rounding to the nearest pixel by adding
     * 0.5 before truncating. At density 2.0, 50 gives 0.5 + 100 = 100.5, so 100; at density 1.5, 3
     * gives 0.5 + 4.5 = 5.0, so 5.
     */
    public static int CalcDPIToReal(Context act, int nPixels)
    {
        return ((int)(0.5 + nPixels*act.getResources().getDisplayMetrics().density));
    }
    
    /**
     * The shorter side is always used, so the result does not depend on orientation: a 1080x1920
     * screen gives width 1080 and ratio 1080 / 320 = 3.375 in either orientation.
     */
    public static void CalcScreenRatio(Context act)
    {
        int nWidth = act.getResources().getDisplayMetrics().widthPixels;
        int nHeight = act.getResources().getDisplayMetrics().heightPixels;
        
        // choose the smaller dimension as "width", since the user will see the larger dimension as scrollable height
        if (nHeight > nWidth)
        {
            g_nScreenWidth = nWidth;
            g_fScreenRatio = g_nScreenWidth / 320.0;
        }
        else
        {
            g_nScreenWidth = nHeight;
            g_fScreenRatio = g_nScreenWidth / 320.0;
        }
    }
    
    /**
     * Title-bar refresh button that draws its own circular-arrow icon, dark when enabled and light
     * when disabled.
     */
    @SuppressLint("AppCompatCustomView")
    public static class RefreshButton extends Button
    {
        public RefreshButton(Context context)
        {
            super(context);
            setFocusable(true);
        }
        
        /**
         * Paint's default style is FILL, so drawArc with useCenter fills a pie wedge. A full
         * circle in the bar color then covers the wedge's inside and leaves a ring mButtonStroke
         * wide. With mButtonHeight 100, the ring spans 25 to 75 and is centered at 50.
         */
        public void onDraw(Canvas canvas)
        {
            float R1 = 0.25f * mButtonHeight;
            float R2 = 0.75f * mButtonHeight;
            float R3 = 0.50f * mButtonHeight;
            float R4 = mButtonHeight;
            
            canvas.drawColor(0x00000000);

            Paint paint1 = new Paint();
            paint1.setAntiAlias(true);
            paint1.setColor(isEnabled()?DARK_COLOR:LITE_COLOR);
            paint1.setStrokeWidth(mButtonStroke);
            paint1.setAlpha(255);
            
            Paint paint2 = new Paint();
            paint2.setAntiAlias(true);
            paint2.setColor(BAR_COLOR);
            paint2.setStrokeWidth(mButtonStroke);
            paint2.setAlpha(255);
            
            Paint paint3 = new Paint();
            paint3.setAntiAlias(true);
            paint3.setStyle(Paint.Style.FILL_AND_STROKE);
            paint3.setColor(isEnabled()?DARK_COLOR:LITE_COLOR);
            paint3.setStrokeWidth(2.0f);
            paint3.setAlpha(255);
            
            RectF r1 = new RectF(R1, R1, R2, R2);
            // The arc starts at -100 degrees, just left of straight up, and sweeps 315 degrees
            // clockwise, leaving a 45-degree gap where the arrowhead sits.
            canvas.drawArc(r1, -100.0f, 315, true, paint1);        
            RectF r2 = new RectF(R1+mButtonStroke, R1+mButtonStroke, R2-mButtonStroke, R2-mButtonStroke);
            canvas.drawArc(r2, 0.0f, 360.0f, true, paint2);
            
            // Small filled triangle near the top of the ring at x around 0.5 * mButtonHeight,
            // forming the arrowhead at the start of the gap.
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.moveTo(R3-mButtonStroke*2,R1+mButtonStroke/2);
            path.lineTo(R3+mButtonStroke/2,R1-mButtonStroke);
            path.lineTo(R3+mButtonStroke/2,R1+mButtonStroke*2);
            path.lineTo(R3-mButtonStroke*2,R1+mButtonStroke/2);
            
            path.close();
            
            canvas.drawPath(path, paint3);
        }
    }

    /**
     * Back button icon: a left-pointing chevron in the same enabled and disabled colors.
     */
    @SuppressLint("AppCompatCustomView")
    public static class LeftArrowButton extends Button
    {
        public LeftArrowButton(Context context)
        {
            super(context);
            setFocusable(true);
        }
            
        /**
         * The chevron runs from (0.6h, 0.2h) to its point (0.4h, 0.5h) and back to (0.6h, 0.8h),
         * where h is mButtonHeight; with h = 100 that is (60,20), (40,50), (60,80).
         */
        public void onDraw(Canvas canvas)
        {
            float R1 = 0.4f * mButtonHeight;
            float R2 = 0.2f * mButtonHeight;
            float R3 = 0.6f * mButtonHeight;
            float R4 = 0.8f * mButtonHeight;
            float R5 = 0.5f * mButtonHeight;
            
            canvas.drawColor(0x00000000);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(isEnabled()?DARK_COLOR:LITE_COLOR);
            paint.setStrokeWidth(mButtonStroke);
            paint.setAlpha(255);
            
            canvas.drawLine(R3, R2, R1, R5, paint);
            canvas.drawLine(R1, R5, R3, R4, paint);
         }
    }
    
    @SuppressLint("AppCompatCustomView")
    public static class RightArrowButton extends Button
    {
        public RightArrowButton(Context context)
        {
            super(context);
            setFocusable(true);
        }
        
        /**
         * Mirror of the back chevron, pointing right: from (0.4h, 0.2h) to (0.6h, 0.5h) to (0.4h,
         * 0.8h).
         */
        public void onDraw(Canvas canvas)
        {
            float R1 = 0.4f * mButtonHeight;
            float R2 = 0.2f * mButtonHeight;
            float R3 = 0.6f * mButtonHeight;
            float R4 = 0.8f * mButtonHeight;
            float R5 = 0.5f * mButtonHeight;
            
            canvas.drawColor(0x00000000);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(isEnabled()?DARK_COLOR:LITE_COLOR);
            paint.setStrokeWidth(mButtonStroke);
            paint.setAlpha(255);
            
            canvas.drawLine(R1, R2, R3, R5, paint);
            canvas.drawLine(R3, R5, R1, R4, paint);
        }
    }
    
    @SuppressLint("AppCompatCustomView")
    public static class GetOutButton extends Button
    {
    
        public GetOutButton(Context context)
        {
            super(context);
            setFocusable(true);
        }
        
        /**
         * Draws an arrow leaving an open box. The arrowhead goes from (0.35h, 0.25h) up to (0.5h,
         * 0.1h) and down to (0.65h, 0.25h), and the shaft drops to 0.6h. The box has sides at x
         * 0.3h and 0.7h and a bottom at 0.8h. Its top edge at 0.4h is split into two pieces, 0.3h
         * to 0.4h and 0.6h to 0.7h, leaving a gap where the shaft passes.
         */
        public void onDraw(Canvas canvas)
        {
            float R1 = 0.35f * mButtonHeight;
            float R2 = 0.35f * mButtonHeight - 0.1f * mButtonHeight;
            float R3 = 0.5f * mButtonHeight;
            float R4 = 0.3f * mButtonHeight;
            float R5 = 0.4f * mButtonHeight;
            float R6 = 0.7f * mButtonHeight;
            float R7 = 0.65f * mButtonHeight;
            float R8 = 0.6f * mButtonHeight;
            float R9 = 0.1f * mButtonHeight;
            float R10 = 0.8f * mButtonHeight;
            
            canvas.drawColor(0x00000000);
            
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(isEnabled()?DARK_COLOR:LITE_COLOR);
            paint.setStrokeWidth(mButtonStroke);
            paint.setAlpha(255);
            
            canvas.drawLine(R1, R2, R3, R9, paint);
            canvas.drawLine(R3, R9, R7, R2, paint);
            canvas.drawLine(R3, R9, R3, R8, paint);
            
            canvas.drawLine(R4, R5, R5, R5, paint);
            canvas.drawLine(R8, R5, R6, R5, paint);
            canvas.drawLine(R6, R5, R6, R10, paint);
            canvas.drawLine(R6, R10, R4, R10, paint);
            canvas.drawLine(R4, R10, R4, R5, paint);
        }
    }
    
    @SuppressLint("AppCompatCustomView")
    public static class XButton extends Button
    {
        public XButton(Context context)
        {
            super(context);
            setFocusable(true);
        }
        
        /**
         * Close icon: two diagonals across the square from 0.3h to 0.7h on each axis.
         */
        public void onDraw(Canvas canvas)
        {
            float R1 = 0.3f * mButtonHeight;
            float R2 = 0.7f * mButtonHeight;
            
            canvas.drawColor(0x00000000);
            
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(isEnabled()?DARK_COLOR:LITE_COLOR);
            paint.setStrokeWidth(mButtonStroke);
            paint.setAlpha(255);
            
            canvas.drawLine(R1, R1, R2, R2, paint);
            canvas.drawLine(R1, R2, R2, R1, paint);
        }
    }
    
    /**
     * Asks the package manager which activities can VIEW this URL as browsable, collects their
     * package names into a set, then walks browserList in order and returns the first listed
     * package that can handle it. The order of browserList therefore sets priority. Returns null
     * when nothing matches or browserList is empty.
     */
    public static String getMatchingBrowserPackageName(Context ctx, String url, List<String> browserList)
    {
        Intent baseIntent = new Intent();
        baseIntent.setAction(Intent.ACTION_VIEW);
        baseIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        baseIntent.setData(Uri.parse(url));
        
        List<ResolveInfo> matchingBrowserActivities = ctx.getPackageManager().queryIntentActivities(baseIntent, PackageManager.MATCH_DEFAULT_ONLY);
        
        if(matchingBrowserActivities != null && !matchingBrowserActivities.isEmpty()) {
            Set<String> matchingBrowserPackageNames = new HashSet<String>(matchingBrowserActivities.size());
            for(int i = 0, size = matchingBrowserActivities.size(); i < size; i++) {
                matchingBrowserPackageNames.add(matchingBrowserActivities.get(i).activityInfo.applicationInfo.packageName);
            }
            for(String browserPackageName : browserList) {
                if(matchingBrowserPackageNames.contains(browserPackageName)) {
                    return browserPackageName;
                }
            }
        }
        
        return null;
    }
    
    public static boolean NeedsSystemToOpenUrl(String strURL)
    {
        if ((strURL.startsWith("market://")) ||
            (strURL.startsWith("intent://")) ||
            (strURL.startsWith("deeplink://")) ||
            (strURL.startsWith("tel://")) ||
            (strURL.startsWith("sms://")) ||
            (strURL.startsWith("mailto://")) ||
            ((!strURL.startsWith("www")) &&
             (!strURL.startsWith("http://")) &&
             (!strURL.startsWith("https://"))) ||
            (strURL.startsWith("https://play.google.com/store/apps/details")))
        {
            return true;
        }
        
        return false;
    }
    
    public static void OpenURL(Context ctx, String strURL, boolean tryPreferredApp)
    {
        if (strURL.startsWith("https://play.google.com/store/apps/details?id"))
        {
            String[] urlParts = strURL.split("=");
            if (urlParts.length>1)
            {
                // re-format strURL for market to open it from external browser
                strURL = "market://details?id=" + urlParts[1];
            }
        }
        
        // When asked, the first try goes to a preferred browser from the configured list. If there
        // is none, or its launch throws, control falls through to an intent with no package, which
        // the system resolves.
        if(tryPreferredApp) {
            String preferredPackageName = getMatchingBrowserPackageName(ctx, strURL, ATVConfiguration.sharedInstance(ctx).getOpenClickUrlBrowserList(ctx));
            if(preferredPackageName != null && !preferredPackageName.isEmpty()) {
                if(OpenURLWithBrowser(ctx, strURL, preferredPackageName)) {
                    return;
                }
            }
        }
        
        OpenURLWithBrowser(ctx, strURL, null);
    }
    
    /**
     * Setting a package limits the intent to that one app. Any exception from startActivity, such
     * as no activity able to handle the URL, is reported as false rather than thrown.
     */
    public static boolean OpenURLWithBrowser(Context ctx, String strURL, String strPackageName)
    {
        Intent browserIntent = new Intent();
        browserIntent.setAction(Intent.ACTION_VIEW);
        
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        if(strPackageName != null) {
            browserIntent.setPackage(strPackageName);
        }
        browserIntent.setData(Uri.parse(strURL));
        try
        {
            ctx.startActivity(browserIntent);
        }
        catch (Exception ex)
        {
            return false;
        }
        return true;
    }
    
    /**
     * FLAG_ACTIVITY_NEW_TASK is required because ctx may be a non-Activity context. The URL
     * travels as the "url" extra that onCreate reads back into mHomeURL.
     */
    public static boolean OpenURLWithInAppBrowser(Context ctx, String strURL)
    {
        try {
            mBrowserIntent = new Intent(ctx, InAppBrowser.class);
            mBrowserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mBrowserIntent.putExtra(FIELD_NAME_URL, strURL);
            ctx.startActivity(mBrowserIntent);
            
            return true;
            
        } catch (Exception e) {
            return false;
        }
    }
        
    /**
     * May be called from any thread, since the routing work is posted to the context's main
     * looper; a null URL returns at once. URLs that need the system always go external. Other URLs
     * use this activity only when the configured method is internal and its launch succeeds, and
     * otherwise go external with the preferred-app lookup.
     */
    public static void OpenBrowserWithURL(final Context ctx, final String strURL, final String referrer)
    {
        if (strURL == null) {
            return;
        }
        
        DLog.i("ApptvSDK", "dbg: ### Open url: "+strURL);
        
        new Handler(ctx.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(NeedsSystemToOpenUrl(strURL)) {
                    OpenURL(ctx, strURL, true);
                    return;
                }
                
                int openClickUrlMethod = ATVConfiguration.sharedInstance(ctx).getOpenClickUrlMethod(ctx);
                if(openClickUrlMethod == ATVConfiguration.CLICK_URL_METHOD_INTERNAL) {
                    if(OpenURLWithInAppBrowser(ctx, strURL)) {
                        
                        return;
                    }
                }
                
                OpenURL(ctx, strURL, true);
            }
        });
    }

    /**
     * Must run after mButtonHeight is set, because every bar and button size comes from it. The
     * web view's height is the screen height minus two bars and the status bar; for example, 1920
     * - 2 * 150 - 72 = 1548. The layout stacks a title bar (close, stretching title, refresh), a
     * weighted scroll view holding the web view, and a bottom toolbar with back and forward at the
     * start, a spinner in the center and open-external at the end.
     */
    private void SetupViews() {
        
        DisplayMetrics dm = getResources().getDisplayMetrics();
        
        int nMetricWidth = dm.widthPixels;
        int nMetricHeight = dm.heightPixels;
        
        int nHeightControls = mButtonHeight*2;
        int nHeightAdjusted = nMetricHeight - nHeightControls;
        
        // Looks up the platform's status bar height by resource name; a result of 0 means it was
        // not found, and no subtraction is made.
        int nResourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (nResourceId > 0) {
            nHeightAdjusted -= getResources().getDimensionPixelSize(nResourceId);
        }
        
        // change status bar color to BLACK (new in >= 21)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        
        // define root view ..
        LinearLayout LLt = new LinearLayout(this);
        // The root is given the adjusted height explicitly rather than matching its parent.
        LayoutParams lpLLt = new LayoutParams(LayoutParams.MATCH_PARENT, nHeightAdjusted);
        LLt.setOrientation(LinearLayout.VERTICAL);
        LLt.setLayoutParams(lpLLt);
        LLt.setBackgroundColor(Color.BLACK); // default background to black
        setContentView(LLt);
        
        // add a linear layout to hold the title, refresh and close button
        LinearLayout LLTitle = new LinearLayout(this);
        LayoutParams lpLLtitle = new LayoutParams(LayoutParams.MATCH_PARENT, mButtonHeight);
        LLTitle.setOrientation(LinearLayout.HORIZONTAL);
        LLTitle.setLayoutParams(lpLLtitle);
        LLTitle.setBackgroundColor(BAR_COLOR);
        LLt.addView(LLTitle);
        
        // elevation of title bar
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            LLTitle.setElevation(2);
        }
        
        mBtnClose = new XButton(this);
        LayoutParams editparams = new LayoutParams(mButtonHeight,mButtonHeight);
        mBtnClose.setLayoutParams(editparams);
        mBtnClose.setBackgroundColor(Color.TRANSPARENT);
        LLTitle.addView(mBtnClose);
        
        mBtnClose.setOnClickListener(new View.OnClickListener()  {
            public void onClick(View view)  {
                btnClosePressed();
            }
        });
        
        mTitle = new TextView(this);
        LayoutParams lpTitle = new LayoutParams(0, mButtonHeight);
        lpTitle.weight = 1.0f;
        mTitle.setLayoutParams(lpTitle);
        mTitle.setBackgroundColor(Color.TRANSPARENT);
        mTitle.setTextColor(DARK_COLOR);
        mTitle.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        mTitle.setTextSize(18.f);
        mTitle.setText("");
        
        LLTitle.addView(mTitle);
        
        mBtnRefresh = new RefreshButton(this);
        LayoutParams lpBTT = new LayoutParams(mButtonHeight,mButtonHeight);
        mBtnRefresh.setLayoutParams(lpBTT);
        mBtnRefresh.setBackgroundColor(Color.TRANSPARENT);
        LLTitle.addView(mBtnRefresh);
        mBtnRefresh.setOnClickListener(new View.OnClickListener()  {
            public void onClick(View view)  {
                btnRefreshPressed();
            }
        });
        
        mScrollView = new ScrollView(this);
        // Height 0 with weight 1 makes the scroll view take whatever vertical space the two bars
        // leave.
        LayoutParams lpScrollView = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        lpScrollView.weight = 1.0f;
        mScrollView.setLayoutParams(lpScrollView);
        mScrollView.setBackgroundColor(Color.WHITE);
        LLt.addView(mScrollView);
        
        mLinearLayout = new LinearLayout(this);
        // The inner layout and the web view get fixed pixel sizes, so the web view fills the
        // screen width and the adjusted height whatever the scroll view measures.
        LayoutParams lpAddView = new LayoutParams(nMetricWidth, nHeightAdjusted);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mLinearLayout.setLayoutParams(lpAddView);
        mLinearLayout.setBackgroundColor(Color.WHITE);
        mScrollView.addView(mLinearLayout);
        
        mWebView = new WebView(this);
        if(mWebView!=null)
        {
        	
            LayoutParams lpWeb = new LayoutParams(nMetricWidth, nHeightAdjusted);
            mWebView.setLayoutParams(lpWeb);
            mWebView.setBackgroundColor(Color.WHITE);
            mLinearLayout.addView(mWebView);
        }
        
        RelativeLayout RLToolbar = new RelativeLayout(this);
        RelativeLayout.LayoutParams lpRLtb = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mButtonHeight);
        RLToolbar.setLayoutParams(lpRLtb);
        RLToolbar.setBackgroundColor(BAR_COLOR);
        LLt.addView(RLToolbar);
        
        // elevation of tool bar
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RLToolbar.setElevation(2);
        }
        
        LinearLayout subToolbar = new LinearLayout(this);
        subToolbar.setOrientation(LinearLayout.HORIZONTAL);
        
        RelativeLayout.LayoutParams lpsubToolbar = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        
        // make sure the elements will appear in the correct order (depending if we're in RTL or LTR mode)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Forcing left-to-right keeps back on the left of forward even in right-to-left
            // locales; older platforms fall back to left alignment.
            subToolbar.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
            lpsubToolbar.addRule(RelativeLayout.ALIGN_PARENT_START);
        }
        else  {
            lpsubToolbar.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        RLToolbar.addView(subToolbar, lpsubToolbar);
        
        mBtnPrev = new LeftArrowButton(this);
        mBtnPrev.setId(9898);
        LayoutParams lpBTPrev = new LayoutParams(mButtonHeight,mButtonHeight);
        mBtnPrev.setLayoutParams(lpBTPrev);
        mBtnPrev.setBackgroundColor(Color.TRANSPARENT);
        subToolbar.addView(mBtnPrev);
        
        mBtnPrev.setOnClickListener(new View.OnClickListener()  {
            public void onClick(View view)  {
                btnPrevPressed();
            }
        });
        
        mBtnNext = new RightArrowButton(this);
        LayoutParams lpBTNext = new LayoutParams(mButtonHeight,mButtonHeight);
        mBtnNext.setLayoutParams(lpBTNext);
        mBtnNext.setBackgroundColor(Color.TRANSPARENT);
        subToolbar.addView(mBtnNext);
        
        mBtnNext.setOnClickListener(new View.OnClickListener()  {
            public void onClick(View view)  {
                btnNextPressed();
            }
        });

        
        actInd = new ProgressBar(this);
        // The spinner is half a button high and centered in the toolbar, between the arrows and
        // the open-external button.
        RelativeLayout.LayoutParams lpAI = new RelativeLayout.LayoutParams(mButtonHeight/2, mButtonHeight/2);

        lpAI.addRule(RelativeLayout.CENTER_IN_PARENT);
        actInd.setLayoutParams(lpAI);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable d = actInd.getIndeterminateDrawable().mutate();
            d.setTint(DARK_COLOR);
            actInd.setIndeterminateDrawable(d);

        } else {
            actInd.getIndeterminateDrawable().setColorFilter(DARK_COLOR, PorterDuff.Mode.SRC_IN);
        }

        actInd.setIndeterminate(true);

        
        RLToolbar.addView(actInd);
        
        mBtnOpenExternal = new GetOutButton(this);
        RelativeLayout.LayoutParams lpBTRight = new RelativeLayout.LayoutParams(mButtonHeight, mButtonHeight);
        
        // Pins open-external to the trailing edge, or to the right edge where start and end rules
        // are not available.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            lpBTRight.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else  {
            lpBTRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        
        mBtnOpenExternal.setLayoutParams(lpBTRight);
        mBtnOpenExternal.setBackgroundColor(Color.TRANSPARENT);
        RLToolbar.addView(mBtnOpenExternal);
        
        mBtnOpenExternal.setOnClickListener(new View.OnClickListener()  {
            public void onClick(View view)  {
                btnOpenExternalPressed();
            }
        });
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: the static button sizes are computed before SetupViews, because the
        // views and the icon drawing read them. If reading the intent throws, the web view is
        // released and the activity finishes before any views exist.
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        mCtx = this;
        
        AppTvReport.register(this);
        
        CalcScreenRatio(this);
        
        mButtonHeight = CalcDPIToReal(this, 50);
        mButtonStroke = CalcDPIToReal(this, 3);
        
        int nOrientation = 0;
        try
        {
            mHomeURL = getIntent().getStringExtra(FIELD_NAME_URL);
            
            nOrientation = this.getResources().getConfiguration().orientation;
        }
        catch (Exception e)
        {
            deallocateBrowser();
            return;
        }
        
        SetupViews();
        
        if(mWebView!=null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Remote debugging of web contents is turned on only when the app is built
                // debuggable.
                WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setAppCacheEnabled(true);
            mWebView.getSettings().setDomStorageEnabled(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }
            
            // Exposes a LocalStorageAPI object to page scripts under the global name localStorage.
            mWebView.addJavascriptInterface(new LocalStorageAPI(), "localStorage");

            
            mWebView.setWebViewClient(new BrowserWebViewClient());

            // Fixes the initial zoom at 100 percent; onResume applies it again.
            mWebView.setInitialScale(100);
            
            // overlay the scrollbars and hide the web view's vertical scrollbar
            mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            mWebView.setVerticalScrollBarEnabled(false);
            
            // hide the scroll view's vertical scrollbar
            mScrollView.setVerticalScrollBarEnabled(false);
            mWebView.requestFocus(View.FOCUS_DOWN);
            
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setUseWideViewPort(true);
            
            // Returning false lets the WebView still handle every touch; the listener only moves
            // focus to the web view on press and release when it lacks it.
            mWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });
            
            mWebView.setWebChromeClient(new WebChromeClient(){
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    new AlertDialog.Builder(InAppBrowser.this)
                        .setTitle("javaScript dialog")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                        .setCancelable(false)
                        .create()
                        .show();

                    return true;
                }
            });
        }
        
        // The first load goes through the same 200 ms timer as refresh, starting from the home
        // URL.
        mCurrURL = mHomeURL;
        StartOpenWebTimer();
        UpdateButtons();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        if(mWebView!=null)
        {
            // Reapplies the 100 percent initial scale each time the activity comes back to the
            // foreground.
            mWebView.setInitialScale(100);
        }
    }
    
    /**
     * Destroys the WebView and clears the field so later callbacks and button handlers see null
     * and do nothing, then finishes the activity.
     */
    private void deallocateBrowser()
    {
        if (mWebView != null)
        {
            mWebView.destroy();
            mWebView = null;
        }
        
        this.finish();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A result code of 1 from any launched activity closes this browser as well.
        if (resultCode == 1)
        {
            deallocateBrowser();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Menu is swallowed. Back walks the web history while there is some, and closes the
        // browser once there is none; both keys report the event as handled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // disable menu button
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Handle the back button
                if((mWebView != null) && mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                else {
                    deallocateBrowser();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Keeps loading inside this web view, sends system-only URLs out, and uses the loadingFinished
     * and redirect flags to ignore intermediate pages.
     */
    public class BrowserWebViewClient extends WebViewClient {
        
        private BrowserWebViewClient() {}
        
        @Override
        public void onPageFinished(WebView view, String url) {
            if (!redirect)
            {
                loadingFinished = true;
            }
            
            if (loadingFinished && !redirect)
            {
                mCurrURL = url;
                mTitle.setText(view.getTitle());
                //get focus
                if(mWebView!=null) {
                    mWebView.requestFocusFromTouch();
                }
                
                TurnRotatingIndicatorOnOff(false);
                
                UpdateButtons();
            }
            else
            {
                redirect = false;
            }
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
            if (!loadingFinished)
            {
                redirect = true;
            }
            
            loadingFinished = false;
            
            DLog.i("ApptvSDK", "dbg: ### Check redirect: " + urlNewString);
            
            if (NeedsSystemToOpenUrl(urlNewString) &&
                (mCtx != null))
            {
                OpenURL(mCtx, urlNewString, true);
                return true;
            }
            
            mCurrURL = urlNewString;
            view.loadUrl(urlNewString);
            
            UpdateButtons();
            
            return true;
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadingFinished = false;
            TurnRotatingIndicatorOnOff(true);
            UpdateButtons();
        }
    }
    
    
    /**
     * Does nothing when the web view is gone or there is no history to go back to.
     */
    private void btnPrevPressed()
    {
        if(mWebView==null)
        {
            return;
        }
        if(mWebView.canGoBack())
        {
            mWebView.goBack();
        }
    }
    
    /**
     * Does nothing when the web view is gone or there is nothing to go forward to.
     */
    private void btnNextPressed()
    {
        if(mWebView==null)
        {
            return;
        }
        if(mWebView.canGoForward())
        {
            mWebView.goForward();
        }
    }
    
    /**
     * Reloads mCurrURL through the timer, so presses within the 200 ms window collapse into one
     * load.
     */
    private void btnRefreshPressed()
    {
        StartOpenWebTimer();
    }
    
    /**
     * Resets the current URL to the one the activity was opened with and reloads it through the
     * timer.
     */
    private void btnHomePressed()
    {
        mCurrURL = mHomeURL;
        StartOpenWebTimer();
    }
    
    /**
     * Opens the current page outside the app without the preferred-browser lookup; OpenURL still
     * rewrites Play store links to the market scheme.
     */
    private void btnOpenExternalPressed() {
        OpenURL(this, mCurrURL, false);
    }
    
    private void btnClosePressed()
    {
        deallocateBrowser();
    }
    
    /**
     * A nonzero start time means a load is pending. StartOpenWebTimer checks this so that only one
     * load is queued at a time.
     */
    public Handler mOpenWebTimerHandler = new Handler();
    public long mOpenWebTimerStartTime  = 0;
    
    public Runnable mOpenWebTimerTask    = new Runnable()
    {
        public void run()
        {
            // Clears the pending marker before loading so the next StartOpenWebTimer can schedule
            // again. It loads whatever mCurrURL holds when it runs, not when it was scheduled.
            if(mOpenWebTimerStartTime != 0)
            {
                mOpenWebTimerHandler.removeCallbacks(mOpenWebTimerTask);
                mOpenWebTimerStartTime   = 0;
                
                if(mWebView!=null)
                {
                    mWebView.loadUrl(mCurrURL);
                }
                
                UpdateButtons();
            }
        }
    };
    
    /**
     * Posts the load 200 ms later on the handler bound to the creating thread and shows the
     * spinner. Calls made while a load is pending are ignored.
     */
    private void StartOpenWebTimer()
    {
        if(mOpenWebTimerStartTime == 0)
        {
            mOpenWebTimerStartTime = System.currentTimeMillis();
            
            mOpenWebTimerHandler.removeCallbacks(mOpenWebTimerTask);
            mOpenWebTimerHandler.postDelayed(mOpenWebTimerTask, 200);
            
            TurnRotatingIndicatorOnOff(true);
        }
    }
    
    /**
     * Needs SetupViews to have created actInd. INVISIBLE rather than GONE keeps the spinner's
     * space in the toolbar.
     */
    private void TurnRotatingIndicatorOnOff(boolean bOn)
    {
        actInd.setVisibility(bOn?View.VISIBLE:View.INVISIBLE);
    }
    
    /**
     * The enabled state also picks the dark or light color each arrow draws itself with, so this
     * call is what greys out an unusable arrow.
     */
    private void UpdateButtons() {
        if(mWebView!=null)
        {
            mBtnPrev.setEnabled(mWebView.canGoBack());
            mBtnNext.setEnabled(mWebView.canGoForward());
        }
    }
}
