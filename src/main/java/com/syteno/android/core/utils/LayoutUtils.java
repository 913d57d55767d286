package com.syteno.android.core.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;

import com.syteno.android.core.Constants;

public class LayoutUtils {

    /**
     * The screen size in dp.
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(Math.round(dm.widthPixels / dm.density), Math.round(dm.heightPixels / dm.density));
    }

    public static Point getScreenSizeInPx(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static int convertDpToPixel(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Above the fold when the whole view lies within the first screen height, below it otherwise;
     * unknown for a view that is not laid out on screen yet.
     */
    public static int getAdPosition(View view) {
        if (view == null || !view.isAttachedToWindow() || view.getHeight() == 0) {
            return Constants.AD_POSITION_UNKNOWN;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int screenHeight = view.getResources().getDisplayMetrics().heightPixels;
        return location[1] + view.getHeight() <= screenHeight ? Constants.AD_POSITION_ABOVE_FOLD : Constants.AD_POSITION_BELOW_FOLD;
    }
}
