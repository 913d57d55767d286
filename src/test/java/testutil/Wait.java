package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

public class Wait {
    /**
     * Runs the main looper, moving its clock on 10 ms a turn, until the condition holds; network
     * answers arrive from other threads meanwhile.
     */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.call()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Like until, for the first non-null value. */
    public static <T> T next(Callable<T> value) throws Exception {
        Object[] found = new Object[1];
        until(() -> (found[0] = value.call()) != null);
        @SuppressWarnings("unchecked") T t = (T) found[0];
        return t;
    }
}
