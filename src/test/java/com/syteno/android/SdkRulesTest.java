/*
 * Pins down small rules of the SDK, each in isolation under Robolectric. It covers fallbacks of
 * the JSON dictionary helpers, snapping of ad sizes and the timing of visibility reports. It also
 * covers the two layouts of a GDPR consent string, turning script parameters into a query string
 * or form, dropping repeated crash reports and the report database lock. The crash and lock tests
 * touch process-wide SDK state, so the first resets the singletons and the second releases the
 * lock again even when it fails.
 */
package com.syteno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.syteno.android.Ads.VisibilityTracker;
import com.syteno.android.core.ATVConfiguration;
import com.syteno.android.core.ATVStorage;
import com.syteno.android.core.ATVUtils;
import com.syteno.android.core.logging.ReportItem;
import com.syteno.android.core.logging.ReportsQueueDB;
import com.syteno.android.core.logging.ReportsQueueManager;
import com.syteno.android.core.gdpr.GDPRConsentString;
import com.syteno.android.core.javascriptengine.JavascriptEngine;
import com.syteno.android.core.utils.SizeUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import testutil.Sdk;

@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    @Test
    public void dictionaryLookupsFallBackToDefaults() throws Exception {
        // "n" holds a string, "none" holds JSON null and "headers" holds a lowercase CPM key, each
        // exercising one fallback below.
        JSONObject json = new JSONObject("{\"Name\":\"a\",\"n\":\"x\",\"none\":null,\"headers\":{\"x-pricing-cpm\":\"2.5\"}}");
        // A lookup that differs only in case returns the key as stored, "Name"; a missing key
        // comes back as given.
        assertEquals("Name", ATVUtils.validateName(json, "name"));
        assertEquals("other", ATVUtils.validateName(json, "other"));
        // A missing key and an explicit null both give the empty string, and a non-numeric string
        // gives 0.
        assertEquals("", ATVUtils.getStringFromDict(json, "missing"));
        assertEquals("", ATVUtils.getStringFromDict(json, "none"));
        assertEquals(0, ATVUtils.getIntFromDict(json, "n"));
        // A value that is not an object gives null rather than a dictionary.
        assertNull(ATVUtils.getDictFromDict(json, "Name"));
        // The CPM is read from the headers object and parsed as a number; with no such header the
        // result is null.
        assertEquals(2.5, ATVUtils.getCPM(json), 0);
        assertNull(ATVUtils.getCPM(new JSONObject("{\"headers\":{}}")));
    }

    @Test
    public void sizesSnapToSupportedOnes() {
        // With true, 360x640 snaps to 320x480 and 1280x800 to 1024x768.
        assertEquals(new Point(320, 480), SizeUtils.getNearestSupported(new Point(360, 640), true));
        assertEquals(new Point(1024, 768), SizeUtils.getNearestSupported(new Point(1280, 800), true));
        // With false, the fit variant picks a supported size no larger than the request: 500x100
        // gives 468x60 and 310x300 gives 300x250.
        assertEquals(new Point(468, 60), SizeUtils.getNearestFitSupported(new Point(500, 100), false));
        assertEquals(new Point(300, 250), SizeUtils.getNearestFitSupported(new Point(310, 300), false));
        // Nothing fits: the nearest size is taken.
        assertEquals(new Point(320, 50), SizeUtils.getNearestFitSupported(new Point(300, 40), false));
    }

    @Test
    public void visibilityIsReportedOnlyAfterTheViewShowedLongEnough() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View ad = new View(activity);
        root.addView(ad, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        // Runs the main looper so layout has happened and the view has its 100x100 size before
        // tracking starts.
        shadowOf(Looper.getMainLooper()).idle();

        // A one-element array so the lambdas can count calls.
        int[] calls = {0};
        VisibilityTracker tracker = new VisibilityTracker(activity, root, ad, 50, 1000);
        tracker.setInlineVisibilityTrackerListener(() -> calls[0]++);
        tracker.scheduleVisibilityCheck();
        // At 500 ms no report has come yet. By 1500 ms there is exactly one. Another 2000 ms adds
        // none, so the listener fires once per tracker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, calls[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, calls[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, calls[0]);

        // An invisible view is never reported, even after 3000 ms, so the count stays at 1.
        ad.setVisibility(View.INVISIBLE);
        VisibilityTracker hidden = new VisibilityTracker(activity, root, ad, 50, 1000);
        hidden.setInlineVisibilityTrackerListener(() -> calls[0]++);
        hidden.scheduleVisibilityCheck();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(1, calls[0]);
    }

    @Test
    public void consentIsReadFromBitfieldOrRanges() {
        // Bitfield form: 10 is written into the 16 bits from offset 156, the same value the
        // example calls "vendor 3 of 10". Only the bit at 172 + 3 is set.
        GDPRConsentString bits = new GDPRConsentString(new byte[30]);
        bits.setInt(156, 16, 10);
        bits.setBit(172 + 3);
        // Parsing a fresh object from the written bytes checks the reader rather than the writer's
        // state. Vendor 3 has consent, vendor 4 has not, and vendor 11 lies past the 10 written,
        // so it has none.
        GDPRConsentString bitfield = new GDPRConsentString(bits.mBytes);
        assertTrue(bitfield.weHaveConsent(3));
        assertFalse(bitfield.weHaveConsent(4));
        assertFalse(bitfield.weHaveConsent(11));

        // Range form, default consent on, with vendors 5 to 7 excepted.
        GDPRConsentString ranges = new GDPRConsentString(new byte[30]);
        // Bit 172 chooses the range form and bit 173 turns default consent on. A 12-bit count of 1
        // entry follows, then bit 186 marks it as a range, with 16-bit bounds 5 and 7.
        ranges.setInt(156, 16, 20);
        ranges.setBit(172);
        ranges.setBit(173);
        ranges.setInt(174, 12, 1);
        ranges.setBit(186);
        ranges.setInt(187, 16, 5);
        ranges.setInt(203, 16, 7);
        GDPRConsentString ranged = new GDPRConsentString(ranges.mBytes);
        // Vendor 4 lies outside 5 to 7 and takes the default, so it has consent; vendor 6 lies
        // inside, so it is excepted.
        assertTrue(ranged.weHaveConsent(4));
        assertFalse(ranged.weHaveConsent(6));
    }

    @Test
    public void scriptRequestParamsBecomeQueryOrForm() {
        // Each JSON key becomes a query parameter, with the space encoded as %20. Null parameters
        // leave the URL unchanged, and text that is not JSON gives null.
        assertEquals("http://h/p?a=1&b=x%20y", JavascriptEngine.getFullURL("http://h/p", "{\"a\":1,\"b\":\"x y\"}"));
        assertEquals("http://h/p", JavascriptEngine.getFullURL("http://h/p", null));
        assertNull(JavascriptEngine.getFullURL("http://h/p", "not json"));
        // Form values come out as strings ("1" for the number 1), and a JSON array gives an empty
        // map.
        assertEquals("1", JavascriptEngine.getPostParamsMap("{\"a\":1}").get("a"));
        assertTrue(JavascriptEngine.getPostParamsMap("[1]").isEmpty());
    }

    /**
     * Builds a crash report from the queue's default report. The JSON log holds a cause and a
     * stack whose first frame is given, so two calls with equal arguments give equal logs.
     */
    static ReportItem crash(ReportsQueueManager queue, String cause, String frame) {
        ReportItem item = queue.getDefaultReport(RuntimeEnvironment.getApplication());
        item.logType = 4;
        item.log = "{\"cause\":\"" + cause + "\",\"stack\":[\"" + frame + "\",\"outer\"]}";
        return item;
    }

    @Test
    public void reportQueueKeepsOneCopyOfARepeatedCrash() throws Exception {
        // Resets the singletons so storage and the queue are built for this test's application.
        Sdk.reset();
        android.content.Context context = RuntimeEnvironment.getApplication();
        ATVStorage.sharedInstance(context).setPrefInt(ATVConfiguration.ANALYTICS_LOG_TYPE, 1);
        ReportsQueueManager queue = ReportsQueueManager.getInstance(context);
        // The first two crashes match in cause and first frame, and the third differs in its
        // frame. Two rows are stored, so the repeat is kept once.
        queue.addCrashLog(crash(queue, "NPE", "at a.B.c(B.java:1)"));
        queue.addCrashLog(crash(queue, "NPE", "at a.B.c(B.java:1)"));
        queue.addCrashLog(crash(queue, "NPE", "at a.D.e(D.java:2)"));
        ReportsQueueDB db = new ReportsQueueDB(context).open();
        assertEquals(2, db.getAllAndMarkAsSynced().size());
        // The first read marks every row as synced, so a second read finds none.
        assertEquals(0, db.getAllAndMarkAsSynced().size());
        db.close();
    }

    @Test
    public void reportLockWaiterLetsTheHolderRelease() throws Exception {
        // The test thread takes the lock, then the waiter blocks on it until the release.
        assertTrue(ReportsQueueDB.aquireSdkLock());
        Thread waiter = new Thread(() -> {
            ReportsQueueDB.aquireSdkLock();
            ReportsQueueDB.releaseSdkLock();
        });
        waiter.setDaemon(true);
        waiter.start();
        while (!ReportsQueueDB.dbMutex.hasQueuedThreads()) Thread.sleep(10);
        // Releasing from a pool thread, not the holder, must still wake the waiter.
        CompletableFuture.runAsync(ReportsQueueDB::releaseSdkLock);
        waiter.join(5000);
        boolean stuck = waiter.isAlive();
        // If the waiter is still blocked, one extra permit lets it take and release the lock, so
        // later tests are not left waiting.
        if (stuck) ReportsQueueDB.dbMutex.release(); // frees both threads for the tests that follow
        assertFalse(stuck);
    }
}
