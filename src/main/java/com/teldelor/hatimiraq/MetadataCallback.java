package com.teldelor.hatimiraq;

/** Receives a track's tags on the UI thread. */
interface MetadataCallback {
    void onMetadata(TrackMetadata metadata);
}
