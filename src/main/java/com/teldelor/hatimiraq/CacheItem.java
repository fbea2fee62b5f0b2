package com.teldelor.hatimiraq;

/** One entry of the audio cache. */
class CacheItem {
    private static final CacheItem EMPTY = new CacheItem();

    volatile boolean cached;
    volatile CacheState state = CacheState.NONE;
    volatile int progress;
    volatile String path = "";

    /** An entry that is not cached and has no state. */
    static CacheItem empty() {
        return EMPTY;
    }

    boolean isCached() {
        return cached;
    }

    CacheState getState() {
        return state;
    }
}
