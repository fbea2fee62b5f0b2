package com.teldelor.hatimiraq;

/** Broadcasts the state changes of the service's own cache map as STATUS_CHANGE. */
class ServiceCacheListener implements CacheListener {
    private final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String fromUri, CacheState state) {
        service.broadcastStatusChange(fromUri, state);
    }
}
