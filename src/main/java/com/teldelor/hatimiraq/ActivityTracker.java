/*
 * Writes one info line to the log under the tag ActivityTracker for each activity lifecycle step
 * and for back presses. Each line names the screen by its simple class name. Nothing is kept
 * between calls.
 */
package com.teldelor.hatimiraq;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the outside analytics service's screen tracking: it logs each lifecycle step. */
final class ActivityTracker {
    private static final String TAG = "ActivityTracker";

    /**
     * The private constructor leaves only the static methods to call.
     */
    private ActivityTracker() {}

    static void onCreate(Activity activity) {
        Log.i(TAG, "create " + activity.getClass().getSimpleName());
    }

    static void onStart(Activity activity) {
        Log.i(TAG, "start " + activity.getClass().getSimpleName());
    }

    static void onResume(Activity activity) {
        Log.i(TAG, "resume " + activity.getClass().getSimpleName());
    }

    static void onPause(Activity activity) {
        Log.i(TAG, "pause " + activity.getClass().getSimpleName());
    }

    static void onStop(Activity activity) {
        Log.i(TAG, "stop " + activity.getClass().getSimpleName());
    }

    static void onDestroy(Activity activity) {
        Log.i(TAG, "destroy " + activity.getClass().getSimpleName());
    }

    /**
     * Unlike the other methods, this one takes no activity, so its log line names no screen.
     */
    static void onRestart() {
        Log.i(TAG, "restart");
    }

    static void onBackPressed(Activity activity) {
        Log.i(TAG, "back " + activity.getClass().getSimpleName());
    }
}
