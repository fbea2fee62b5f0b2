package com.teldelor.hatimiraq;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the outside analytics service's session start: it only logs the call. */
final class SessionManager {
    private SessionManager() {}

    static void start(Activity activity) {
        Log.i("SessionManager", "start " + activity.getClass().getSimpleName());
    }
}
