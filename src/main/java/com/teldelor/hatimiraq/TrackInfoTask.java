package com.teldelor.hatimiraq;

/** A running track-info lookup, kept so that it can be cancelled. */
interface TrackInfoTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
