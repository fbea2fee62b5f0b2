package com.teldelor.hatimiraq;

/** Told when an entry of an AudioCacheStore changes its state. */
interface CacheListener {
    void onStatusChanged(String fromUri, CacheState state);
}
