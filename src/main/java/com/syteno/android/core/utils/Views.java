package com.syteno.android.core.utils;

import android.graphics.Paint;
import android.text.InputFilter;
import android.text.TextPaint;
import android.widget.TextView;

public class Views {

    /**
     * The area one average character takes: the width of "M" times the line height.
     */
    public static float getSingleCharArea(TextPaint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return paint.measureText("M") * (fm.descent - fm.ascent);
    }

    /**
     * The length limit of the view's LengthFilter, or Integer.MAX_VALUE without one.
     */
    public static int getMaxLengthForTextView(TextView textView) {
        int max = Integer.MAX_VALUE;
        for (InputFilter filter : textView.getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                max = Math.min(max, ((InputFilter.LengthFilter) filter).getMax());
            }
        }
        return max;
    }
}
