package com.syteno.android.core.utils;

import android.graphics.Point;

/**
 * The ad sizes (in dp) that the ad server fills.
 */
public class SizeUtils {
    public static final Point[] INTERSTITIAL_SIZES = {
            new Point(320, 480), new Point(480, 320), new Point(768, 1024), new Point(1024, 768)};
    public static final Point[] BANNER_SIZES = {
            new Point(320, 50), new Point(468, 60), new Point(728, 90), new Point(300, 250), new Point(160, 600)};

    /**
     * The supported size closest to size, by the sum of the width and height differences.
     */
    public static Point getNearestSupported(Point size, boolean interstitial) {
        Point best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (Point p : interstitial ? INTERSTITIAL_SIZES : BANNER_SIZES) {
            int distance = Math.abs(p.x - size.x) + Math.abs(p.y - size.y);
            if (distance < bestDistance) {
                best = p;
                bestDistance = distance;
            }
        }
        return new Point(best);
    }

    /**
     * The largest supported size that fits inside size, or the nearest one when none fits.
     */
    public static Point getNearestFitSupported(Point size, boolean interstitial) {
        Point best = null;
        for (Point p : interstitial ? INTERSTITIAL_SIZES : BANNER_SIZES) {
            if (p.x <= size.x && p.y <= size.y && (best == null || p.x * p.y > best.x * best.y)) {
                best = p;
            }
        }
        return best == null ? getNearestSupported(size, interstitial) : new Point(best);
    }
}
