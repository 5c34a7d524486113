/*
 * Cache listener that hands every status change, with the URI it concerns, unchanged to
 * AudioCacheService.broadcastStatusChange.
 */
package com.mivorio.dev331365.app440174;

public class ServiceCacheListener implements CacheListener {

    final AudioCacheService service;

    public ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String fromUri, CacheState status) {
        service.broadcastStatusChange(fromUri, status);
    }
}
