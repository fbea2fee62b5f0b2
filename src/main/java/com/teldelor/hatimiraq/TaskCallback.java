package com.teldelor.hatimiraq;

/** A track-info lookup that reports to a callback. */
interface TaskCallback extends TrackInfoTask {
}
