/*
 * Drives MainActivity against a local channel server. One test checks the list, the search filter
 * and the row numbering. The other checks the status message when no server answers, and that
 * recreating the screen starts no new Volley dispatcher threads.
 */
package com.tordabex.ptvsportslive.liveptvsportshd;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;

import stubserver.ChannelServer;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsTheChannelListAndFiltersIt() throws Exception {
        // Serves the channel data from stubs/data on port 8088 and is stopped in finally.
        HttpServer server = ChannelServer.start(8088, Paths.get("stubs", "data"));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            final ListView list = activity.findViewById(R.id.list_channels);
            // The adapter is set only once the network answer arrives.
            Wait.until(() -> list.getAdapter() != null);
            assertEquals(4, list.getAdapter().getCount());
            // The second of the four channels is "Cricket Live".
            TextView name = list.getAdapter().getView(1, null, list).findViewById(R.id.channel_name);
            assertEquals("Cricket Live", name.getText().toString());

            ((TextView) activity.findViewById(R.id.edit_search)).setText("sports");
            assertEquals(2, list.getAdapter().getCount());
            TextView number = list.getAdapter().getView(1, null, list).findViewById(R.id.textView_channel_numbering);
            // Rows are numbered by their position in the filtered list, so the second match reads
            // "2." whatever its place in the full list.
            assertEquals("2.", number.getText().toString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void showsTheErrorWhenTheServerIsDown() throws Exception {
        // No server is started here, so the request fails and its error name is shown.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final TextView status = controller.get().findViewById(R.id.text_status);
        Wait.until(() -> status.getText().length() > 0);
        assertEquals("NO_CONNECTION_ERROR", status.getText().toString());

        // Showing the screen again reuses the request queue and its dispatcher threads.
        long dispatchers = networkDispatchers();
        controller.recreate();
        final TextView statusAgain = controller.get().findViewById(R.id.text_status);
        Wait.until(() -> statusAgain.getText().length() > 0);
        // The count is unchanged after recreation, so the second screen used the same queue.
        assertEquals(dispatchers, networkDispatchers());
    }

    private static long networkDispatchers() {
        // Counts live threads that are Volley network dispatchers.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }
}
