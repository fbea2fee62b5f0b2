package com.teldelor.hatimiraq;

/** The player type a screen reads from PodcastPreferences. */
enum StreamType { STREAM }
