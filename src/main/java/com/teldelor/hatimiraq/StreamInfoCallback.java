package com.teldelor.hatimiraq;

/** Receives a live stream's status on the UI thread. */
interface StreamInfoCallback {
    void onTrackInfo(StreamInfo info);
}
