/*
 * Extends org.json's JSONArray so that appending, checking for items, clearing and taking a
 * snapshot each hold the array's own lock, so one thread can add items while another reads or
 * drains them.
 */
package com.syteno.android.core.services;

import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;

public class SyncJsonArray extends JSONArray {

    public void emptyData() {
        // JSONArray.remove is only available from API 19
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            synchronized (this) {
                while (this.length() > 0)
                    super.remove(0);
            }
        }
    }

    /**
     * Serializes the array while holding the lock and parses the text after releasing it, so the
     * caller gets a separate array; if parsing fails, the caller gets an empty array.
     */
    public JSONArray getDataArray() {
        String out = "";
        synchronized (this) {
            out = this.toString();
        }

        JSONArray ret = null;
        try {
            ret = new JSONArray(out);
        } catch (JSONException e) {
            ret = new JSONArray();
        }
        return ret;
    }

    public boolean hasData() {
        synchronized (this) {
            return this.length() > 0;
        }
    }

    @Override
    public JSONArray put(Object value) {
        synchronized (this) {
            return super.put(value);
        }
    }
}
