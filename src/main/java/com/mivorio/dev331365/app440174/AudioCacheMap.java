/*
 * Synchronized in-memory index of audio cache entries, keyed by source URI. Its one binary format,
 * writeTo and readFrom, serves both the private file that AudioCacheSaver and AudioCacheLoader
 * exchange and the byte array inside a Parcel. Setters create entries on demand through entry.
 * Readers never create entries and fall back to CacheItem.empty() for unknown URIs. Only status
 * changes reach the listener.
 */
package com.mivorio.dev331365.app440174;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AudioCacheMap implements AudioCacheStore, Parcelable {

    public static final AudioCacheMap AUDIO_CACHE_MAP_EMPTY = new AudioCacheMap();

    private final HashMap<String, CacheItem> items = new HashMap<>();
    private CacheListener listener;

    @Override
    public synchronized void setListener(CacheListener listener) {
        this.listener = listener;
    }

    /**
     * Get-or-create: unlike getItem, it inserts a new entry whose url is the key. It is not
     * synchronized itself; every caller either holds this map's monitor or owns a map no other
     * thread has seen yet.
     */
    private CacheItem entry(String fromUri) {
        CacheItem item = items.get(fromUri);
        if (item == null) {
            item = new CacheItem();
            item.url = fromUri;
            items.put(fromUri, item);
        }
        return item;
    }

    @Override
    public synchronized boolean isCached(String fromUri) {
        // False both for unknown URIs and for entries that exist but are not marked downloaded.
        return items.containsKey(fromUri) && items.get(fromUri).downloaded;
    }

    @Override
    public synchronized boolean contains(String fromUri) {
        return items.containsKey(fromUri);
    }

    @Override
    public synchronized String getFilePath(String fromUri) {
        return getItem(fromUri).filePath;
    }

    @Override
    public synchronized CacheState getStatus(String fromUri) {
        return getItem(fromUri).status;
    }

    @Override
    public synchronized void setStatus(String fromUri, CacheState status) {
        final CacheItem item = entry(fromUri);
        // The listener fires only on a real change, so setting the same status twice notifies
        // once. It runs while this map's lock is held.
        if (item.status != status) {
            item.status = status;
            if (listener != null) {
                listener.onStatusChanged(fromUri, status);
            }
        }
    }

    @Override
    public synchronized CacheItem getItem(String fromUri) {
        return items.containsKey(fromUri) ? items.get(fromUri) : CacheItem.empty();
    }

    @Override
    public synchronized String getUrl(String fromUri) {
        return getItem(fromUri).url;
    }

    @Override
    public String getCachePath() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.mivorio.dev331365.app440174/cache/audio").getPath();
    }

    @Override
    public synchronized void setProgress(String fromUri, int percent) {
        entry(fromUri).progress = percent;
    }

    @Override
    public synchronized void setProgressStatus(String fromUri, int percent, CacheState status) {
        // Progress is stored first, without notification, so a listener reacting to the status
        // change already sees the new percent.
        setProgress(fromUri, percent);
        setStatus(fromUri, status);
    }

    @Override
    public synchronized void markDownloaded(String fromUri, boolean downloaded) {
        entry(fromUri).downloaded = downloaded;
    }

    @Override
    public synchronized void setFilePath(String fromUri, String path) {
        entry(fromUri).filePath = path;
    }

    @Override
    public String generatePath(String fromUri) {
        // The name is the URI's hashCode in hex, an underscore, then the name URLUtil guesses. A
        // hash of 255 gives "ff_", and -1 prints unsigned as "ffffffff_". The prefix keeps apart
        // two URIs whose guessed names match, unless their hashes collide.
        return new File(getCachePath(), Integer.toHexString(fromUri.hashCode()) + "_" + URLUtil.guessFileName(fromUri, null, null)).getPath();
    }

    /**
     * Writes an int count, then per entry the key, status name, progress, filePath, downloaded
     * flag and url, in the exact order readFrom reads them. Every entry needs a non-null status,
     * filePath and url, because name() and writeUTF fail on null.
     */
    synchronized void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            final CacheItem item = e.getValue();
            out.writeUTF(e.getKey());
            out.writeUTF(item.status.name());
            out.writeInt(item.progress);
            out.writeUTF(item.filePath);
            out.writeBoolean(item.downloaded);
            out.writeUTF(item.url);
        }
    }

    /**
     * A count of zero or less gives an empty map. Keys pass through entry, so a repeated key
     * overwrites the earlier fields. An unknown status name makes valueOf throw
     * IllegalArgumentException, which is not an IOException.
     */
    static AudioCacheMap readFrom(DataInputStream in) throws IOException {
        final AudioCacheMap map = new AudioCacheMap();
        for (int n = in.readInt(); n > 0; n--) {
            final CacheItem item = map.entry(in.readUTF());
            item.status = CacheState.valueOf(in.readUTF());
            item.progress = in.readInt();
            item.filePath = in.readUTF();
            item.downloaded = in.readBoolean();
            item.url = in.readUTF();
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole map travels as one byte array in the file format; the listener is not written.
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            writeTo(new DataOutputStream(bytes));
        }
        catch (IOException e) {
            // Writes to a ByteArrayOutputStream do not throw IOException, so this catch only meets
            // the checked signature.
            throw new IllegalStateException(e);
        }
        dest.writeByteArray(bytes.toByteArray());
    }

    public static final Creator<AudioCacheMap> CREATOR = new Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel source) {
            try {
                // The reverse of writeToParcel. A truncated array ends in EOFException, which is
                // rethrown unchecked.
                return readFrom(new DataInputStream(new ByteArrayInputStream(source.createByteArray())));
            }
            catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
