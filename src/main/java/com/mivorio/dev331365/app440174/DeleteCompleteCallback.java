/*
 * Runs after a cached file is removed: it clears the source's downloaded flag, sets its state to
 * READY, then broadcasts the deletion with the file path, in that order.
 */
package com.mivorio.dev331365.app440174;

public class DeleteCompleteCallback {

    final AudioCacheService service;
    final String fromUri;
    final String toFile;

    public DeleteCompleteCallback(AudioCacheService service, String fromUri, String toFile) {
        this.service = service;
        this.fromUri = fromUri;
        this.toFile = toFile;
    }

    void onDeleteComplete() {
        service.markDownloaded(fromUri, false);
        service.setStatus(fromUri, CacheState.READY);
        service.broadcastDeleted(fromUri, toFile);
    }
}
