/*
 * Links the Radio86646 screen to the audio service. On connection it stores the service, marks it
 * bound and redraws the playback controls. It then makes the service and the screen agree on a
 * single playlist, redrawing the list if the screen asked for it.
 */
package com.mivorio.dev331365.app440174;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio86646AudioServiceConnection implements ServiceConnection {
    final Radio86646 radio;

    Radio86646AudioServiceConnection(final Radio86646 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        this.radio.audioService = (AudioService)((ServiceBinder)service).getService();
        this.radio.serviceBound = true;
        // Runs before the playlist checks, so the controls first show the service's state as
        // bound.
        this.radio.refreshPlaybackUi();

        // When the service is paused on this screen's playlist, the progress ticker is stopped so
        // the shown time does not advance.
        if (this.radio.audioService != null &&
            this.radio.isPlayingPlaylist() &&
            this.radio.audioService.getPlaybackState() == PlaybackState.Paused) {

            this.radio.progressTicker.stop();
        }

        if (this.radio.playlist != null && this.radio.audioService != null) {
            final Playlist playlist = this.radio.audioService.getPlaylist();

            // A service with no playlist, or an empty one, is given the screen's playlist with
            // repeat off. A service holding the same tracks keeps its own instance, which the
            // screen and the adapter take over. A different non-empty playlist is left in the
            // service untouched.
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

            // When needsPlaylistSync is set, the list and controls are redrawn after the playlist
            // exchange.
            if (this.radio.needsPlaylistSync) {
                this.radio.refreshList(this.radio.getListView());
                this.radio.refreshPlaybackUi();
            }
        }
    }

    public final void onServiceDisconnected(final ComponentName name) {
        // Only the bound flag is cleared here; the audioService field keeps its reference.
        this.radio.serviceBound = false;
    }
}
