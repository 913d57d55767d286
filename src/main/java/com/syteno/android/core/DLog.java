package com.syteno.android.core;

import android.util.Log;

/**
 * SDK logging over android.util.Log. release() is for the lines that are meant to show in a
 * release build too.
 */
public class DLog {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void release(String tag, String msg) {
        Log.i(tag, msg);
    }
}
