package com.teldelor.hatimiraq;

/** Entries of the audio cache, keyed by the track's URI. */
interface AudioCacheStore {
    CacheItem getItem(String fromUri);

    boolean contains(String fromUri);

    boolean isCached(String fromUri);

    CacheState getStatus(String fromUri);

    /** A new path in the cache folder for the URI's file. */
    String generatePath(String fromUri);

    /** The path that setTargetPath stored, or "". */
    String getFilePath(String fromUri);

    /** The name of the file at getFilePath, or "". */
    String getFileName(String fromUri);

    /** The cache folder. */
    String getCacheDirPath();

    void setCached(String fromUri, boolean cached);

    /** The saved playback progress of the track. */
    void setProgress(String fromUri, int progress);

    /** Sets the state, adding an entry for a URI that has none. */
    void setStatus(String fromUri, CacheState state);

    void setStatusWithProgress(String fromUri, int progress, CacheState state);

    void setTargetPath(String fromUri, String toPath);

    /** Told of every state change; null detaches it. */
    void setListener(CacheListener listener);
}
