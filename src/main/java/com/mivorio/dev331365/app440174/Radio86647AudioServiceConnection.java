/*
 * Links the Radio86647 screen to the audio service. On connection it stores the service, marks it
 * bound and refreshes the playback state. It then reconciles the service's playlist with the
 * screen's, redrawing the list when needsListRefresh is set.
 */
package com.mivorio.dev331365.app440174;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio86647AudioServiceConnection implements ServiceConnection {
    final Radio86647 radio;

    Radio86647AudioServiceConnection(final Radio86647 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        this.radio.audioService = (AudioService)((ServiceBinder)service).getService();
        this.radio.serviceBound = true;
        // Runs before the playlist checks so the controls first reflect the service as bound.
        this.radio.refreshPlaybackState();

        // When the service is paused on this screen's playlist, the elapsed-time display starts
        // blinking.
        if (this.radio.audioService != null &&
            this.radio.isPlayingPlaylist() &&
            this.radio.audioService.getPlaybackState() == PlaybackState.Paused) {

            this.radio.startTimeBlink();
        }

        if (this.radio.playlist != null && this.radio.audioService != null) {
            final Playlist playlist = this.radio.audioService.getPlaylist();

            // An empty or missing service playlist is replaced by the screen's, with repeat off. A
            // service playlist with the same tracks is adopted by the screen and its adapter, so
            // both use the service's instance. A different non-empty playlist is left alone.
            if (playlist == null || playlist.getSize() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.applyPlaylist();
                this.radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else if (this.radio.playlist.hasSameTracks(playlist)) {
                this.radio.playlist = playlist;
                this.radio.audioService.applyPlaylist();
                this.radio.audioService.setRepeatMode(RepeatMode.OFF);

                final PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // needsListRefresh makes the list and playback state redraw after the exchange.
            if (this.radio.needsListRefresh) {
                this.radio.refreshListView(this.radio.getListView());
                this.radio.refreshPlaybackState();
            }
        }
    }

    public final void onServiceDisconnected(final ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its reference.
        this.radio.serviceBound = false;
    }
}
