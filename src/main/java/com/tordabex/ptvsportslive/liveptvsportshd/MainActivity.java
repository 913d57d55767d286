/*
 * Shows the channel list from a URL resource: after a connectivity check, VolleyApiCaller fetches
 * it and answers in onCallComplete, where valid JSON is parsed by Gson into VideoDetail items and
 * handed to ChannelsListAdapter. Every edit of the search field then passes its text to the
 * adapter's filter. Without a connection or on an error, only the status text changes.
 */
package com.tordabex.ptvsportslive.liveptvsportshd;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tordabex.ptvsportslive.liveptvsportshd.adapters.ChannelsListAdapter;
import com.tordabex.ptvsportslive.liveptvsportshd.model.VideoDetail;
import com.tordabex.ptvsportslive.liveptvsportshd.other.Globals;
import com.tordabex.ptvsportslive.liveptvsportshd.volley.IAsyncResponse;
import com.tordabex.ptvsportslive.liveptvsportshd.volley.VolleyApiCaller;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fetches the channel list, shows it and narrows it to what is typed in the search field.
 */
public class MainActivity extends Activity implements IAsyncResponse {
    VolleyApiCaller volleyApiCaller;
    ChannelsListAdapter adapter;
    ListView listViewChannels;
    EditText editTextSearch;
    TextView textViewStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        listViewChannels = findViewById(R.id.list_channels);
        editTextSearch = findViewById(R.id.edit_search);
        textViewStatus = findViewById(R.id.text_status);

        // Returning here leaves volleyApiCaller null and sends no request.
        if (!Globals.isInternetConnected(this)) {
            textViewStatus.setText(R.string.no_internet);
            return;
        }
        volleyApiCaller = new VolleyApiCaller(getApplicationContext(), this);
        volleyApiCaller.getRequest(getString(R.string.channel_list_url));
    }

    @Override
    public void onCallComplete(String result, boolean isError) {
        // On error the result text is shown as is in the status view.
        if (isError) {
            textViewStatus.setText(result);
        } else if (volleyApiCaller.isJSONValid(result)) {
            // The JSON must be an array; each object's videoName fills one VideoDetail.
            VideoDetail[] channels = new Gson().fromJson(result, VideoDetail[].class);
            // Arrays.asList is fixed-size, so the items are copied into a resizable ArrayList.
            adapter = new ChannelsListAdapter(new ArrayList<>(Arrays.asList(channels)), this);
            listViewChannels.setAdapter(adapter);
            // The watcher is added only once the adapter exists, so filter never runs on a null
            // adapter.
            editTextSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    adapter.filter(s.toString());
                }
            });
        }
    }
}
