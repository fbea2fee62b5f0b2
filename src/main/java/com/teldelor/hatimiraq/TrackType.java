package com.teldelor.hatimiraq;

/**
 * Kind of a playlist entry, spelled in the Audio740NN_track_types arrays as "asset" (a file
 * bundled under the playlist's asset folder), "remote" (a file at an http URL), "stream" (a live
 * SHOUTcast-style stream) or "feed" (a podcast RSS feed that EXPAND turns into tracks).
 */
enum TrackType {
    ASSET, REMOTE, STREAM, FEED;

    /** The type named in a types array; an unknown name is a remote file. */
    static TrackType of(String name) {
        for (TrackType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return REMOTE;
    }

    boolean isLiveStream() {
        return this == STREAM;
    }
}
