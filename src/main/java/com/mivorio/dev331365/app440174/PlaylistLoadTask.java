/*
 * Reconciles the cache service's per-url records with the Radio86645 playlist on a background
 * thread, then refreshes the list on the UI thread only if a record changed. doInBackground walks
 * the playlist once. For each item it clears downloaded flags that should not be kept and starts
 * queued downloads. When an audio service is bound, it also sets each item's playback status to
 * match the service. The boolean it returns goes to onPostExecute, which calls
 * notifyDataSetChanged only for true.
 */
package com.mivorio.dev331365.app440174;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistLoadTask extends AsyncTask {
    /**
     * Screen whose playlist and services are read; no constructor sets it, so it must be assigned
     * before execute, as doInBackground uses it without a null check.
     */
    Radio86645 radio;

    protected final void onCancelled() {
    }

    protected final Object doInBackground(final Object[] params) {
        // Without a playlist or a cache service nothing is compared and the result is FALSE, so
        // the list is not redrawn.
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            boolean changes = false;
            // Both preferences are read once per run, so a change made during the loop takes
            // effect only on the next run.
            boolean keepCached = CachePreferences.shouldKeepCached();
            boolean downloadQueued = CachePreferences.shouldDownloadQueued();

            if (this.radio.audioService != null) {
                // Statuses are mirrored only when the service holds a playlist with the same
                // tracks; otherwise current is the empty item, which the isSameAs check below
                // compares against.
                boolean playing = this.radio.playlist.hasSameTracks(this.radio.audioService.getPlaylist());

                final AudioItem current;
                if (playing) {
                    current = this.radio.audioService.getCurrentItem();
                } else {
                    current = AudioItem.empty();
                }

                final int count = this.radio.playlist.getSize();

                // isCancelled is checked before each item, so a cancelled run stops between items
                // and records already changed stay changed.
                for (int i = 0; i < count && !this.isCancelled(); i++) {
                    final AudioItem item = this.radio.playlist.getItem(i);

                    if (item != null) {
                        final String url = item.getUri();
                        final boolean matchesCurrentlyPlaying = item.isSameAs(current);

                        if (this.radio.audioCacheService.contains(url)) {
                            final CacheItem cacheItem = this.radio.audioCacheService.getItem(url);

                            if (cacheItem.isDownloaded()) {
                                // A cached flag is cleared unless keep-cached is on and
                                // the file for this url is in the cache.
                                if (!keepCached || !this.radio.isCached(url)) {
                                    this.radio.audioCacheService.markDownloaded(url, false);
                                    changes = true;
                                }
                            }

                            // The status branch runs whether or not the downloaded flag was just
                            // cleared above.
                            final CacheState cacheState = cacheItem.getStatus();

                            // A QUEUED record is downloaded only when the preference allows it,
                            // the item is downloadable and it is not a live stream.
                            if (downloadQueued && cacheState == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                                    this.radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // A record left PLAYING or STREAMING is reset to STOPPED unless it
                                // is the service's current item. For example, if the service moved
                                // from item 1 to item 2, item 1's PLAYING becomes STOPPED here and
                                // item 2 is set below.
                                if (!playing || !matchesCurrentlyPlaying) {
                                    this.radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                    changes = true;
                                }
                            }
                        }

                        if (playing) {

                            if (matchesCurrentlyPlaying) {

                                // The current item's status follows the service: STREAMING or
                                // PLAYING while playing, PAUSED while paused. In any other service
                                // state its record is left as it was. This runs even when the url
                                // has no cache record.
                                if (this.radio.audioService.isPlaying()) {
                                    if (this.radio.audioService.isStreaming()) {
                                        this.radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                                        changes = true;
                                    } else {
                                        this.radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                                        changes = true;
                                    }
                                } else if (this.radio.audioService.isPaused()) {
                                    this.radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                                    changes = true;
                                }
                            }
                        }
                    }
                }
            } else {
                // Without an audio service only downloaded flags are checked; playback statuses
                // are not touched.
                final int count = this.radio.playlist.getSize();

                for (int i = 0; i < count && !this.isCancelled(); i++) {
                    final AudioItem item = this.radio.playlist.getItem(i);

                    if (item != null) {
                        final String url = item.getUri();

                        if (this.radio.audioCacheService.contains(url)) {
                            final CacheItem cacheItem = this.radio.audioCacheService.getItem(url);

                            if (cacheItem.isDownloaded()) {
                                if (!keepCached || !this.radio.isCached(url)) {
                                    this.radio.audioCacheService.markDownloaded(url, false);
                                    changes = true;
                                }
                            }
                        }
                    }
                }
            }

            // True if any record was changed in either branch; starting a download does not count
            // as a change.
            return Boolean.valueOf(changes);
        }

        return Boolean.FALSE;
    }

    protected final void onPostExecute(Object param) {
        final Boolean status = (Boolean)param;

        // A cancelled task never redraws, even if it changed records.
        if (!this.isCancelled()&&status) {
            final BaseAdapter adapt = (BaseAdapter)this.radio.getListAdapter();

            // The list may have no adapter yet, hence the null check.
            if (adapt != null) {
                adapt.notifyDataSetChanged();
            }
        }
    }
}
