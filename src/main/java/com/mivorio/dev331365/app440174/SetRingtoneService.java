/*
 * Makes one audio item the device's ringtone, notification or alarm sound. onHandleIntent takes
 * the item, asset folder and sound type from the intent. copyToSoundFolder copies the audio into
 * the public folder for that type. The copy is then registered in MediaStore with the matching
 * flag and set as the type's default. The service broadcasts RINGTONE_SET on success, or ERROR
 * when an IOException or SecurityException is caught, in both cases with the default category
 * added.
 */
package com.mivorio.dev331365.app440174;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class SetRingtoneService extends IntentService {

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final AudioItem item = intent.getParcelableExtra("com.mivorio.dev331365.app440174.SetRingtoneService.AUDIO_ITEM");
        final String folder = intent.getStringExtra("com.mivorio.dev331365.app440174.SetRingtoneService.AUDIO_FOLDER");
        // Without this extra, the item becomes the ringtone.
        final int type = intent.getIntExtra("com.mivorio.dev331365.app440174.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        final Intent result = new Intent("com.mivorio.dev331365.app440174.SetRingtoneService.RINGTONE_SET");
        try {
            final File file = copyToSoundFolder(item, folder, type);
            final ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
            // For the three standard types exactly one flag is true. Any other type value leaves
            // all three false, while copyToSoundFolder still picks the ringtones folder.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            final Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // A failed insert is turned into an IOException, so it takes the same ERROR path
            // instead of setting a null default.
            if (uri == null) {
                throw new IOException("Not registered: " + file);
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        }
        catch (IOException | SecurityException e) {
            e.printStackTrace();
            result.setAction("com.mivorio.dev331365.app440174.SetRingtoneService.ERROR");
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(result);
    }

    private File copyToSoundFolder(AudioItem item, String folder, int type) throws IOException {
        // Notification and alarm have their own folders; ringtone and every other type value fall
        // back to the ringtones folder.
        final String dirName = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
        final File dir = Environment.getExternalStoragePublicDirectory(dirName);
        // The mkdirs result is not checked; if the folder is still missing, the FileOutputStream
        // below throws and the intent ends in ERROR.
        dir.mkdirs();
        // The file takes the last segment of the URI path, without any query, so a path /a/b.mp3
        // gives b.mp3; an earlier file with that name is overwritten.
        final File file = new File(dir, new File(Uri.parse(item.getUri()).getPath()).getName());
        final InputStream in;
        // Assets are opened under the folder when one is given, so folder sounds and URI b.mp3
        // open sounds/b.mp3. Remote items are read from the connection DownloadHelper opens.
        if (item.isAsset()) {
            in = getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri());
        }
        else {
            in = DownloadHelper.openConnection(item.getUri(), "audio/*", null, 30000, 60000).getInputStream();
        }
        // copied becomes true only after the last byte is written, so any failure while copying
        // deletes the partial file. The source stream is closed even when creating the output file
        // fails.
        boolean copied = false;
        try {
            final OutputStream out = new FileOutputStream(file);
            try {
                final byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                copied = true;
            }
            finally {
                out.close();
            }
        }
        finally {
            in.close();
            if (!copied) {
                file.delete();
            }
        }
        return file;
    }
}
