/*
 * Manages one native ad from request to display. The setters record which assets are required and
 * their sizes, and load() sends those constraints to ControllerEngine as a JSON request.
 * handleAdResponse() parses the reply into texts, image URLs and impression and click trackers.
 * show() then binds the texts, downloads the images and starts visibility tracking and click
 * handling once enough assets are linked. mNativeStage controls the order: a load moves it to
 * LOADING, a complete response to LOADED, show() to SHOWN, and release() to RELEASED, after which
 * loads and responses are ignored.
 */
package com.syteno.android.Ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.syteno.android.AppTvSDK;
import com.syteno.android.core.ATVStorage;
import com.syteno.android.core.ATVUtils;
import com.syteno.android.core.AppTvSettings;
import com.syteno.android.core.DLog;
import com.syteno.android.core.InAppBrowser;
import com.syteno.android.core.javascriptengine.ControllerEngine;
import com.syteno.android.core.logging.AppTvReport;
import com.syteno.android.core.logging.ReportsQueueManager;
import com.syteno.android.core.networking.AppTvRequest;
import com.syteno.android.core.networking.AsyncCallbackBitmap;
import com.syteno.android.core.utils.AppTvRunnable;
import com.syteno.android.core.utils.LayoutUtils;
import com.syteno.android.core.utils.Views;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is an internal class to handle nativeads
 */
public class NativeInner {

    /**
     * Component name passed to ReportsQueueManager when a response lacks a CTA link or impression
     * trackers.
     */
    public final static String COMPONENT_NAME_FOR_ANALYTICS = "NativeAds";

    /**
     * Shared by every instance and filled at most once by determineUserAgent; it stays null if
     * fetching it throws.
     */
    public static String userAgent;
    public static final int NATIVE_STAGE_CREATED = 0;
    public static final int NATIVE_STAGE_LOADING = 1;
    public static final int NATIVE_STAGE_LOADED = 2;
    public static final int NATIVE_STAGE_SHOWN = 3;
    /**
     * Used with getMandatoryAssetCount: the impression threshold is the smaller of this value and
     * the number of mandatory assets.
     */
    public static final int MIN_NUMBER_OF_ASSET_TO_LINK_TO_MARK_IMPRESSION = 2;
    public static final int NATIVE_STAGE_RELEASED = 4;

    /**
     * Default request limits, sent as nTitleLen, nDescLen, nCtaLen, nImgIconSize and
     * nImgLargeWidth/Height unless a setter or the CTA estimate changes them.
     */
    public static final int DEFAULT_TITLE_TEXT_LENGTH = 100;
    public static final int DEFAULT_BODY_TEXT_LENGTH = 200;
    public static final int DEFAULT_CTA_TEXT_LENGTH = 15;
    public static final int DEFAULT_ICON_IMAGE_SIZE = 80;
    public static final int DEFAULT_MAIN_IMAGE_HEIGHT = 627;
    public static final int DEFAULT_MAIN_IMAGE_WIDTH = 1200;
    /**
     * Supplies the parent layout and view ids; used to build nativeViewHolder and to measure the
     * CTA view for nCtaLen.
     */
    public AppTvSDK.ATVNativeAdViewBinder viewBinder;
    /**
     * Non-null only while a visibility check is pending; the tracker callback clears it.
     */
    public VisibilityTracker visibilityTracker;
    /**
     * Lets anonymous listeners and runnables pass this instance, since inside them "this" is the
     * anonymous object.
     */
    public NativeInner self;

    /**
     * Impression tracker URLs, rebuilt by each response that has a "native" object and sent to
     * ControllerEngine when the ad becomes visible.
     */
    public ArrayList<Tracker> mTrackerList = new ArrayList<>();
    /**
     * Click tracker URLs from native.link.clicktrackers, sent to ControllerEngine on each click.
     */
    public ArrayList<Tracker> mClickTrackerList = new ArrayList<>();
    /**
     * Asset texts keyed by asset type ("title", "desc", "rating", "ctatext", "sponsored"), filled
     * by handleAdResponse and read by bindViewBinder.
     */
    public HashMap<String, String> mTexts = new HashMap<>();
    /**
     * Image URLs keyed "icon" or "main"; the number of entries decides when checkImagesDone
     * reports completion.
     */
    public HashMap<String, String> mImageURLs = new HashMap<>();
    /**
     * Downloaded bitmaps keyed like mImageURLs; an image that fails to download has no entry.
     */
    public HashMap<String, Bitmap> mImageBitmaps = new HashMap<>();

    /**
     * Sent as "nContext"; setNativeAdContext replaces it.
     */
    public String mAdContext = "content"; // Types of Native Ads
    /**
     * Sent as "nPlcmntType"; setNativeAdPlacementType replaces it.
     */
    public String mAdType = "atomic"; // Types of Native Ads
    public boolean mIconRequired;
    public int mIconSize;
    public boolean mMainRequired;
    public int mMainHeight;
    public int mMainWidth;
    public boolean mTitleRequired;
    public int mTitleLength;
    public boolean mDescRequired;
    public int mDescLength;
    public int mCtaTextLen;
    /**
     * A negative value means no floor; r_floor is only added to the request when this is zero or
     * more.
     */
    public float mFloorPrice = -1;
    public String mInvh;
    public String mAdUnitId;
    public String mGuid;
    public String mLink;
    public String mAdapterName;
    /**
     * One of the NATIVE_STAGE_* values; checked before loading, on each response and in show().
     */
    public int mNativeStage;
    @Nullable
    public StaticNativeViewHolder nativeViewHolder;
    public NativeInnerListener mNativeInnerListener;
    public Context mContext;
    public Handler mainHandler;
    /**
     * Reset to null by every request, then set from the X-Pricing-CPM response header when
     * present.
     */
    public Double mCPM;
    /**
     * Receives onImagesLoaded once every image URL has either loaded or failed.
     */
    public ImagesLoadedInnerListener listener;
    /**
     * Counted per show() by the bitmap callbacks; loadImages resets both counters.
     */
    public int imagesLoaded;
    public int imagesFailed;
    /**
     * Number of views that actually received content; reset for each successful response and
     * compared with the impression threshold.
     */
    public int numberOfAssetsLinked;
    /**
     * Set once the threshold is reached, so visibility tracking and click listeners are set up
     * only once per response.
     */
    public boolean hasMinAssetNoAssetLinkingTargetReached;
    /**
     * Taken from the parent layout at construction and sent as "adPosition" with every request.
     */
    public final int mAdPosition;

    /**
     * No-op listener that stands in for a null listener, so callbacks can be invoked without
     * failing.
     */
    public NativeInnerListener emptyListener = new NativeInnerListener() {
        @Override
        public void onNativeLoaded(NativeInner nativeInner) {
        }

        @Override
        public void onNativeNoAd(NativeInner nativeInner) {
        }

        @Override
        public void onNativeClicked(NativeInner nativeInner) {
        }

        @Override
        public void onNativeLoadFailed(NativeInner nativeInner, String error) {
        }

        @Override
        public void onNativeShown(NativeInner nativeInner) {
        }

    };

    /**
     * preBinding must be non-null, because its parent layout is read here. Each instance gets a
     * fresh random guid, is added to ControllerEngine's map and gets a Handler on the main looper
     * for posting callbacks.
     */
    public NativeInner(Context context, String invh, String adUnitId, AppTvSDK.ATVNativeAdViewBinder preBinding) {
        this.imagesLoaded = 0;
        this.imagesFailed = 0;
        this.numberOfAssetsLinked = 0;
        this.hasMinAssetNoAssetLinkingTargetReached = false;

        this.mTitleRequired = true;
        this.mDescRequired = true;
        this.mTitleLength = DEFAULT_TITLE_TEXT_LENGTH;
        this.mDescLength = DEFAULT_BODY_TEXT_LENGTH;
        this.mCtaTextLen = DEFAULT_CTA_TEXT_LENGTH;
        this.mIconRequired = true;
        this.mMainRequired = true;
        this.mIconSize = DEFAULT_ICON_IMAGE_SIZE;
        this.mMainWidth = DEFAULT_MAIN_IMAGE_WIDTH;
        this.mMainHeight = DEFAULT_MAIN_IMAGE_HEIGHT;

        this.mainHandler = null;
        this.mNativeStage = NATIVE_STAGE_CREATED;
        this.nativeViewHolder = null;
        this.viewBinder = preBinding;
        this.mNativeInnerListener = emptyListener;
        this.mContext = context;
        this.mInvh = invh;
        this.mAdUnitId = adUnitId;
        this.mGuid = UUID.randomUUID().toString();

        ControllerEngine.addNativeToMap(this);
        AppTvReport.register(mContext);
        this.mAdapterName = "core";
        determineUserAgent(mContext);
        this.mainHandler = new Handler(mContext.getMainLooper());
        this.self = this;
        this.mAdPosition = LayoutUtils.getAdPosition(preBinding.parentLayout);
        mNativeStage = NATIVE_STAGE_CREATED;
    }

    public void setInvh(String invh) {
        mInvh = invh;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /**
     * Passing null restores the no-op listener instead of storing null.
     */
    public void setListener(NativeInnerListener listener) {
        if (listener != null) this.mNativeInnerListener = listener;
        else this.mNativeInnerListener = emptyListener;
    }

    public void setNativeAdapterName(String adapterName) {
        mAdapterName = adapterName;
    }

    public void setNativeFloorPrice(float price) {
        mFloorPrice = price;
    }

    /**
     * The required flags and sizes from these setters are read only when ReallyLoad builds the
     * request, so they must be set before load().
     */
    public void setNativeAdIconImage(boolean required, int imageSize) {
        mIconRequired = required;
        mIconSize = imageSize;
    }

    public void setNativeAdMainImage(boolean required, int width, int height) {
        mMainRequired = required;
        mMainWidth = width;
        mMainHeight = height;
    }

    public void setNativeAdTitle(boolean required, int length) {
        mTitleRequired = required;
        mTitleLength = length;
    }

    public void setNativeAdDesc(boolean required, int length) {
        mDescRequired = required;
        mDescLength = length;
    }

    /**
     * No default branch: an unlisted value leaves the previous placement type unchanged.
     */
    public void setNativeAdPlacementType(AppTvSDK.ATVNative.NativeAdPlacementType adPlacementType) {

        switch (adPlacementType) {
            case IN_FEED:
                mAdType = "in_feed";
                break;
            case ATOMIC:
                mAdType = "atomic";
                break;
            case OUTSIDE:
                mAdType = "outside";
                break;
            case RECOMMENDATION:
                mAdType = "recommendation";
        }
    }

    /**
     * As with the placement type, an unlisted value keeps the current context string.
     */
    public void setNativeAdContext(AppTvSDK.ATVNative.NativeAdContext adContext) {

        switch (adContext) {
            case CONTENT:
                mAdContext = "content";
                break;
            case SOCIAL:
                mAdContext = "social";
                break;
            case PRODUCT:
                mAdContext = "product";
        }
    }

    /**
     * Fails at once through the listener with a null native argument when there is no connection
     * or the SDK is not initialized; otherwise the load continues asynchronously.
     */
    public void load() {
        if (mNativeStage == NATIVE_STAGE_RELEASED) {
            DLog.release("ApptvSDK", "dbg: ### Native already released. Ignoring load request.");
            return;// entity released from manager -> no load
        }

        if (!ATVUtils.isConnected(mContext)) {
            if (this.mNativeInnerListener != null) {
                DLog.release("ApptvSDK", "dbg: >>>> ### onNativeLoadFailed(No internet connection) ###");
                this.mNativeInnerListener.onNativeLoadFailed(null, "No internet connection");
            }
            return;
        }
        if (!AppTvSDK.isInitialized()) {
            if (this.mNativeInnerListener != null) {
                DLog.release("ApptvSDK", "dbg: >>>> ### onNativeLoadFailed(Apptv SDK not initialized) ###");
                this.mNativeInnerListener.onNativeLoadFailed(null, "Apptv SDK not initialized");
            }
            return;
        }

        loadWhenReady();
    }

    /**
     * Marks the stage LOADING, waits for the SDK load to finish, then after a 200 ms post fetches
     * the advertising-id settings before ReallyLoad.
     */
    private void loadWhenReady() {

        if (mNativeStage == NATIVE_STAGE_RELEASED) {
            DLog.release("ApptvSDK", "dbg: ### Native already released. Ignoring load request.");
            return;
        }

        mNativeStage = NATIVE_STAGE_LOADING;
        AppTvSDK.getInstance().performSdkLoadWithCompletion(mContext, "NativeLoad", new AppTvSDK.OnLoadSdkCallback() {
            @Override
            public void onLoadResult(@Nullable final String error) {
                if (error != null) {
                    DLog.d("ApptvSDK", "dbg: ### native load when ready error: " + error);
                } else {
                    DLog.d("ApptvSDK", "dbg: ### native load when ready ###");
                }
                // An SDK load error ends the attempt here; the stage stays LOADING.
                if (error != null) {
                    if (mNativeInnerListener != null)
                        mNativeInnerListener.onNativeLoadFailed(null, error);
                    return;
                }

                // Runs on the main handler, so release(), which clears that handler's queue,
                // cancels the load if it is still waiting here.
                mainHandler.postDelayed(new AppTvRunnable(mContext, mAdUnitId) {
                    @Override
                    public void appTvRun() {
                        DLog.release("ApptvSDK", "dbg: ### Init loading native... ###");
                        AppTvSettings.getInstance(mContext).getAndDvId(mContext, true, new AppTvSettings.Listener() {
                            @Override
                            public void onFinish(String sErr, boolean bAdvId) {
                                DLog.release("ApptvSDK", "dbg: ### Loading native ###");
                                ReallyLoad();
                            }
                        });

                    }
                }, 200);
            }
        });
    }

    /**
     * Builds the view holder and the request JSON, then passes the request to ControllerEngine,
     * which is expected to return the reply through handleAdResponse.
     */
    private void ReallyLoad() {

        // Checked again because release() may have been called during the asynchronous steps
        // before this point.
        if (mNativeStage == NATIVE_STAGE_RELEASED) {
            DLog.release("ApptvSDK", "dbg: ### Native already released. Ignoring load request.");
            return;
        }

        nativeViewHolder = StaticNativeViewHolder.fromViewBinder(viewBinder);
        // The empty holder means the binder's ids could not be resolved, so nothing can be shown
        // and the load is reported as failed.
        if (nativeViewHolder == StaticNativeViewHolder.EMPTY_VIEW_HOLDER) {
            if (mNativeInnerListener != null)
                mNativeInnerListener.onNativeLoadFailed(this, "View Binding failed. Please validate layout and ids which you pass to AppTvSDK.ATVNativeAdViewBinder");
            return;
        }

        if (mNativeStage != NATIVE_STAGE_LOADING) {
            DLog.release("ApptvSDK", "dbg: Native stage set to LOADING ### ");
        }

        mNativeStage = NATIVE_STAGE_LOADING;
        // Basic, location and GDPR parameters are refreshed in shared storage before each request.
        ATVStorage.sharedInstance(mContext).setBasicParams(mContext);
        ATVStorage.sharedInstance(mContext).setLocationParams(mContext);
        mCPM = null;

        ATVStorage.sharedInstance(mContext).setGDPRParams(mContext);

        JSONObject json = new JSONObject();
        try {
            json.put("guid", mGuid);
            json.put("invh", mInvh);
            json.put("adUnitId", mAdUnitId);
            json.put("adPosition", mAdPosition);
            json.put("nContext", mAdContext);
            json.put("nPlcmntType", mAdType);

            // Required flags are sent as the strings "1" or "0"; sizes and lengths are sent as
            // numbers.
            json.put("nImgIconReq", mIconRequired ? "1" : "0");
            json.put("nImgIconSize", mIconSize);

            json.put("nImgLargeReq", mMainRequired ? "1" : "0");
            json.put("nImgLargeWidth", mMainWidth);
            json.put("nImgLargeHeight", mMainHeight);

            json.put("nTitleReq", mTitleRequired ? "1" : "0");
            json.put("nTitleLen", mTitleLength);

            json.put("nDescReq", mDescRequired ? "1" : "0");
            json.put("nDescLen", mDescLength);

            // nCtaLen is only sent when the binder's CTA view is a TextView. A non-positive
            // estimate keeps the current mCtaTextLen (15 by default, or an earlier estimate).
            boolean isCtaReq = isCtaTxtRequired();
            json.put("nCtaReq", isCtaReq ? "1" : "0");
            if (isCtaReq) {
                int estimation = estimateCtaTxtCharSize(viewBinder);
                if (estimation > 0) mCtaTextLen = estimation;
                json.put("nCtaLen", mCtaTextLen);
            }

            // Example: a floor of 0.5 adds r_floor 0.5, while the default -1 leaves the key out.
            if (mFloorPrice >= 0)
                json.put("r_floor", mFloorPrice);

        } catch (JSONException ignored) {
        }

        // The current listener is passed along with the request.
        ControllerEngine.getInstance().callNativeLoad(mContext, this, json, this.mNativeInnerListener);
    }

    /**
     * CTA text is requested only when a positive CTA id resolves to a TextView inside the parent
     * layout.
     */
    private boolean isCtaTxtRequired() {
        if (viewBinder.callToActionId <= 0) return false;
        View ctaView = viewBinder.parentLayout.findViewById(viewBinder.callToActionId);
        return ctaView instanceof TextView;

    }

    /**
     * estimate cta text size, if a fixed width has been given
     *
     * @param viewBinder filled view binder
     * @return max number of characters
     */
    public int estimateCtaTxtCharSize(AppTvSDK.ATVNativeAdViewBinder viewBinder) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return -1;

        if (viewBinder.callToActionId <= 0) return 0;
        View ctaView = viewBinder.parentLayout.findViewById(viewBinder.callToActionId);
        if (!(ctaView instanceof TextView)) return 0;

        // Turns a pixel box into a character count, capped by the TextView's maximum length.
        class MaxTextLengthCalculator {
            TextView textView;
            int width;
            int height;

            MaxTextLengthCalculator(TextView textView, int width, int height) {
                this.textView = textView;
                this.width = width;
                this.height = height;
            }

            private int getMaxCharacterLength() {
                // Subtracts the compound padding from the stored fields, so each instance is meant
                // for a single call.
                width = width - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();
                height = height - textView.getCompoundPaddingTop() - textView.getCompoundPaddingBottom();

                if (width <= 0 || height <= 0) return -1;

                int maxSize = Views.getMaxLengthForTextView(textView);
                TextPaint textPaint = textView.getPaint();
                // Example: a 300x100 box with 10 px padding on every side leaves 280x80 = 22400
                // px²; at 200 px² per character that gives 112, unless the view's maximum length
                // is smaller.
                return Math.min(maxSize, (int) ((width * height) / Views.getSingleCharArea(textPaint)));
            }
        }

        ViewGroup.LayoutParams params = ctaView.getLayoutParams();
        // A width or height counts as exact when the layout params give a pixel value rather than
        // MATCH_PARENT or WRAP_CONTENT.
        boolean hasExactWidth = (params.width != ViewGroup.LayoutParams.MATCH_PARENT && params.width != ViewGroup.LayoutParams.WRAP_CONTENT);
        boolean hasExactHeight = (params.height != ViewGroup.LayoutParams.MATCH_PARENT && params.height != ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView ctaText = (TextView) ctaView;
        int width = ctaText.getMaxWidth();
        int height = ctaText.getMaxHeight();
        // Without an exact size, a finite positive maxWidth or maxHeight on the TextView also
        // counts as a known bound.
        boolean hasFullSize = hasExactWidth ? true : (width != Integer.MAX_VALUE && width > 0);
        boolean hasFullHeight = hasExactHeight ? true : (height != Integer.MAX_VALUE && height > 0);

        // If either dimension is unknown, the CTA box is approximated from the parent layout minus
        // the space the other assets take.
        if (!hasFullSize || !hasFullHeight) {
            ViewGroup.LayoutParams topLayoutParams = viewBinder.parentLayout.getLayoutParams();
            // The parent needs exact pixel width and height for this approximation; otherwise -1
            // is returned.
            if (topLayoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT || topLayoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT)
                return -1;
            if (topLayoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT || topLayoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT)
                return -1;

            // Example: a 1000x600 parent with 20 px padding on each side gives 960x560, so the
            // area starts at 537600.
            int topLayoutWidth = viewBinder.parentLayout.getLayoutParams().width - viewBinder.parentLayout.getPaddingLeft() - viewBinder.parentLayout.getPaddingRight();
            int topLayoutHeight = viewBinder.parentLayout.getLayoutParams().height - viewBinder.parentLayout.getPaddingTop() - viewBinder.parentLayout.getPaddingBottom();
            if (topLayoutWidth <= 0 || topLayoutHeight <= 0) return -1;

            float area = topLayoutWidth * topLayoutHeight;// initialize with the whole area of parent layout

            // Estimates how much of the parent area one asset view takes up.
            class AssetAreaCalculator {
                @Nullable
                View textView;
                int textLength;

                AssetAreaCalculator(@Nullable View textView, int textLength) {
                    this.textView = textView;
                    this.textLength = textLength;
                }

                float calculateArea() {

                    // Views that are not TextViews use their exact layout size if both dimensions
                    // are fixed, otherwise their measured size, which is 0 before layout. A
                    // missing view takes up no area.
                    if (!(textView instanceof TextView)) {
                        if (textView != null) {

                            if (textView.getLayoutParams().width != ViewGroup.LayoutParams.MATCH_PARENT && textView.getLayoutParams().width != ViewGroup.LayoutParams.WRAP_CONTENT &&
                                    textView.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT && textView.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT)
                                return textView.getLayoutParams().width * textView.getLayoutParams().height;
                            else {
                                int width = textView.getWidth();
                                int height = textView.getHeight();
                                return width * height;
                            }
                        }

                        // cannot reduce the area by element
                        return 0;
                    } else {

                        // Text area is the per-character area, measured with the CTA view's paint,
                        // times the smaller of the requested length and the view's maximum length.
                        TextView tv = (TextView) textView;
                        int textLen = Math.min(Views.getMaxLengthForTextView(tv), textLength);
                        float area = Views.getSingleCharArea(ctaText.getPaint()) * textLen;
                        int paddingStart = tv.getCompoundPaddingLeft();
                        int paddingEnd = tv.getCompoundPaddingRight();
                        int paddingTop = tv.getCompoundPaddingTop();
                        int paddingBottom = tv.getCompoundPaddingBottom();
                        float sqrt = (float) Math.sqrt(area);
                        // Adds the padding as strips around a square of side sqrt(area), with the
                        // top and bottom strips shortened by the side paddings.
                        return area + (paddingStart * sqrt) + (paddingEnd * sqrt) + (paddingTop * (sqrt - paddingStart - paddingEnd)) + (paddingBottom * (sqrt - paddingStart - paddingEnd));
                    }
                }
            }

            // reduce by title
            area -= mTitleRequired ? new AssetAreaCalculator((TextView) viewBinder.parentLayout.findViewById(viewBinder.titleId), mTitleLength).calculateArea() : new AssetAreaCalculator((TextView) viewBinder.parentLayout.findViewById(viewBinder.titleId), 0).calculateArea();

            // reduce by desc
            area -= mDescRequired ? new AssetAreaCalculator((TextView) viewBinder.parentLayout.findViewById(viewBinder.bodyTextId), mDescLength).calculateArea() : new AssetAreaCalculator((TextView) viewBinder.parentLayout.findViewById(viewBinder.bodyTextId), 0).calculateArea();

            // reduce by sponsored
            area -= new AssetAreaCalculator((TextView) viewBinder.parentLayout.findViewById(viewBinder.sponsoredTextId), 30).calculateArea();

            // reduce by rating bar
            RatingBar ratingBar = (RatingBar) viewBinder.parentLayout.findViewById(viewBinder.ratingBarId);
            // The rating bar uses its measured size, which is 0 before layout.
            if (ratingBar != null) {
                area -= ratingBar.getWidth() * ratingBar.getHeight();
            }

            // reduce by icon image
            View iconImage = viewBinder.parentLayout.findViewById(viewBinder.iconImageId);
            if (iconImage != null) {
                int imageSize = iconImage.getWidth() * iconImage.getHeight();
                // Example: a required 80 px icon takes up at least 80*80 = 6400 px², even if it
                // measures smaller.
                imageSize = mIconRequired ? Math.max(mIconSize * mIconSize, imageSize) : imageSize;
                area -= imageSize;
            }

            // reduce by main image
            View mainImage = viewBinder.parentLayout.findViewById(viewBinder.mainImageId);
            if (mainImage != null) {
                int imageSize = mainImage.getWidth() * mainImage.getHeight();
                // With the defaults, a required main image takes up at least 1200*627 = 752400
                // px², which is more than the whole 537600 example area and leads to -1.
                imageSize = mMainRequired ? Math.max(mMainWidth * mMainHeight, imageSize) : imageSize;
                area -= imageSize;
            }

            // hasFullSize is reused here: it is true if either CTA maximum is unbounded, and only
            // when both are bounded is the area capped to maxWidth*maxHeight.
            boolean hasUnconstantWidth = (ctaText.getMaxWidth() == Integer.MAX_VALUE);
            boolean hasUnconstantHeight = (ctaText.getMaxHeight() == Integer.MAX_VALUE);
            hasFullSize = hasUnconstantWidth || hasUnconstantHeight;

            if (!hasFullSize) {
                area = Math.min(area, ctaText.getMaxWidth() * ctaText.getMaxHeight());
            }

            if (area > 0) {
                // assume quadratic shape for text.
                // and reduce some space because lines will not be sized to their maximum and thus space is wasted.
                width = height = (int) (float) Math.sqrt(area);
                // Example: a remaining area of 10000 becomes a 100x100 box; after padding and the
                // per-character area, the result is then scaled by 0.6.
                int maxLen = new MaxTextLengthCalculator(ctaText, width, height).getMaxCharacterLength();

                // reduce space because layout has been approximated
                maxLen *= 0.6;
                return maxLen;
            } else return -1;
        } else {
            // Exact layout-param sizes take priority, and the TextView's max width or height fills
            // in the dimension that is not exact.
            width = hasExactWidth ? params.width : width;
            height = hasExactHeight ? params.height : height;
            return new MaxTextLengthCalculator(ctaText, width, height).getMaxCharacterLength();
        }
    }

    /**
     * Synchronized so concurrent constructors fetch the shared user agent only once; a failed
     * fetch leaves it null, so a later instance tries again.
     */
    public static synchronized void determineUserAgent(Context context) {
        if (userAgent == null) {
            try {
                userAgent = AppTvReport.getUserAgent(context);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The view is cleared first, so text from an earlier ad never remains. Only a non-null text
     * counts as a linked asset.
     */
    private void addTextView(@Nullable TextView textView, @Nullable String text) {
        if (textView == null) {
            DLog.e("ApptvSDK", "dbg: ### Attempted to add text (" + text + ") to null " + TextView.class.getSimpleName() + ". ###");
        } else {
            textView.setText(null);
            if (text == null) {
                DLog.e("ApptvSDK", "dbg: ### Attempted to set " + TextView.class.getSimpleName() + " contents to null. ###");
            } else {
                textView.setText(text);
                numberOfAssetsLinked++;
            }
        }
    }

    /**
     * Same rule as for text: clear first, and count only a non-null bitmap as linked.
     */
    private void addImageView(@Nullable ImageView imageView, @Nullable Bitmap image) {
        if (imageView == null) {
            DLog.e("ApptvSDK", "dbg: ### Attempted to add Image to null " + ImageView.class.getSimpleName() + ". ###");
        } else {
            imageView.setImageBitmap(null);
            if (image == null) {
                DLog.e("ApptvSDK", "dbg: ### Attempted to set " + ImageView.class.getSimpleName() + " contents to null. ###");
            } else {
                imageView.setImageBitmap(image);
                numberOfAssetsLinked++;
            }
        }
    }

    /**
     * The bar is reset to a 5-star indicator with 0 rating, so old values never remain.
     */
    private void addRatingView(@Nullable RatingBar ratingBar, @Nullable String ratting) {
        if (ratingBar == null) {
            DLog.e("ApptvSDK", "dbg: ### Attempted to set ratting (" + ratting + ") to null " + RatingBar.class.getSimpleName() + ". ###");
        } else {
            ratingBar.setIsIndicator(true);
            ratingBar.setNumStars(5);
            ratingBar.setRating(0);

            if (ratting == null) {
                DLog.e("ApptvSDK", "dbg: ### Attempted to set " + RatingBar.class.getSimpleName() + " contents to null. ###");
            } else {
                try {
                    float rating = Float.parseFloat(ratting);
                    // Values outside 0 to 5 are logged and the bar stays at 0; a parse failure is
                    // reported to AppTvReport.
                    if (rating >= 0 && rating <= 5) {
                        ratingBar.setRating(rating);
                    } else {
                        DLog.e("ApptvSDK", "dbg: ### Received rating of " + ratting + " is out of range (0-5). Ignoring... ###");
                    }
                } catch (Exception ex) {
                    AppTvReport.postException(mContext, ex, mAdUnitId);
                }
                // A non-null rating string counts as linked whether or not it could be parsed or
                // was in range.
                numberOfAssetsLinked++;
            }
        }
    }

    /**
     * Requires nativeViewHolder, which is set in ReallyLoad before any response can move the stage
     * to LOADED. The keys match the asset types stored by handleAdResponse.
     */
    private void bindViewBinder() {
        addTextView(nativeViewHolder.titleView, mTexts.get("title"));
        addTextView(nativeViewHolder.bodyTextView, mTexts.get("desc"));
        addTextView(nativeViewHolder.callToActionView, mTexts.get("ctatext"));
        addTextView(nativeViewHolder.sponsoredTextView, mTexts.get("sponsored"));
        addRatingView(nativeViewHolder.ratingBarView, mTexts.get("rating"));
    }

    /**
     * Attaches the given listeners (click) to the view.
     * <p>
     * ATTENTION: Any previous click listeners attached by developer to view
     * are automatically deattached. This includes any automatic click listeners
     * the SDK had.
     */
    public void attachClickListeners() {

        // Both the root view and the CTA view, when present, lead to the same click handling,
        // which reports the click trackers and opens the link.
        if (nativeViewHolder != null) {
            //set clickhandlers
            View contextView = nativeViewHolder.mainView;
            contextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleClickOnNative();
                }
            });
            if (nativeViewHolder.callToActionView != null) {
                View ctaView = nativeViewHolder.callToActionView;
                ctaView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleClickOnNative();
                    }
                });
            }
        }
    }

    public String getInvh() {
        return mInvh;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public String getLink() {
        return mLink;
    }

    public String getGuid() {
        return mGuid;
    }

    public NativeInnerListener getListener() {
        return mNativeInnerListener;
    }

    /**
     * Binding runs on the main thread and only from LOADED, so a second show() after SHOWN, or a
     * show() before loading finishes, does nothing.
     */
    public void show() {
        if (!AppTvSDK.isInitialized()) {
            if (this.mNativeInnerListener != null)
                this.mNativeInnerListener.onNativeLoadFailed(this, "Apptv SDK not initialized");
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNativeStage == NATIVE_STAGE_LOADED) {
                    // Texts are bound first so they alone can reach the threshold. The images are
                    // then cleared and downloaded, and their callback checks the threshold again
                    // with the images counted.
                    bindViewBinder();
                    startVisibilityCheckIfMinNumOfAssetsAreLinked();
                    clearImages();
                    loadImages();
                    mNativeStage = NATIVE_STAGE_SHOWN;
                }
            }
        });

    }

    /**
     * Ranges from 0 to 4; with all defaults it is 4, so the threshold is min(2, 4) = 2.
     */
    private int getMandatoryAssetCount() {
        return (mIconRequired ? 1 : 0) +
                (mMainRequired ? 1 : 0) +
                (mTitleRequired ? 1 : 0) +
                (mDescRequired ? 1 : 0);
    }

    /**
     * Starts tracking the ad's visibility and reports the impression trackers once it is visible.
     */
    private void startViewAbilityTracker() {
        // Creates at most one tracker at a time, watching the ad's root view.
        if (visibilityTracker == null && nativeViewHolder != null) {
            visibilityTracker = new VisibilityTracker(mContext, nativeViewHolder.mainView, nativeViewHolder.mainView, 50, 1000);

            visibilityTracker.setInlineVisibilityTrackerListener(new VisibilityTracker.VisibilityTrackerListener() {
                @Override
                public void onVisibilityChanged() {
                    // The reference is cleared once fired; hasMinAssetNoAssetLinkingTargetReached
                    // still stops a second tracker for the same response.
                    visibilityTracker = null;
                    List<Tracker> trackerList = getTrackerList();
                    JSONArray jsonArr = new JSONArray();
                    if (trackerList != null) {
                        for (Tracker tracker : trackerList) {
                            jsonArr.put(tracker.getUrl());
                        }
                    }
                    // Passes the impression URLs to ControllerEngine, which handles reporting the
                    // impression.
                    ControllerEngine.getInstance().callNativeAdViewAbilityTestPassed(mContext, self, jsonArr);
                }
            });
            visibilityTracker.scheduleVisibilityCheck();
        }
    }

    /**
     * Once every image has finished, whether loaded or failed, the bitmaps are put into the icon
     * and main views and the impression threshold is checked again.
     */
    private void loadImages() {
        loadImages(mContext, new ImagesLoadedInnerListener() {
            @Override
            public void onImagesLoaded(NativeInner nativeInner) {
                // Skipped when no holder exists, because there are no views to fill.
                if (nativeViewHolder == null) return;
                addImageView(nativeViewHolder.iconImageView, mImageBitmaps.get("icon"));
                addImageView(nativeViewHolder.mainImageView, mImageBitmaps.get("main"));
                startVisibilityCheckIfMinNumOfAssetsAreLinked();
            }
        });
    }

    @Nullable
    public Map<String, Bitmap> getImageBitmaps() {
        return mImageBitmaps;
    }

    public Map<String, String> getImageUrls() {
        return mImageURLs;
    }

    public Map<String, String> getTexts() {
        return mTexts;
    }

    @Nullable
    public List<Tracker> getTrackerList() {
        return mTrackerList;
    }

    @Nullable
    public List<Tracker> getClickTrackerList() {
        return mClickTrackerList;
    }

    private void clearImageView(@Nullable ImageView image) {

        if (image != null) {
            image.setImageBitmap(null);
        }
    }

    private void startVisibilityCheckIfMinNumOfAssetsAreLinked() {
        // Example: if only the title is mandatory, the threshold is min(2, 1) = 1; with no
        // mandatory assets it is 0, so the first check passes.
        if (!hasMinAssetNoAssetLinkingTargetReached) {
            // at least 2 assets, or all mandatory assets if fewer than 2 are mandatory
            if (numberOfAssetsLinked >= Math.min(MIN_NUMBER_OF_ASSET_TO_LINK_TO_MARK_IMPRESSION, getMandatoryAssetCount())) {
                hasMinAssetNoAssetLinkingTargetReached = true;

                startViewAbilityTracker();
                // Click listeners are attached only once the threshold is reached, so clicks are
                // handled only after the impression conditions are met.
                attachClickListeners();
            }
        }
    }

    /**
     * Requires a non-null holder; removes bitmaps from an earlier show before new downloads start.
     */
    private void clearImages() {
        clearImageView(nativeViewHolder.iconImageView);
        clearImageView(nativeViewHolder.mainImageView);
    }

    /**
     * Completion is counted against the number of URLs: with two URLs, one success and one failure
     * make 2 and fire the listener.
     */
    private void checkImagesDone() {
        if ((imagesLoaded + imagesFailed) == mImageURLs.size())
            listener.onImagesLoaded(this);
    }

    /**
     * With no image URLs it returns before any download, so the listener is not called and only
     * text assets count toward the threshold.
     */
    private void loadImages(Context context, ImagesLoadedInnerListener listener) {
        this.listener = listener;
        imagesLoaded = 0;
        imagesFailed = 0;
        if (mImageURLs.size() == 0)
            return;

        // Each URL is requested separately; each callback updates the shared counters and checks
        // for completion.
        for (final Map.Entry<String, String> entry : mImageURLs.entrySet()) {
            AppTvRequest request = new AppTvRequest(entry.getValue());
            request.getBitmap(new AsyncCallbackBitmap() {
                @Override
                public void onComplete(int statusCode, Bitmap response, Map<String, List<String>> headers) {
                    mImageBitmaps.put(entry.getKey(), response);
                    imagesLoaded++;
                    checkImagesDone();
                }

                @Override
                public void onError(Exception ex) {
                    DLog.d("ApptvSDK", "load bitmap failed");
                    // A failed image stores no bitmap, so addImageView later gets null, logs it
                    // and does not count that view.
                    imagesFailed++;
                    checkImagesDone();
                }
            });
        }
    }

    /**
     * Collects the click tracker URLs, opens the ad's link in the in-app browser if there is one,
     * then notifies ControllerEngine. Any Throwable is caught and logged, so a click never
     * propagates an error.
     */
    private void handleClickOnNative() {
        try {
            List<NativeInner.Tracker> trackerList = getClickTrackerList();
            JSONArray jsonArr = new JSONArray();
            if (trackerList != null) {
                for (NativeInner.Tracker tracker : trackerList) {
                    jsonArr.put(tracker.getUrl());
                }
            }
            String link = self.getLink();
            if (link != null) {
                InAppBrowser.OpenBrowserWithURL(mContext, link, mInvh);
            }
            ControllerEngine.getInstance().callNativeClicked(mContext, this, jsonArr);

        } catch (Throwable thr) {
            DLog.d("ApptvSDK", "browser activity failed");
        }
    }

    /**
     * Later load steps and responses check this stage; clearing the handler also drops pending
     * delayed loads and posted callbacks.
     */
    public void release() {

        mNativeStage = NATIVE_STAGE_RELEASED;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Parses the server reply and then reports on the main thread. An empty "error" string means
     * success; a JSON parse failure becomes the error message.
     */
    public void handleAdResponse(final String strAnswer) {

        if (mNativeStage == NATIVE_STAGE_RELEASED) {
            DLog.release("ApptvSDK", "dbg: ### Interstitial already released. Ignoring Ad response.");
            return;
        }

        String strErr = "";
        try {
            JSONObject json = new JSONObject(strAnswer);
            strErr = ATVUtils.getStringFromDict(json, "error");
            if (strErr.length() == 0) {
                JSONObject jsonHeaders = ATVUtils.getDictFromDict(json, "headers");
                // may be null or empty
                if (jsonHeaders != null && jsonHeaders.length() > 0) {
                    // Header names are resolved through ATVUtils.validateName before lookup; the
                    // CPM is stored only if that key exists.
                    String strKey = ATVUtils.validateName(jsonHeaders, "X-Pricing-CPM");
                    if (jsonHeaders.has(strKey))
                        mCPM = jsonHeaders.getDouble(strKey);
                }
                // may be null or empty
                JSONObject jsonNative = ATVUtils.getDictFromDict(json, "native");
                if (jsonNative != null) {
                    // Trackers are cleared only when a "native" object is present; otherwise the
                    // previous lists remain.
                    mTrackerList.clear();
                    mClickTrackerList.clear();
                    JSONObject linkJSON = ATVUtils.getDictFromDict(jsonNative, "link");
                    if (linkJSON != null) {
                        mLink = ATVUtils.getStringFromDict(linkJSON, "url");
                        // A missing or empty link URL is only logged as a warning; the ad can
                        // still load.
                        if (mLink == null || mLink.isEmpty()) {
                            ReportsQueueManager.getInstance(mContext).addWarningLog("Ad does not have CTA Link", COMPONENT_NAME_FOR_ANALYTICS, mAdUnitId);
                        }

                        JSONArray clicktrackers = ATVUtils.getArrayFromDict(linkJSON, "clicktrackers");
                        if (clicktrackers != null) {
                            for (int nT = 0; nT < clicktrackers.length(); nT++) {
                                try {
                                    // A tracker entry that cannot be read as a string is skipped
                                    // instead of aborting the parse.
                                    NativeInner.Tracker tracker = new NativeInner.Tracker("type_click", clicktrackers.getString(nT));
                                    mClickTrackerList.add(tracker);
                                } catch (JSONException ignored) {
                                }
                            }
                        }

                    }

                    // may be null or empty
                    JSONArray imptrackers = ATVUtils.getArrayFromDict(jsonNative, "imptrackers");
                    if (imptrackers != null) {
                        for (int nT = 0; nT < imptrackers.length(); nT++) {
                            try {
                                NativeInner.Tracker tracker = new NativeInner.Tracker("type_imp", imptrackers.getString(nT));
                                mTrackerList.add(tracker);
                            } catch (JSONException ignored) {
                            }
                        }
                    } else {
                        // Missing impression trackers are only logged as a warning.
                        ReportsQueueManager.getInstance(mContext).addWarningLog("Ad does not have Impression Trackers", COMPONENT_NAME_FOR_ANALYTICS, mAdUnitId);
                    }

                    // may be null or empty
                    JSONArray assets = ATVUtils.getArrayFromDict(jsonNative, "assets");
                    if (assets != null) {
                        // The asset maps are cleared only when an "assets" array is present, so
                        // texts and images from different responses never mix.
                        mTexts.clear();
                        mImageURLs.clear();
                        mImageBitmaps.clear();
                        for (int i = 0; i < assets.length(); i++) {
                            String strType = null;
                            JSONObject curr = assets.getJSONObject(i);
                            // An asset's type comes from its own "type" field, or from ext.type;
                            // assets with neither are skipped.
                            if (curr.has("type")) {
                                strType = assets.getJSONObject(i).getString("type");
                            } else {
                                JSONObject jsonExt = ATVUtils.getDictFromDict(curr, "ext");
                                if (jsonExt != null) {
                                    strType = ATVUtils.getStringFromDict(jsonExt, "type");
                                }
                            }
                            if (strType == null || strType.length() == 0) continue;
                            // Image assets store img.url; an asset without a readable URL is
                            // skipped.
                            if (strType.equals("icon") || strType.equals("main")) {
                                try {
                                    String url = assets.getJSONObject(i).getJSONObject("img").getString("url");
                                    mImageURLs.put(strType, url);
                                } catch (JSONException ignored) {
                                }
                            }
                            // A title reads title.text; the other text types read data.value. A
                            // later asset of the same type replaces an earlier one.
                            if (strType.equals("title") || strType.equals("desc") || strType.equals("rating") || strType.equals("ctatext") || strType.equals("sponsored")) {
                                try {
                                    String text;
                                    if (strType.equals("title")) {
                                        text = assets.getJSONObject(i).getJSONObject("title").getString("text");
                                    } else {
                                        text = assets.getJSONObject(i).getJSONObject("data").getString("value");
                                    }
                                    mTexts.put(strType, text);
                                } catch (JSONException ignored) {
                                }
                            }
                        }
                    }
                }

            }
        } catch (JSONException ex) {
            // A malformed reply or asset makes the parser's message the reported error.
            strErr = ex.getMessage();
        }
        final String theError = strErr;

        // Results are delivered on the main thread through the main handler.
        if (mNativeInnerListener != null) {
            mainHandler.post(new AppTvRunnable(mContext, mAdUnitId) {
                @Override
                public void appTvRun() {
                    if (theError != null && theError.length() > 0) {
                        DLog.release("ApptvSDK", "dbg: >>>> ### onNativeLoadFailed(" + theError + ") ###");
                        mNativeInnerListener.onNativeLoadFailed(self, theError);
                    } else {
                        // Linking progress is reset so the next show() counts assets for this ad
                        // only.
                        numberOfAssetsLinked = 0;
                        hasMinAssetNoAssetLinkingTargetReached = false;
                        boolean missingIcon = mIconRequired && !getImageUrls().containsKey("icon");
                        boolean missingMain = mMainRequired && !getImageUrls().containsKey("main");
                        boolean missingTitle = mTitleRequired && !getTexts().containsKey("title");
                        boolean missingDesc = mDescRequired && !getTexts().containsKey("desc");
                        // Any mandatory asset missing turns the response into no-ad. Example:
                        // missing icon and title log "Mandatory param (icon, title) missing"; the
                        // last ", " is removed before the closing parenthesis.
                        if (missingIcon || missingMain || missingTitle || missingDesc) {
                            String required = missingIcon ? "dbg: >>>> ### Mandatory param (icon, " : "dbg: >>>> ### Mandatory param (";
                            if (missingMain) required += "mainImage, ";
                            if (missingTitle) required += "title, ";
                            if (missingDesc) required += "description, ";
                            DLog.release("ApptvSDK", required.substring(0, required.lastIndexOf(", ")) + ") missing. Treating it as no ad. ###");
                            DLog.release("ApptvSDK", "dbg: >>>> ### onNativeNoAd() ###");
                            mNativeInnerListener.onNativeNoAd(self);
                        } else {
                            // Only a complete ad reaches LOADED, which is the one stage in which
                            // show() binds views.
                            mNativeStage = NATIVE_STAGE_LOADED;
                            DLog.release("ApptvSDK", "dbg: >>>> ### onNativeLoaded() ###");
                            mNativeInnerListener.onNativeLoaded(self);
                        }
                    }
                }
            });
        }
    }

    /**
     * Callback contract for load results, clicks and display. Load failures before a request is
     * sent pass null as the native argument.
     */
    public interface NativeInnerListener {
        void onNativeLoaded(NativeInner nativeAd);

        void onNativeNoAd(NativeInner nativeInner);

        void onNativeClicked(NativeInner nativeInner);

        void onNativeLoadFailed(NativeInner nativeInner, String error);

        void onNativeShown(NativeInner nativeInner);
    }

    /**
     * Fired once all image downloads for a show() have finished.
     */
    public interface ImagesLoadedInnerListener {

        void onImagesLoaded(NativeInner nativeInner);
    }

    /**
     * A tracking URL tagged with its kind: this class creates "type_click" for click trackers and
     * "type_imp" for impression trackers.
     */
    public static class Tracker {
        public String type;
        public String url;

        public Tracker(String type, String url) {
            this.type = type;
            this.url = url;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        @SuppressWarnings("unused")
        public void setType(String type) {
            this.type = type;
        }

        @SuppressWarnings("unused")
        public void setUrl(String url) {
            this.url = url;
        }
    }

}
