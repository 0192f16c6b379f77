/*
 * Passes cache changes on to the service. Each change is broadcast first and then handed to the
 * service's callback if one is set; a null callback only skips that second step.
 */
package com.mivorio.dev117207.app163584;

final class ServiceCacheListener implements CacheChangeListener {
    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onCacheChanged(String path, ItemStatus status) {
        service.broadcastStatusChange(path, status);
        if (service.callback != null) {
            service.callback.onCacheChanged(path, status);
        }
    }
}
