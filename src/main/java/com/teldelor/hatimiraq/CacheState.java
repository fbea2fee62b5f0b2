package com.teldelor.hatimiraq;

/** State of one entry of the audio cache; sent by name as the STATUS extra. */
enum CacheState { NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY, PLAYING, STREAMING, PAUSED, STOPPED }
