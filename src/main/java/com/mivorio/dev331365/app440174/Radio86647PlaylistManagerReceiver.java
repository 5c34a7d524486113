/*
 * Handles the playlist manager's broadcasts for Radio86647. The loaded and expanded branches both
 * force repeat OFF, apply the activity's playlist mode, call Radio86647.applyPlaylist and redraw
 * the list. Both pass the new list to the service when playingThis holds. The loaded branch then
 * saves, refreshes playback state and restarts the time blink for a paused service. NOT_LOADED
 * calls expandPlaylist, and the refresh indicator is hidden after an expansion or an
 * ERROR_EXPANDING status.
 */
package com.mivorio.dev331365.app440174;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the playlist from the manager's static slot when a load or expansion is announced, and
 * keeps the spinner in step.
 */
public class Radio86647PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio86647 radio;

    public Radio86647PlaylistManagerReceiver(Radio86647 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev331365.app440174.Radio86647.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before radio.playlist is replaced. It is true when the service has no
            // playlist yet or holds the one being replaced, so the new list takes over playback.
            boolean playingThis = (radio.audioService != null) && 
                    ((radio.audioService.getPlaylist() == null) || 
                    radio.audioService.getPlaylist().hasSameTracks(radio.playlist));
            // The new playlist gets repeat off and the activity's playlist mode, whatever it was
            // saved with.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            // A null result leaves the old playlist, the service and the display untouched.
            Playlist newPlaylist = Radio86647_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
              radio.playlist = newPlaylist;
              radio.playlist.setRepeatMode(repeatMode);
              radio.playlist.setPlaylistMode(playlistMode);
              Radio86647.applyPlaylist(radio, radio.playlist);
              radio.refreshListView(radio.getListView());
              // Only the loaded case saves here. The expansion was requested with
              // SAVE_AFTER_EXPANDING.
              radio.savePlaylist();
              // playingThis implies a non-null audioService, so these calls always have a service.
              // Example: the service holds old list L, which is replaced by M; playingThis is
              // true, so the service gets M and applyPlaylist runs. If the service held an
              // unrelated list, it keeps that list.
              if (playingThis) {
                  radio.audioService.setPlaylist(radio.playlist);
                  radio.audioService.applyPlaylist();
              }

              radio.refreshPlaybackState();

              // isPlayingPlaylist is evaluated after the hand-over above, so it reflects the new
              // list.
              if ((radio.audioService != null) &&
                  radio.isPlayingPlaylist() &&
                  radio.audioService.getPlaybackState() == PlaybackState.Paused) {
                radio.startTimeBlink();
              }
            }
          } else if ("com.mivorio.dev331365.app440174.Radio86647.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // There is no saved playlist, so expand it.
            radio.expandPlaylist();
          } else if ("com.mivorio.dev331365.app440174.Radio86647.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // The expanded branch mirrors the loaded one up to the hand-over, but it neither saves
            // nor refreshes the playback state.
            boolean playingThis = (radio.audioService != null) && 
                    ((radio.audioService.getPlaylist() == null) || 
                    radio.audioService.getPlaylist().hasSameTracks(radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist newPlaylist = Radio86647_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
              radio.playlist = newPlaylist;
              radio.playlist.setRepeatMode(repeatMode);
              radio.playlist.setPlaylistMode(playlistMode);
              Radio86647.applyPlaylist(radio, radio.playlist);
              radio.refreshListView(radio.getListView());
              if (playingThis) {
                  radio.audioService.setPlaylist(radio.playlist);
                  radio.audioService.applyPlaylist();
              }
            }
            // The indicator is hidden whether or not a playlist came back, so a null result cannot
            // leave it showing.
            radio.hideRefreshIndicator();
          } else if ("com.mivorio.dev331365.app440174.Radio86647.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved.
          } else if ("com.mivorio.dev331365.app440174.Radio86647.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing STATUS extra skips the switch. A value that is not a PlaylistResult name
            // makes valueOf throw.
            String error = intent.getStringExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.STATUS");
            if (error != null) {
                // If expanding failed, hide the progress indicator.
                PlaylistResult status = PlaylistResult.valueOf(error);
                switch (status) {
                    case ERROR_EXPANDING: {
                        radio.hideRefreshIndicator();
                        break;
                    }
                    // Other statuses leave the indicator as it is.
                    default: {
                        break;
                    }
                }
            }
          }
    }
}
