/*
 * Runs SetRingtoneService on one intent inside Robolectric and reads its result from the action of
 * the last broadcast it sent. The success test registers a fake media store under the authority
 * media. It then checks that the sound was copied into the public notifications folder, inserted
 * with its path and notification flag, and made the default notification sound. The failure test
 * registers no store and expects the default to stay unset.
 */
package com.mivorio.dev331365.app440174;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * Prefix of the extra keys and of result actions; a result is the action minus this prefix, so
     * P + "RINGTONE_SET" reads as RINGTONE_SET.
     */
    private static final String P = "com.mivorio.dev331365.app440174.SetRingtoneService.";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's media store: takes the registered sound and reports it as audio. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Last values passed to insert; null until then, so getType before any insert throws.
         */
        ContentValues inserted;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return inserted.getAsString("mime_type"); }
        @Override public Uri insert(Uri u, ContentValues v) { inserted = v; return ContentUris.withAppendedId(u, 7); }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private String setNotificationSound(String asset) {
        Intent it = new Intent(app, SetRingtoneService.class)
                .putExtra(P + "AUDIO_ITEM", new AudioItem(asset, "Station Jingle", null, TrackType.ASSET))
                .putExtra(P + "AUDIO_FOLDER", "Radio86643/radio_playlist_440174_331365_86643")
                .putExtra(P + "RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION);
        // handleIntent runs onHandleIntent on the test thread, so the work is done when it
        // returns.
        Robolectric.buildIntentService(SetRingtoneService.class, it).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Throws if nothing was broadcast, and assumes the last action starts with the prefix.
        return sent.get(sent.size() - 1).getAction().substring(P.length());
    }

    @Test
    public void setsABundledAssetAsTheNotificationSound() {
        // Registers the fake store under the media authority so the service's insert lands in it.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        assertEquals("RINGTONE_SET", setNotificationSound("jingle.mp3"));
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS), "jingle.mp3");
        assertTrue(copy.length() > 0);
        assertEquals(copy.getAbsolutePath(), media.inserted.getAsString("_data"));
        assertEquals(Boolean.TRUE, media.inserted.getAsBoolean("is_notification"));
        assertEquals("content://media/external/audio/media/7",
                String.valueOf(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION)));
    }

    @Test
    public void answersErrorForAMissingAsset() {
        assertEquals("ERROR", setNotificationSound("missing.mp3"));
        // With no store registered and the asset missing, the default is never written.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
    }
}
