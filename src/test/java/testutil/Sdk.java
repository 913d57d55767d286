/*
 * Puts the SDK's static state back to empty between Robolectric tests, so each test initialises
 * the SDK against its own application.
 */
package testutil;

import com.syteno.android.AppTvSDK;
import com.syteno.android.core.ATVConfiguration;
import com.syteno.android.core.ATVStorage;
import com.syteno.android.core.AppTvSettings;
import com.syteno.android.core.Networking;
import com.syteno.android.core.javascriptengine.ControllerEngine;
import com.syteno.android.core.logging.AppTvReport;
import com.syteno.android.core.logging.ReportsQueueManager;
import com.syteno.android.core.networking.RetriableQueue;

public class Sdk {
    /** Forgets the SDK's singletons, which outlive one Robolectric test's application. */
    public static void reset() {
        // Each singleton is nulled, so the next access builds it again for the current
        // application.
        AppTvSDK.instance = null;
        ATVConfiguration.instance = null;
        ATVStorage.instance = null;
        AppTvSettings.instance = null;
        Networking.instance = null;
        RetriableQueue.instance = null;
        ReportsQueueManager.singleton = null;
        // Cleared so the report handler can be registered again.
        AppTvReport.isRegistered = false;
        ControllerEngine.instance = null;
        // The controller's records of interstitials, banners, natives and interstitial activities
        // are emptied, so guids from earlier tests do not linger.
        ControllerEngine.interstitials.clear();
        ControllerEngine.banners.clear();
        ControllerEngine.natives.clear();
        ControllerEngine.interstitialActivities.clear();
    }
}
