package com.tordabex.ptvsportslive.liveptvsportshd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;
import java.util.concurrent.Callable;

import stubserver.ChannelServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Runs the main looper until the condition holds, as Volley answers from its own threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.call()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void showsTheChannelListAndFiltersIt() throws Exception {
        HttpServer server = ChannelServer.start(8088, Paths.get("stubs", "data"));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            final ListView list = activity.findViewById(R.id.list_channels);
            waitFor(() -> list.getAdapter() != null);
            assertEquals(4, list.getAdapter().getCount());
            TextView name = list.getAdapter().getView(1, null, list).findViewById(R.id.channel_name);
            assertEquals("Cricket Live", name.getText().toString());

            ((TextView) activity.findViewById(R.id.edit_search)).setText("sports");
            assertEquals(2, list.getAdapter().getCount());
            TextView number = list.getAdapter().getView(1, null, list).findViewById(R.id.textView_channel_numbering);
            assertEquals("2.", number.getText().toString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void showsTheErrorWhenTheServerIsDown() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView status = activity.findViewById(R.id.text_status);
        waitFor(() -> status.getText().length() > 0);
        assertEquals("NO_CONNECTION_ERROR", status.getText().toString());
    }
}
