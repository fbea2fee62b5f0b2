package com.teldelor.hatimiraq;

/** What happens at the end of a track or of the playlist; stored by name in the preferences. */
enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }
