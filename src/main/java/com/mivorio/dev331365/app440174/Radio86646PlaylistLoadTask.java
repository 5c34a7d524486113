/*
 * Brings the cache service's records for the Radio86646 playlist into line with the audio service,
 * off the UI thread, and redraws the list afterwards only if something changed. Each playlist item
 * gets its downloaded flag checked, a queued download started if allowed and, while a service is
 * bound, its playback status set from the service. doInBackground returns a Boolean change flag
 * that onPostExecute reads on the UI thread.
 */
package com.mivorio.dev331365.app440174;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio86646PlaylistLoadTask extends AsyncTask {
    /**
     * Assigned by the creator before execute; doInBackground reads it without a null check.
     */
    Radio86646 radio;

    protected final void onCancelled() {
    }

    protected final Object doInBackground(final Object[] params) {
        // Missing either the playlist or the cache service skips all work and returns FALSE, so no
        // redraw follows.
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            boolean changes = false;
            // The keep-cached and download-queued preferences are read once at the start of the
            // run.
            boolean keepCached = CachePreferences.shouldKeepCached();
            boolean downloadQueued = CachePreferences.shouldDownloadQueued();

            if (this.radio.audioService != null) {
                // playlistPlaying is true only if the service's playlist has the same tracks;
                // otherwise current is the empty item for isSameAs to compare against.
                boolean playlistPlaying = this.radio.playlist.hasSameTracks(this.radio.audioService.getPlaylist());

                final AudioItem current;
                if (playlistPlaying) {
                    current = this.radio.audioService.getCurrentItem();
                } else {
                    current = AudioItem.empty();
                }

                final int count = this.radio.playlist.getSize();

                // The loop checks isCancelled before each item; a cancel stops it between items
                // without undoing earlier changes.
                for (int i = 0; i < count && !this.isCancelled(); i++) {
                    final AudioItem item = this.radio.playlist.getItem(i);

                    if (item != null) {
                        final String url = item.getUri();
                        final boolean matchesCurrentlyPlaying = item.isSameAs(current);

                        if (this.radio.audioCacheService.contains(url)) {
                            final CacheItem cacheItem = this.radio.audioCacheService.getItem(url);

                            if (cacheItem.isDownloaded()) {
                                // The cached flag is cleared unless keep-cached is on
                                // and the file for the url is in the cache.
                                if (!keepCached || !this.radio.isFileCached(url)) {
                                    this.radio.audioCacheService.markDownloaded(url, false);
                                    changes = true;
                                }
                            }

                            // Status handling below runs regardless of whether the downloaded flag
                            // was just cleared.
                            final CacheState cacheState = cacheItem.getStatus();

                            // Queued items are downloaded only with the preference on and only if
                            // downloadable and not a live stream.
                            if (downloadQueued && cacheState == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                                    this.radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // A stale PLAYING or STREAMING record becomes STOPPED unless its
                                // item is the one the service is on. Example: if playback moved
                                // from track 3 to track 4, track 3 is stopped here and track 4 is
                                // updated below.
                                if (!playlistPlaying || !matchesCurrentlyPlaying) {
                                    this.radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                    changes = true;
                                }
                            }
                        }

                        if (playlistPlaying) {

                            if (matchesCurrentlyPlaying) {

                                // The matching item is set to STREAMING or PLAYING while the
                                // service plays and PAUSED while it is paused. Otherwise its
                                // record stays unchanged. This step does not require a cache
                                // record for the url.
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
                // With no audio service bound, only the downloaded flags are reconciled.
                final int count = this.radio.playlist.getSize();

                for (int i = 0; i < count && !this.isCancelled(); i++) {
                    final AudioItem item = this.radio.playlist.getItem(i);

                    if (item != null) {
                        final String url = item.getUri();

                        if (this.radio.audioCacheService.contains(url)) {
                            final CacheItem cacheItem = this.radio.audioCacheService.getItem(url);

                            if (cacheItem.isDownloaded()) {
                                if (!keepCached || !this.radio.isFileCached(url)) {
                                    this.radio.audioCacheService.markDownloaded(url, false);
                                    changes = true;
                                }
                            }
                        }
                    }
                }
            }

            // TRUE when at least one record was changed; starting a download alone leaves it
            // FALSE.
            return Boolean.valueOf(changes);
        }

        return Boolean.FALSE;
    }

    protected final void onPostExecute(final Object result) {
        final Boolean changed = (Boolean)result;
        // Cancelled tasks do not redraw even if they changed records; otherwise a TRUE result
        // triggers notifyDataSetChanged.
        if (!this.isCancelled() && changed) {
            final BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
