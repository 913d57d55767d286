/*
 * Callback that gets a response body, or an error code when isError is true.
 */
package com.tordabex.ptvsportslive.liveptvsportshd.volley;

public interface IAsyncResponse {
    void onCallComplete(String result, boolean isError);
}
