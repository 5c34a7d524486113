/*
 * Binds Radio86644 to AudioService. On connect it stores the service, sets the connected flag,
 * refreshes the now-playing display and resumes the time blink for a paused playlist. It then
 * reconciles the playlists: the service's copy wins when it holds the same tracks, and an empty
 * service receives the activity's. A pending list refresh runs last. A disconnect only clears
 * serviceConnected and keeps the audioService reference.
 */
package com.mivorio.dev331365.app440174;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links Radio86644 to the audio service and, on connect, makes both sides use the same playlist.
 */
final class Radio86644AudioServiceConnection implements ServiceConnection {
    final Radio86644 radio;

    Radio86644AudioServiceConnection(Radio86644 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder that returns an AudioService, otherwise the cast
        // throws.
        this.radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.radio.serviceConnected = true;
        // Called before the playlists are reconciled, and called again below only when a list
        // refresh is pending.
        this.radio.updateNowPlaying();
        // When the service left this playlist paused, the paused-time blink starts as soon as
        // the connection is made.
        if (this.radio.audioService != null && this.radio.isPlayingPlaylist()
            && this.radio.audioService.getPlaybackState() == PlaybackState.Paused) {
            this.radio.playbackTimer.start();
        }

        if (this.radio.playlist != null && this.radio.audioService != null) {
            // Adopt the service's playlist if it holds one, otherwise hand ours over.
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // A null or empty service playlist counts as none, so the activity's playlist is
            // handed over. Otherwise the service's playlist replaces ours only when it holds the
            // same tracks.
            if (servicePlaylist != null && servicePlaylist.getSize() != 0) {
                // E.g. a service holding different tracks keeps them, and the activity keeps its
                // own playlist with no handover.
                if (this.radio.playlist.hasSameTracks(servicePlaylist)) {
                    this.radio.playlist = servicePlaylist;
                    this.radio.audioService.applyPlaylist();
                    // Repeat is forced OFF on the service in both branches.
                    this.radio.audioService.setRepeatMode(RepeatMode.OFF);
                    PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                    if (adapter != null) {
                        // The adapter is pointed at the service's object so both sides show the
                        // same instance.
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.applyPlaylist();
                this.radio.audioService.setRepeatMode(RepeatMode.OFF);
            }

            // The pending refresh is applied only after the playlists agree.
            if (this.radio.listNeedsRefresh) {
                this.radio.refreshList(this.radio.getListView());
                this.radio.updateNowPlaying();
            }
        }

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService is left set, so code that checks it for null still sees the old service.
        this.radio.serviceConnected = false;
    }
}
