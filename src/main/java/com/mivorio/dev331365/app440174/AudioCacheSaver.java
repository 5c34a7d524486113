/*
 * Background IntentService that writes the AudioCacheMap from the AUDIO_CACHE extra into the
 * app-private file named by FILENAME, replacing what was there. It then broadcasts SAVED, or ERROR
 * if the write fails. The broadcast carries the DEFAULT category and the filename, matching
 * AudioCacheLoader's replies.
 */
package com.mivorio.dev331365.app440174;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.FILENAME");
        final AudioCacheMap map = intent.getParcelableExtra("com.mivorio.dev331365.app440174.extra.AUDIO_CACHE");
        final Intent result = new Intent("com.mivorio.dev331365.app440174.AudioCacheSaver.broadcast.SAVED");
        try {
            // MODE_PRIVATE truncates any earlier file. Buffering collects writeTo's many small
            // writes, and close flushes them.
            final DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)));
            try {
                map.writeTo(out);
            }
            finally {
                out.close();
            }
        }
        catch (IOException e) {
            result.setAction("com.mivorio.dev331365.app440174.AudioCacheSaver.broadcast.ERROR");
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.mivorio.dev331365.app440174.extra.FILENAME", filename);
        sendBroadcast(result);
    }
}
