package com.teldelor.hatimiraq;

import android.app.Activity;
import android.preference.PreferenceManager;

/** Reads the action-bar style that the user chose, under the preference key "style". */
class ThemeHelper {
    String getStyle(Activity activity, String defaultStyle) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("style", defaultStyle);
    }
}
