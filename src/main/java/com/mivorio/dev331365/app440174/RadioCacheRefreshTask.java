/*
 * Walks the activity's playlist off the UI thread and brings each cached entry's download flag and
 * playback status into line with the preferences and the service. It reports whether anything
 * changed, so the list adapter is redrawn only then. The radio field must be assigned before
 * execute, because doInBackground reads it directly.
 */
package com.mivorio.dev331365.app440174;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioCacheRefreshTask extends AsyncTask {
    Radio86644 radio;

    @Override
    protected final Object doInBackground(Object... args) {
        boolean cacheChanged = false;
        // Without a playlist or a cache service it returns false, so onPostExecute leaves the list
        // alone.
        if (radio.playlist == null || radio.audioCacheService == null) {
            return Boolean.valueOf(cacheChanged);
        }

        boolean keepCached = CachePreferences.shouldKeepCached();
        boolean downloadQueued = CachePreferences.shouldDownloadQueued();
        // With no playback service, only stale download flags are cleared; statuses are not
        // touched.
        if (radio.audioService == null) {
            int size = radio.playlist.getSize();
            for (int i = 0; i < size; ++i) {
                // Cancellation is checked before each item, so a cancelled run stops early and
                // returns whatever changes it has already made.
                if (this.isCancelled()) {
                    break;
                }
                AudioItem nextItem = radio.playlist.getItem(i);
                if (nextItem == null) {
                    continue;
                }
                String source = nextItem.getUri();
                if (radio.audioCacheService.contains(source)) {
                    CacheItem cacheItem = radio.audioCacheService.getItem(source);
                    // A downloaded item is unmarked unless keep-cached is on and
                    // its file is in the cache.
                    if (cacheItem.isDownloaded() && (!keepCached || !radio.isCached(source))) {
                        radio.audioCacheService.markDownloaded(source, false);
                        cacheChanged = true;
                    }
                }
            }
        } else {
            // If the playlists differ, the current item is AudioItem.empty(). The later checks
            // also test currentInQueue, so in that case no item counts as current.
            boolean currentInQueue = radio.playlist.hasSameTracks(radio.audioService.getPlaylist());
            AudioItem currentItem = currentInQueue ? radio.audioService.getCurrentItem() : AudioItem.empty();

            int queueSize = radio.playlist.getSize();
            for (int i = 0; i < queueSize; ++i) {
                if (this.isCancelled()) {
                    break;
                }
                AudioItem item = radio.playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                String source = item.getUri();
                boolean isCurrentItem = item.isSameAs(currentItem);
                if (radio.audioCacheService.contains(source)) {
                    CacheItem cacheItem = radio.audioCacheService.getItem(source);
                    if (cacheItem.isDownloaded() && (!keepCached || !radio.isCached(source))) {
                        radio.audioCacheService.markDownloaded(source, false);
                        cacheChanged = true;
                    }
                    CacheState status = cacheItem.getStatus();
                    // With downloadQueued on, a queued item that is cacheable and not local is
                    // started downloading.
                    if (downloadQueued && status == CacheState.QUEUED) {
                        if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                            radio.audioCacheService.download(item.getUri(), false, false);
                        }
                    } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING)
                            && (!currentInQueue || !isCurrentItem)) {
                        radio.audioCacheService.setStatus(source, CacheState.STOPPED);
                        cacheChanged = true;
                    }
                }
                // Only the current item reaches the status update below.
                if (!currentInQueue || !isCurrentItem) continue;
                // Streaming is tested before plain playing. For example, a playing stream gets
                // STREAMING, a playing local file gets PLAYING, a paused item gets PAUSED, and any
                // other state leaves the status unchanged.
                if (radio.audioService.isPlaying()) {
                    if (radio.audioService.isStreaming()) {
                        radio.audioCacheService.setStatus(source, CacheState.STREAMING);
                        cacheChanged = true;
                        continue;
                    }
                    radio.audioCacheService.setStatus(source, CacheState.PLAYING);
                    cacheChanged = true;
                    continue;
                }
                if (!radio.audioService.isPaused()) continue;
                radio.audioCacheService.setStatus(source, CacheState.PAUSED);
                cacheChanged = true;
            }
        }
        return Boolean.valueOf(cacheChanged);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // This runs on the UI thread. A cancelled task or an unchanged cache skips the redraw even
        // if some entries were updated before cancellation.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
