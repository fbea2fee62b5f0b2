package com.teldelor.hatimiraq;

/** Broadcasts the state changes of a map that the loader brought in as STATUS_CHANGE. */
class LoaderCacheListener implements CacheListener {
    private final AudioCacheService.AudioCacheLoaderReceiver receiver;

    LoaderCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(String fromUri, CacheState state) {
        receiver.service.broadcastStatusChange(fromUri, state);
    }
}
