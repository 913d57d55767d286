/*
 * Sends a JSON object as a gzip-compressed POST body through Volley and delivers the response as a
 * plain string. The body is serialized, UTF-8 encoded and compressed each time Volley asks for it,
 * and the headers declare gzip-encoded JSON to match.
 */
package com.syteno.android.core.networking;

import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class GZippedPostRequest extends StringRequest {
    public JSONObject postJsonObject;

    public GZippedPostRequest(String url, JSONObject postJsonObject, Response.Listener<String> listener, @Nullable Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        this.postJsonObject = postJsonObject;
    }

    //Volley inbuilt functions
    @Override
    public byte[] getBody() {
        byte[] body = postJsonObject.toString().getBytes(Charset.forName("UTF-8"));
        // The initial buffer is half the raw length, since compressed JSON is usually smaller; the
        // stream grows if it is not.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(body.length / 2);
        GZIPOutputStream gzipOutputStream = null;
        try {
            gzipOutputStream = new GZIPOutputStream(bos);
            gzipOutputStream.write(body);
        } catch (IOException e) {
        } finally {
            try {
                if (gzipOutputStream != null) {
                    // Closing finishes the gzip stream and writes its trailer, so the buffer only
                    // holds a complete stream after this call.
                    gzipOutputStream.close();
                }
            } catch (IOException e) {
            }
        }
        // Returns whatever compressed bytes reached the buffer.
        return bos.toByteArray();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // These two headers replace Volley's defaults; Content-Encoding must stay in step with the
        // compression done in getBody.
        Map<String, String> headers = new HashMap<>(2);
        headers.put("Content-Encoding", "gzip");
        headers.put("Content-Type", "application/json; charset=UTF-8");
        return headers;
    }
}
