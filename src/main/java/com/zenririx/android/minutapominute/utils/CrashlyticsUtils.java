package com.zenririx.android.minutapominute.utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Reports caught exceptions that the app recovers from.
 */
public class CrashlyticsUtils {

    public static void logException(Throwable e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }
}
