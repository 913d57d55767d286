/*
 * Caches the child views of a native ad layout, each looked up by the id given in an
 * ATVNativeAdViewBinder. Each bind helper casts the findViewById result, and on a wrong view type
 * it logs and rethrows the ClassCastException. fromViewBinder catches that exception and returns
 * the shared EMPTY_VIEW_HOLDER instead of a partly filled holder. An id not found in the layout
 * simply leaves that field null.
 */
package com.syteno.android.Ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syteno.android.AppTvSDK;
import com.syteno.android.core.DLog;

/**
 * Holds the views of a native ad layout, looked up from a view binder.
 */
public class StaticNativeViewHolder {

    /**
     * Returned whenever a view has the wrong type; every view field and mainView stay null, and
     * since one instance is shared, a write to it is seen by all holders that received it.
     */
    @NonNull
    public static final StaticNativeViewHolder EMPTY_VIEW_HOLDER = new StaticNativeViewHolder();

    @Nullable
    public TextView      titleView;
    @Nullable
    public TextView      callToActionView;
    @Nullable
    public ImageView mainImageView;
    @Nullable
    public ImageView iconImageView;
    @Nullable
    public TextView sponsoredTextView;

    @Nullable
    public RatingBar ratingBarView;


    @Nullable
    public TextView bodyTextView;

    /**
     * findViewById yields null for an id absent from the layout, so null means "not present"; a
     * wrong view type is logged and rethrown to fromViewBinder.
     */
    @Nullable
    public static ImageView bindImageView(View view, int imageViewId, String name) {
        try {
            return (ImageView) view.findViewById(imageViewId);
        } catch (ClassCastException exception) {
            DLog.release("ApptvSDK","err: ### Could not cast " + name + " view id: " + imageViewId + " to ImageView ###");
            throw exception;
        }
    }

    @Nullable
    public static RatingBar bindRatingBar(ViewGroup viewGroup, int ratingBarId, String name) {
        try {
            return (RatingBar) viewGroup.findViewById(ratingBarId);
        } catch (ClassCastException exception) {
            DLog.release("ApptvSDK","err: ### Could not cast " + name + " view id: " + ratingBarId + " to TextView ###");
            throw exception;
        }
    }

    @Nullable
    public static TextView bindTextView(View view, int textViewId, String name) {
        try {
            return (TextView) view.findViewById(textViewId);
        } catch (ClassCastException exception) {
            DLog.release("ApptvSDK","err: ### Could not cast " + name + " view id: " + textViewId + " to TextView ###");
            throw exception;
        }
    }

    /**
     * One wrongly typed view discards every binding, including mainView, and yields
     * EMPTY_VIEW_HOLDER; missing views only leave their own field null.
     */
    @NonNull
    public static StaticNativeViewHolder fromViewBinder(@NonNull final AppTvSDK.ATVNativeAdViewBinder viewBinder) {
        final StaticNativeViewHolder adViewHolder = new StaticNativeViewHolder();

        adViewHolder.mainView = viewBinder.parentLayout;
        try {
            // mainView is the same object as parentLayout, so every lookup searches the same
            // layout.
            adViewHolder.titleView = bindTextView(adViewHolder.mainView, viewBinder.titleId, "title");
            adViewHolder.bodyTextView = bindTextView(viewBinder.parentLayout, viewBinder.bodyTextId, "bodyText");
            adViewHolder.callToActionView = bindTextView(viewBinder.parentLayout, viewBinder.callToActionId, "callToAction");
            adViewHolder.mainImageView = bindImageView(viewBinder.parentLayout, viewBinder.mainImageId, "mainImage");
            adViewHolder.iconImageView = bindImageView(viewBinder.parentLayout, viewBinder.iconImageId, "iconImage");
            adViewHolder.sponsoredTextView = bindTextView(viewBinder.parentLayout, viewBinder.sponsoredTextId, "sponsoredText");
            adViewHolder.ratingBarView = bindRatingBar(viewBinder.parentLayout, viewBinder.ratingBarId, "ratingBar");
        } catch (ClassCastException exception) {
            return EMPTY_VIEW_HOLDER;
        }
        return adViewHolder;
    }

    /**
     * The binder's parent layout, set before any lookup; null in EMPTY_VIEW_HOLDER.
     */
    public ViewGroup mainView;
}
