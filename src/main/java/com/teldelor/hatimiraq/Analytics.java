package com.teldelor.hatimiraq;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the outside analytics service, which cannot be had here: it records what it is
 * given in the log and sends nothing.
 */
final class Analytics {
    private static final String TAG = "Analytics";
    private static boolean enabled;

    private Analytics() {}

    static void init(Activity activity) {
        enabled = true;
        Log.i(TAG, "init " + activity.getClass().getSimpleName());
    }

    static void startSession(Activity activity, String screen) {
        Log.i(TAG, "start session " + screen);
    }

    static void endSession(Activity activity) {
        Log.i(TAG, "end session " + activity.getClass().getSimpleName());
    }

    /** A Play or Refresh event. */
    static void trackEvent(String category, String action, String label) {
        Log.i(TAG, "event " + category + "/" + action + "/" + label);
    }

    static void trackEvent(String category, String action) {
        Log.i(TAG, "event " + category + "/" + action);
    }

    /** Any other event; the label may be null. */
    static void logEvent(String category, String action, String label) {
        Log.i(TAG, "log " + category + "/" + action + "/" + label);
    }

    static boolean isEnabled() {
        return enabled;
    }

    /** The notice that analytics records is shown while it is enabled. */
    static boolean shouldShowNotice(Context context) {
        return enabled;
    }
}
