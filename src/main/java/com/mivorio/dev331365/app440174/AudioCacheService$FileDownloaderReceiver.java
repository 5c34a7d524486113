package com.mivorio.dev331365.app440174;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//-----------------------------------------
// Receive broadcasts from FileDownloader
//-----------------------------------------
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {


    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("com.mivorio.dev331365.app440174.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.FROM_URI");
            // Updates arrive for URIs in the current map only. Others, such as entries lost when a
            // load replaced the map, are dropped. cacheMap is non-null here because onDestroy
            // unregisters this receiver before clearing it.
            if (fromUri != null && fromUri.length() > 0 && service.cacheMap.contains(fromUri)) {
                final String toPath = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.TO_PATH");
                service.cacheMap.setStatus(fromUri, CacheState.DOWNLOADING);
                service.broadcastDownloading(fromUri, toPath);
            }
        }

        if ("com.mivorio.dev331365.app440174.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && service.cacheMap.contains(fromUri)) {
                final String toPath = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.TO_PATH");
                // Marks the file as downloaded before the status change, so anything reacting to
                // DOWNLOADED already sees the entry as cached.
                service.cacheMap.markDownloaded(fromUri, true);
                service.cacheMap.setStatus(fromUri, CacheState.DOWNLOADED);
                // The autoplay flag given to download() comes back from FileDownloader and is
                // passed on unchanged.
                final boolean autoplay = intent.getBooleanExtra("com.mivorio.dev331365.app440174.extra.AUTOPLAY", false);
                service.broadcastDownloaded(fromUri, toPath, autoplay);
            }
        }
        else if ("com.mivorio.dev331365.app440174.FileDownloader.broadcast.CANCELLED".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && service.cacheMap.contains(fromUri)) {
                // A cancelled download only updates the entry's status; no AudioCache broadcast is
                // sent from here.
                service.cacheMap.setStatus(fromUri, CacheState.CANCELLED);
            }
        }
        else if ("com.mivorio.dev331365.app440174.FileDownloader.broadcast.ERROR".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && service.cacheMap.contains(fromUri)) {
                service.cacheMap.setStatus(fromUri, CacheState.ERROR);
                final String errMessage = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.ERROR_MESSAGE");
                // A non-empty downloader message goes out in the FILE extra; otherwise a plain
                // error with an empty FILE is sent.
                if ((errMessage != null && errMessage.length() > 0)) {
                    service.broadcastFileError(errMessage);
                }
                else {
                    service.broadcastError();
                }
            }
        }
    }
}
