/*
 * Runs as an Android service that keeps an in-memory map of audio cache entries keyed by source
 * URI, and drives three helper services by intents: a file downloader, a cache saver and a cache
 * loader. Commands arrive through onStartCommand or through direct calls from a bound client. Each
 * helper replies by broadcast, and one of three nested receivers turns that reply into a map
 * update and a re-broadcast under the AudioCache action names. Save and load runs are tracked by
 * file name, so a reply whose name differs from the run in progress is ignored. Switching cache
 * files saves the current file first and loads the new one only after the saver replies, and the
 * map is saved once more when the service is destroyed.
 */
package com.mivorio.dev331365.app440174;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheStore {

    /**
     * Holds every entry the service reports on. onCreate swaps in a fresh map if this is null or
     * the AUDIO_CACHE_MAP_EMPTY instance. A successful load replaces it with the map the loader
     * sends back. onDestroy sets it to null, which is why every delegating method below checks for
     * null.
     */
    AudioCacheStore cacheMap = new AudioCacheMap();

    private final Handler handler = new Handler();
    private FileDownloaderReceiver downloaderReceiver;

    CacheListener listener;

    /**
     * Name of the cache file the current map came from; empty means no file has been loaded yet.
     * It is set only when a LOADED reply arrives, and requestLoad and onDestroy use it to decide
     * what to save.
     */
    String loadedFileName = "";
    private AudioCacheSaverReceiver saverReceiver;
    boolean saving;
    /**
     * Name of the save now running, or empty when idle; the saver receiver acts only on replies
     * carrying this exact name.
     */
    String savingFileName;

    /**
     * File to load once the running save finishes; empty when no switch is waiting. Set by
     * requestLoad and consumed by the saver receiver.
     */
    String pendingFileName = "";

    private AudioCacheLoaderReceiver loaderReceiver;
    boolean loading;
    /**
     * Name of the load now running, or empty when idle; a repeated startLoad for this name is
     * skipped and loader replies must match it.
     */
    String loadingFileName;


    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets a new binder wrapping this service, so a bound client can call the
        // public methods directly instead of sending intents.
        return new ServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when a client binds again after all
        // clients have unbound.
        return true;
    }

    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate() {
        // The map may be left as the shared empty instance, so it is replaced before a listener is
        // attached to it.
        if (cacheMap == null || cacheMap == AudioCacheMap.AUDIO_CACHE_MAP_EMPTY) {
            cacheMap = new AudioCacheMap();
        }
        // Attaching the listener here routes map changes back through this service.
        cacheMap.setListener(new ServiceCacheListener(this));

        // Each receiver is created and registered only while its field is null, so a second
        // onCreate does not register it twice. onDestroy sets the fields back to null after
        // unregistering.
        if (downloaderReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app440174.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev331365.app440174.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev331365.app440174.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev331365.app440174.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, filter);
            }
        }

        if (saverReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app440174.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev331365.app440174.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev331365.app440174.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);
                // A newly registered saver receiver starts with no save in progress, so the first
                // startSave call for any name is accepted.
                saving = false;
                savingFileName = "";
            }
        }

        if (loaderReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app440174.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev331365.app440174.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev331365.app440174.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
                // Likewise clears the load state, so the first startLoad call is not skipped as a
                // duplicate.
                loading = false;
                loadingFileName = "";
            }
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 (TIRAMISU) a receiver registered at runtime must declare whether it is
        // exported. RECEIVER_NOT_EXPORTED limits it to broadcasts from this app; older versions
        // take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered before cacheMap is set to null. Their onReceive methods read
        // service.cacheMap without a null check, so this order stops them from running against a
        // missing map.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            // Clearing savingFileName here matters: startSave skips a name equal to it. Without
            // the reset, a save of loadedFileName still in flight would make the final save below
            // do nothing.
            saving = false;
            savingFileName = "";
        }

        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }

        // Final save of the loaded file. It must run while cacheMap is still set, because
        // startSave does nothing when the map is null. If nothing was loaded, loadedFileName is
        // empty and no save starts.
        startSave(loadedFileName);

        if (cacheMap != null) {
            cacheMap.setListener(null);
        }
        cacheMap = null;
    }

    /**
     * Starts the saver service with the whole map and the target name. It does nothing for a null
     * or empty name, a null map, or a name already being saved. The cast requires cacheMap to be
     * an AudioCacheMap.
     */
    private void startSave(String filename) {
        if (filename != null && filename.length() > 0) {
            if (cacheMap != null) {
                if (!filename.equals(savingFileName)) { // Only save if not already saving this file
                    final Intent intent = new Intent(this, AudioCacheSaver.class);
                    intent.putExtra("com.mivorio.dev331365.app440174.extra.AUDIO_CACHE", (AudioCacheMap) cacheMap);
                    intent.putExtra("com.mivorio.dev331365.app440174.extra.FILENAME", filename);
                    // Saving state is recorded before the service starts, so the saver's reply can
                    // be matched against savingFileName however soon it arrives.
                    saving = true;
                    savingFileName = filename;
                    startService(intent);
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Dispatches on the action string. SAVE_CACHE and LOAD_CACHE fall back to the default
        // cache file name when FILENAME is missing or empty. DOWNLOAD and DELETE take the URI from
        // FROM_URI. DOWNLOAD also reads OVERWRITE and AUTOPLAY, both false when absent.
        final String action = intent.getAction();
        if (action.equals("com.mivorio.dev331365.app440174.AudioCache.action.START")) {
        }
        else if (action.equals("com.mivorio.dev331365.app440174.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                filename = "com.mivorio.dev331365.app440174_cache.dat";
            }
            startSave(filename);
        }
        else if (action.equals("com.mivorio.dev331365.app440174.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                filename = "com.mivorio.dev331365.app440174_cache.dat";
            }
            startLoad(filename);
        }
        else if (action.equals("com.mivorio.dev331365.app440174.AudioCache.action.SET_ITEM")) {
        }
        else if (action.equals("com.mivorio.dev331365.app440174.AudioCache.action.DOWNLOAD")) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.FROM_URI");
            final boolean overwrite = intent.getBooleanExtra("com.mivorio.dev331365.app440174.extra.OVERWRITE", false);
            final boolean autoplay = intent.getBooleanExtra("com.mivorio.dev331365.app440174.extra.AUTOPLAY", false);
            download(fromUri, overwrite, autoplay);
        }
        else if (action.equals("com.mivorio.dev331365.app440174.AudioCache.action.DELETE")) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.FROM_URI");
            deleteCachedFile(fromUri);
        }
        // START_NOT_STICKY tells the system not to recreate the service after it is killed unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }


    /**
     * Starts the loader service for the file unless the name is null or empty, the map is null, or
     * that name is already loading. It only records the load as running; loadedFileName and
     * cacheMap change when the LOADED reply arrives.
     */
    final void startLoad(String filename) {
        if (filename != null && filename.length() > 0) {
            if (cacheMap != null) {
                if (!filename.equals(loadingFileName)) { // Only load if not already loading this file
                    final Intent intent = new Intent(this, AudioCacheLoader.class);
                    intent.putExtra("com.mivorio.dev331365.app440174.extra.FILENAME", filename);
                    loading = true;
                    loadingFileName = filename;
                    startService(intent);
                    // A load that starts for the pending file clears the pending name. Example:
                    // pendingFileName is "b.dat" and startLoad("b.dat") runs; pendingFileName
                    // becomes "" so the file is not loaded a second time.
                    if (filename.equals(pendingFileName)) {
                        pendingFileName = "";
                    }
                }
            }
        }
    }


    /**
     * This method and the delegating methods after it pass through to cacheMap. Once onDestroy has
     * cleared the map, they return neutral values (false, "", CacheState.NONE, CacheItem.empty())
     * or do nothing.
     */
    @Override
    public final boolean isCached(String fromUri) {
        return (cacheMap != null ? cacheMap.isCached(fromUri) : false);
    }

    @Override
    public final boolean contains(String fromUri) {
        return (cacheMap != null ? cacheMap.contains(fromUri) : false);
    }

    @Override
    public final String getFilePath(String fromUri) {
        return (cacheMap != null ? cacheMap.getFilePath(fromUri) : "");
    }

    @Override
    public final CacheState getStatus(String fromUri) {
        return (cacheMap != null ? cacheMap.getStatus(fromUri) : CacheState.NONE);
    }

    @Override
    public final void setStatus(String fromUri, CacheState status) {
        if (cacheMap != null) {
            cacheMap.setStatus(fromUri, status);
        }
    }

    @Override
    public final CacheItem getItem(String fromUri) {
        return (cacheMap != null ? cacheMap.getItem(fromUri) : CacheItem.empty());
    }

    @Override
    public final String getUrl(String fromUri) {
        return (cacheMap != null ? cacheMap.getUrl(fromUri) : "");
    }

    @Override
    public final String getCachePath() {
        return (cacheMap != null ? cacheMap.getCachePath() : "");
    }

    @Override
    public final void setProgress(String fromUri, int percent) {
        if (cacheMap != null) {
            cacheMap.setProgress(fromUri, percent);
        }
    }

    @Override
    public final void setProgressStatus(String fromUri, int percent, CacheState status) {
        if (cacheMap != null) {
            cacheMap.setProgressStatus(fromUri, percent, status);
        }
    }

    @Override
    public final void markDownloaded(String fromUri, boolean downloaded) {
        if (cacheMap != null) {
            cacheMap.markDownloaded(fromUri, downloaded);
        }
    }

    @Override
    public final void setFilePath(String fromUri, String path) {
        if (cacheMap != null) {
            cacheMap.setFilePath(fromUri, path);
        }
    }

    @Override
    public final String generatePath(String fromUri) {
        return (cacheMap != null ? cacheMap.generatePath(fromUri) : "");
    }

    /**
     * Returns true when the file is already cached and ready, or when a download has been queued.
     * Returns false when the map is null, the URI is null or empty, or caching is disabled in
     * CachePreferences.
     */
    public final boolean download(String fromUri, boolean overwrite, boolean autoplay) {
        if (cacheMap != null) {
            if (fromUri != null && fromUri.length() > 0) {
                // The shortcut applies only without overwrite and only if the file is still on
                // disk. A cached entry whose file is gone falls through and downloads again.
                // Example: overwrite false and the file exists gives READY status, an
                // ALREADY_IN_CACHE broadcast and true.
                if (!overwrite && cacheMap.isCached(fromUri)) {
                    final String toFile = cacheMap.getFilePath(fromUri);
                    final File f = new File(toFile);
                    if (f.exists()) { // Already cached, broadcast ready and cache status
                        cacheMap.setStatus(fromUri, CacheState.READY);
                        final Intent intent = new Intent();
                        intent.setAction("com.mivorio.dev331365.app440174.AudioCache.broadcast.ALREADY_IN_CACHE");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra("com.mivorio.dev331365.app440174.extra.FROM_URI", fromUri);
                        intent.putExtra("com.mivorio.dev331365.app440174.extra.TO_PATH", toFile);
                        intent.putExtra("com.mivorio.dev331365.app440174.extra.AUTOPLAY", autoplay);
                        sendBroadcast(intent);
                        return true; // Already cached and ready
                    }
                }
                if (CachePreferences.isCacheEnabled()) {
                    // Status becomes QUEUED before the downloader starts. The downloader's
                    // DOWNLOADING reply then moves it on.
                    cacheMap.setStatus(fromUri, CacheState.QUEUED);
                    final File dir = new File(cacheMap.getCachePath());
                    // mkdirs makes sure the cache directory exists before the downloader writes
                    // into it; its result is not checked.
                    dir.mkdirs();
                    final String filePath = cacheMap.generatePath(fromUri);
                    // The generated path is stored in the entry first and then read back for
                    // TO_PATH, so the downloader writes to the path the map holds.
                    cacheMap.setFilePath(fromUri, filePath);
                    final Intent intent = new Intent(this, FileDownloader.class);
                    intent.putExtra("com.mivorio.dev331365.app440174.extra.FROM_URI", fromUri);
                    intent.putExtra("com.mivorio.dev331365.app440174.extra.TO_PATH", cacheMap.getFilePath(fromUri));
                    // The downloader is asked for audio content, and text/html is listed as
                    // unacceptable.
                    intent.putExtra("com.mivorio.dev331365.app440174.extra.ACCEPT_HEADER", "audio/*");
                    intent.putExtra("com.mivorio.dev331365.app440174.extra.AUTOPLAY", autoplay);
                    intent.putExtra("com.mivorio.dev331365.app440174.extra.OVERWRITE", overwrite);
                    ArrayList<String> unacceptable = new ArrayList<>();
                    unacceptable.add("text/html");
                    intent.putStringArrayListExtra("com.mivorio.dev331365.app440174.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
                    startService(intent);
                    return true; // Queued for download
                }
            }
        }
        return false; // Failed to queue
    }

    /**
     * Three cases. With nothing loaded, the file loads at once. With a different file loaded, the
     * current file is saved and the new one is remembered as pending. With the same file loaded,
     * any pending switch is dropped.
     */
    public final void requestLoad(String fileName) { // Loads the cache file unless it is already loaded
        if (fileName != null && fileName.length() > 0) {
            if (loadedFileName == null || loadedFileName.length() == 0) {
                startLoad(fileName);
            }
            else if (!fileName.equals(loadedFileName)) { // File name differs so must save current and load
                // Example: "a.dat" is loaded and "b.dat" is requested. pendingFileName becomes
                // "b.dat" and "a.dat" is saved; the saver receiver starts the load of "b.dat" when
                // the save of "a.dat" reports SAVED, CANCELLED or ERROR. If "a.dat" is already
                // saving, startSave skips and that save's reply triggers the load.
                pendingFileName = fileName;
                startSave(loadedFileName); // Save current to existing filename
            }
            else { // Nothing to do, already loaded
                pendingFileName = "";
            }
        }
    }

    public final void cancelDownload(String fromUri) {
        if (cacheMap != null) {
            if (fromUri != null && fromUri.length() > 0) {
                final CacheState status = cacheMap.getStatus(fromUri);
                // A cancel request goes to the downloader only when the entry is DOWNLOADING. For
                // any other status nothing is sent and the status is not changed here.
                if (status == CacheState.QUEUED) {
                }
                else if (status == CacheState.DOWNLOADING) {
                    final Intent intent = new Intent("com.mivorio.dev331365.app440174.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
                    intent.putExtra("com.mivorio.dev331365.app440174.extra.FROM_URI", fromUri);
                    startService(intent);
                }
            }
        }
    }

    /**
     * Returns true whenever the URI has a cached entry, even when its stored path is empty and
     * nothing is deleted. Returns false for a null map, a null or empty URI, disabled caching, or
     * an uncached entry.
     */
    public final boolean deleteCachedFile(final String fromUri) {
        if (cacheMap != null) {
            if (fromUri != null && fromUri.length() > 0) {
                if (CachePreferences.isCacheEnabled()) {
                    if (cacheMap.isCached(fromUri)) { // Delete this file
                        final String toFile = cacheMap.getFilePath(fromUri);
                        if (toFile != null && toFile.length() > 0) {
                            final File f = new File(toFile);
                            if (f.exists()) {
                                // An existing file is deleted by FileDeleteTask, given the path by
                                // execute. Completion is reported through DeleteCompleteCallback,
                                // which receives the URI and path.
                                final DeleteCompleteCallback deleteCompleteListener = new DeleteCompleteCallback(this, fromUri, toFile);
                                final FileDeleteTask deleteTask = new FileDeleteTask(deleteCompleteListener);
                                deleteTask.execute(toFile);
                            }
                            else {
                                // With the file already gone, the entry is updated at once: marked
                                // not downloaded and set to READY, without waiting for a task.
                                cacheMap.markDownloaded(fromUri, false);
                                cacheMap.setStatus(fromUri, CacheState.READY);
                            }
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    //-----------------------------------------
    // Broadcast service results
    //-----------------------------------------
    final void broadcastFileError(String err) {
        // Sends the AudioCache ERROR action with the given text in the FILE extra.
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev331365.app440174.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev331365.app440174.extra.FILE", err);
        sendBroadcast(intent);
    }

    final void broadcastError() {
        // Same ERROR action with an empty FILE extra, for failures that come with no message.
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev331365.app440174.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev331365.app440174.extra.FILE", "");
        sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String fromUrl, String err) {
        // ERROR variant that carries both the message and the file or URL, in separate extras.
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev331365.app440174.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev331365.app440174.extra.ERROR_MESSAGE", err);
        intent.putExtra("com.mivorio.dev331365.app440174.extra.FILE", fromUrl);
        sendBroadcast(intent);
    }

    final void broadcastCancelled(String fileName) {
        // Each broadcast helper sends an implicit intent with CATEGORY_DEFAULT, which the
        // service's own filters also add. Receivers pick results by action and read the named
        // extras.
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev331365.app440174.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev331365.app440174.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String fromFile) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev331365.app440174.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev331365.app440174.extra.FILENAME", fromFile);
        sendBroadcast(intent);
    }

    final void broadcastSaved(String toFile) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev331365.app440174.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev331365.app440174.extra.FILENAME", toFile);
        sendBroadcast(intent);
    }

    final void broadcastStatusChange(String fromUri, CacheState status) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev331365.app440174.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is sent as the enum constant's name, so a receiver can turn it back into the
        // enum with CacheState.valueOf.
        intent.putExtra("com.mivorio.dev331365.app440174.extra.STATUS", status.name());
        intent.putExtra("com.mivorio.dev331365.app440174.extra.FILE", fromUri);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUri, String toFile) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev331365.app440174.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev331365.app440174.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev331365.app440174.extra.TO_PATH", toFile);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(String fromUri, String toFile) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev331365.app440174.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev331365.app440174.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev331365.app440174.extra.TO_PATH", toFile);
        sendBroadcast(intent);
    }

    final void broadcastDownloaded(String fromUri, String toFile, boolean autoplay) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev331365.app440174.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev331365.app440174.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev331365.app440174.extra.TO_PATH", toFile);
        intent.putExtra("com.mivorio.dev331365.app440174.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    //-----------------------------------------
    // Receive broadcasts from FileDownloader
    //-----------------------------------------
    public static class FileDownloaderReceiver extends BroadcastReceiver {


        /**
         * Back reference used to update the service's map and send its broadcasts; the service
         * registers this receiver with itself.
         */
        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService service) {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Replies for URIs with no entry in the map are ignored. DOWNLOADING and DOWNLOADED
            // update the map and are re-broadcast. CANCELLED only sets the status. ERROR sets the
            // status and sends an AudioCache ERROR broadcast.
            final String action = intent.getAction();

            if ("com.mivorio.dev331365.app440174.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.FROM_URI");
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
                    // The entry is marked downloaded before its status becomes DOWNLOADED. The
                    // re-broadcast passes on the AUTOPLAY flag the downloader echoed back, false
                    // if absent.
                    service.cacheMap.markDownloaded(fromUri, true);
                    service.cacheMap.setStatus(fromUri, CacheState.DOWNLOADED);
                    final boolean autoplay = intent.getBooleanExtra("com.mivorio.dev331365.app440174.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(fromUri, toPath, autoplay);
                }
            }
            else if ("com.mivorio.dev331365.app440174.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cacheMap.contains(fromUri)) {
                    service.cacheMap.setStatus(fromUri, CacheState.CANCELLED);
                }
            }
            else if ("com.mivorio.dev331365.app440174.FileDownloader.broadcast.ERROR".equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cacheMap.contains(fromUri)) {
                    service.cacheMap.setStatus(fromUri, CacheState.ERROR);
                    final String errMessage = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.ERROR_MESSAGE");
                    // A non-empty message is forwarded with broadcastFileError; otherwise the
                    // plain broadcastError is sent.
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

    public static class AudioCacheSaverReceiver extends BroadcastReceiver {


        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService service) {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // SAVED, CANCELLED and ERROR are handled the same way apart from the broadcast sent.
            // Each ends the save and then starts any pending load, so a file switch goes ahead
            // even if the save fails or is cancelled. Replies for any other file name are ignored.
            final String action = intent.getAction();
            if ("com.mivorio.dev331365.app440174.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String toFile = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.FILENAME");
                // Matching on savingFileName drops stale replies, such as one from a save that
                // onDestroy already cleared.
                if (toFile != null && toFile.equals(service.savingFileName)) {
                    service.broadcastSaved(toFile);
                    service.saving = false;
                    service.savingFileName = "";
                    if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                        // Saving state is cleared before the pending load starts, and
                        // pendingFileName is cleared afterwards as well as inside startLoad, so
                        // the file is loaded only once.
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

    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {


        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService service) {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a reply whose name matches loadingFileName is used. On LOADED, the map from the
            // intent replaces the service's map and that file becomes the loaded file. On
            // CANCELLED or ERROR, the previous map and loadedFileName are kept.
            final String action = intent.getAction();
            if ("com.mivorio.dev331365.app440174.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String toFile = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.FILENAME");
                if (toFile != null && toFile.equals(service.loadingFileName)) {
                    service.loadedFileName = toFile;
                    // The LOADED intent must carry an AudioCacheMap under AUDIO_CACHE. The
                    // listener is attached next, because the new map object starts without the
                    // service's listener.
                    service.cacheMap = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev331365.app440174.extra.AUDIO_CACHE");
                    if (toFile.equals(service.pendingFileName)) {
                        service.pendingFileName = "";
                    }
                    service.cacheMap.setListener(new ServiceCacheListener(service));
                    service.broadcastLoaded(toFile);
                    // Loading state is cleared last, after the map is in place and LOADED has been
                    // broadcast.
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
}
