package com.syteno.android.core.gdpr;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the consent a consent tool stored under the IAB keys in the app's default
 * SharedPreferences.
 */
public class GDPRParams {
    public static final String CONSENT_STRING = "IABConsent_ConsentString";
    public static final String SUBJECT_TO_GDPR = "IABConsent_SubjectToGDPR";

    /**
     * The stored consent string, or "" when none is stored.
     */
    public static String getConsentString(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(CONSENT_STRING, "");
    }

    /**
     * "1" or "0" as the consent tool stored it, or "" when unknown.
     */
    public static String getSubjectToGDPR(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(SUBJECT_TO_GDPR, "");
    }
}
