/*
 * Background IntentService that loads an AudioCacheMap from the app-private file named in the
 * FILENAME extra and broadcasts it as the AUDIO_CACHE extra of a LOADED intent. A missing file
 * yields an empty map, not an error. An IOException switches the action to ERROR and leaves the
 * map out. Both outcomes carry the DEFAULT category and the filename, so receivers can match a
 * reply to their request.
 */
package com.mivorio.dev331365.app440174;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.FILENAME");
        final Intent result = new Intent("com.mivorio.dev331365.app440174.AudioCacheLoader.broadcast.LOADED");
        try {
            AudioCacheMap map = new AudioCacheMap();
            if (getFileStreamPath(filename).exists()) {
                final DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
                try {
                    map = AudioCacheMap.readFrom(in);
                }
                finally {
                    // Closed in finally so a failed read still releases the file.
                    in.close();
                }
            }
            result.putExtra("com.mivorio.dev331365.app440174.extra.AUDIO_CACHE", map);
        }
        catch (IOException e) {
            result.setAction("com.mivorio.dev331365.app440174.AudioCacheLoader.broadcast.ERROR");
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.mivorio.dev331365.app440174.extra.FILENAME", filename);
        sendBroadcast(result);
    }
}
