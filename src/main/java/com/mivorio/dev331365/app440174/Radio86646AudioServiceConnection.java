package com.mivorio.dev331365.app440174;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio86646AudioServiceConnection implements ServiceConnection {
    final Radio86646 radio;

    Radio86646AudioServiceConnection(final Radio86646 radio) {
        this.radio = radio;
    }

    /**
     * Stores the bound service, then reconciles this activity's playlist with the one the service
     * holds.
     */
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        this.radio.audioService = (AudioService)((ServiceBinder)service).getService();
        this.radio.serviceBound = true;
        Radio86646.access$3700();
        this.radio.refreshPlaybackUi();

        if (this.radio.audioService != null &&
            this.radio.isPlayingPlaylist() &&
            this.radio.audioService.getState() == PlaybackState.Paused) {

            Radio86646.access$6300(this.radio);
        }

        if (this.radio.playlist != null && this.radio.audioService != null) {
            final Playlist playlist = this.radio.audioService.getPlaylist();

            // A service with no playlist, or an empty one, adopts this activity's playlist.
            if (playlist == null || playlist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
                this.radio.audioService.setRepeatMode(Radio86646.access$4400());
            } else if (this.radio.playlist.matches(playlist)) {
                this.radio.playlist = playlist;
                this.radio.audioService.refresh();
                this.radio.audioService.setRepeatMode(Radio86646.access$4400());
                Radio86646.access$4400();

                final PlaylistAdapter p = (PlaylistAdapter)this.radio.getListAdapter();

                if (p != null) {
                    p.setPlaylist(playlist);
                }
            }

            Radio86646.access$4400();

            // needsPlaylistSync is acted on only when a local playlist and the service both exist.
            if (this.radio.needsPlaylistSync) {
                Radio86646.access$6900(this.radio);
                Radio86646.access$7000(this.radio);
            }
        }
    }

    /**
     * Only the flag is cleared; audioService keeps its last reference.
     */
    public final void onServiceDisconnected(final ComponentName name) {
        this.radio.serviceBound = false;
    }
}
