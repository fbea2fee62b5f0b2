package com.teldelor.hatimiraq;

/** Applies the end of a DeleteFileTask to the cache entry and tells the app. */
class DeleteCallback {
    private final AudioCacheService service;
    private final String fromUri;
    private final String path;

    DeleteCallback(AudioCacheService service, String fromUri, String path) {
        this.service = service;
        this.fromUri = fromUri;
        this.path = path;
    }

    void onDeleted(boolean deleted) {
        if (deleted) {
            service.setCached(fromUri, false);
            service.setStatus(fromUri, CacheState.READY);
            service.broadcastDeleted(fromUri, path);
        } else {
            service.broadcastErrorMessage(path, "Unable to delete " + path);
        }
    }
}
