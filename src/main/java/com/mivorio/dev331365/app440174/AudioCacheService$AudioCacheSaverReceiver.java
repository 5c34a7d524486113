package com.mivorio.dev331365.app440174;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {


    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev331365.app440174.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String toFile = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.FILENAME");
            // Only the result for the file being saved is handled; others are ignored.
            if (toFile != null && toFile.equals(service.savingFileName)) {
                service.broadcastSaved(toFile);
                service.saving = false;
                service.savingFileName = "";
                // A pending load starts after SAVED, CANCELLED or ERROR alike, so a failed save
                // never blocks switching files.
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    // startLoad also clears pendingFileName when it starts this same file; the
                    // next line clears it in every case.
                    service.startLoad(service.pendingFileName); // Start loading next file
                    service.pendingFileName = "";
                }
            }
        }
        else if ("com.mivorio.dev331365.app440174.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String toFile = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.FILENAME");
            if (toFile != null && toFile.equals(service.savingFileName)) {
                service.broadcastCancelled(toFile);
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.startLoad(service.pendingFileName); // Start loading next file
                    service.pendingFileName = "";
                }
            }
        }
        else if ("com.mivorio.dev331365.app440174.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String toFile = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.FILENAME");
            if (toFile != null && toFile.equals(service.savingFileName)) {
                service.broadcastError();
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.startLoad(service.pendingFileName); // Start loading next file
                    service.pendingFileName = "";
                }
            }
        }
    }
}
