package com.teldelor.hatimiraq;

import android.util.Log;

/** Stand-in for the outside analytics service's set-up: it only logs the call. */
final class AnalyticsSetup {
    private AnalyticsSetup() {}

    static void initialize() {
        Log.i("Analytics", "initialize");
    }
}
