/*
 * Reads the chosen player type from default preferences, falling back to STREAM when nothing is
 * stored.
 */
package com.teldelor.hatimiraq;

import android.app.Activity;
import android.preference.PreferenceManager;

/** The player preferences, under the key "stream_type". */
final class PodcastPreferences {
    private PodcastPreferences() {}

    static StreamType getStreamType(Activity activity) {
        // valueOf throws IllegalArgumentException when the stored name matches no StreamType
        // constant.
        return StreamType.valueOf(PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("stream_type", StreamType.STREAM.name()));
    }
}
