/*
 * Static helpers: one reports whether the active network is connected, and two store and read a
 * single string under key "address" in the private preferences file "address". setAddress writes
 * with commit, which is synchronous, so a getAddress call right after sees the new value.
 */
package com.tordabex.ptvsportslive.liveptvsportshd.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Globals {

    private static SharedPreferences address;

    public static boolean isInternetConnected(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(mContext.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // When there is no active network, netInfo is null and the result is false.
        return netInfo != null && netInfo.isConnected();
    }

    public static void setAddress(Context context, String resultResponse) {
        address = context.getSharedPreferences(
                "address", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = address.edit();
        editor.putString("address", resultResponse);
        editor.commit();
    }

    public static String getAddress(Context context) {
        address = context.getSharedPreferences(
                "address", Context.MODE_PRIVATE);
        // Returns an empty string if setAddress was never called.
        return address.getString("address", "");
    }

}
