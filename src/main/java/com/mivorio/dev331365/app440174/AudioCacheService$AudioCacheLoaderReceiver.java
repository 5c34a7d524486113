package com.mivorio.dev331365.app440174;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {


    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev331365.app440174.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String toFile = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.FILENAME");
            // Results for any file other than the one being loaded are ignored, so a stale or
            // repeated LOADED cannot replace the map.
            if (toFile != null && toFile.equals(service.loadingFileName)) {
                service.loadedFileName = toFile;
                // The loaded map replaces the current one whole; any entries not in the file are
                // dropped.
                service.cacheMap = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev331365.app440174.extra.AUDIO_CACHE");
                if (toFile.equals(service.pendingFileName)) {
                    service.pendingFileName = "";
                }
                // The new map gets its own listener, since the listener from onCreate stays on the
                // replaced map.
                service.cacheMap.setListener(new ServiceCacheListener(service));
                service.broadcastLoaded(toFile);
                // Loading is marked finished only after LOADED is sent, so listeners see the new
                // map before a new load can be started.
                service.loading = false;
                service.loadingFileName = "";
            }
        }
        else if ("com.mivorio.dev331365.app440174.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String toFile = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.FILENAME");
            if (toFile != null && toFile.equals(service.loadingFileName)) {
                service.broadcastCancelled(toFile);
                service.loading = false;
                service.loadingFileName = "";
            }
        }
        else if ("com.mivorio.dev331365.app440174.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String toFile = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.FILENAME");
            if (toFile != null && toFile.equals(service.loadingFileName)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFileName = "";
            }
        }
    }
}
