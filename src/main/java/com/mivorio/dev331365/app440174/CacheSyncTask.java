/*
 * Walks every playlist item off the UI thread. For each item it clears downloaded marks, starts
 * queued downloads and sets the cache status from the audio service's playback state, then returns
 * whether any cache entry changed. onPostExecute runs on the UI thread and refreshes the list
 * adapter only when something changed and the task was not cancelled. The radio field must be set
 * before execute, because doInBackground reads it straight away.
 */
package com.mivorio.dev331365.app440174;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the current playback state.
final class CacheSyncTask extends AsyncTask {
    /**
     * Assigned by whoever creates the task, not by a constructor, and read on both the worker and
     * UI threads.
     */
    Radio86643 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // Without a playlist or a cache service nothing is checked and the result is false.
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            // Both preferences are read once per run, so a change made during the loop takes
            // effect on the next run.
            boolean keepCached = CachePreferences.shouldKeepCached();
            boolean downloadQueued = CachePreferences.shouldDownloadQueued();
            if (this.radio.audioService != null) {
                boolean samePlaylist = this.radio.playlist.hasSameTracks(this.radio.audioService.getPlaylist());
                // When the tracks differ, the empty item stands in; the later checks also test
                // samePlaylist, so no item is handled as the current one.
                AudioItem currentItem = samePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.radio.playlist.getSize();
                changed = false;

                // The loop stops early on cancel; onPostExecute then ignores the result.
                for (int index = 0; index < size && !this.isCancelled(); ++index) {
                    AudioItem item = this.radio.playlist.getItem(index);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (this.radio.audioCacheService.contains(key)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
                            // Downloaded entries are unmarked unless keep-cached is on and the
                            // file for the key is in the cache.
                            if (cacheItem.isDownloaded() && !(keepCached && this.radio.isCachedFile(key))) {
                                this.radio.audioCacheService.markDownloaded(key, false);
                                changed = true;
                            }

                            CacheState state = cacheItem.getStatus();
                            // A queued entry is downloaded only when queued downloads are enabled
                            // and the item is downloadable and not a live stream; starting a
                            // download does not set changed.
                            if (downloadQueued && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                                    this.radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                                    && (!samePlaylist || !isCurrent)) {
                                this.radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // This runs whether or not the key was in the cache, and it follows the
                        // reset above, so the current item's status is set last.
                        if (samePlaylist && isCurrent) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service only the downloaded flags are cleared.
                int size = this.radio.playlist.getSize();
                changed = false;

                for (int index = 0; index < size && !this.isCancelled(); ++index) {
                    AudioItem item = this.radio.playlist.getItem(index);
                    if (item != null) {
                        String key = item.getUri();
                        if (this.radio.audioCacheService.contains(key)
                                && this.radio.audioCacheService.getItem(key).isDownloaded()
                                && !(keepCached && this.radio.isCachedFile(key))) {
                            this.radio.audioCacheService.markDownloaded(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }

        // Boxed so onPostExecute receives it as an Object.
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A cancelled task never refreshes the list, even if entries changed before it stopped.
        if (!this.isCancelled()) {
            if (changed) {
                BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }
}
