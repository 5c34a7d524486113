/*
 * Applies Radio86644 playlist manager results to the activity. LOADED and EXPANDED both take the
 * manager's current playlist, force repeat OFF, apply the activity's playlist mode, push it
 * through updateServicePlaylist and refresh the list. Each hands the playlist to the service when
 * the old playlists matched. LOADED also saves the playlist and restores the now-playing view and
 * the paused timer. NOT_LOADED starts expandPlaylist(), whose result returns here as EXPANDED.
 */
package com.mivorio.dev331365.app440174;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles broadcasts from the playlist manager about loading, expanding and saving the playlist
 */
public class Radio86644PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio86644 activity;

	/**
	 * Creates a broadcast receiver associated with the specified activity
	 * @param activity The radio list activity to be updated when we receive broadcasts 
	 */
	public Radio86644PlaylistManagerReceiver(Radio86644 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev331365.app440174.Radio86644.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Playlist loaded successfully
			final boolean playerIsActive = activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().hasSameTracks(activity.playlist));
			// Repeat is always reset to OFF, and the shuffle mode comes from getPlaylistMode.
			final RepeatMode tempRepeatMode = RepeatMode.OFF;
			final PlaylistMode tempPlaylistMode = activity.getPlaylistMode();
			final Playlist newPlaylist = Radio86644_PlaylistManager.getCurrentPlaylist();
			// playerIsActive was computed against the old playlist, so the handover below depends
			// on what was shown before, not on newPlaylist. A null result skips every step,
			// including the save.
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(tempRepeatMode);
				activity.playlist.setPlaylistMode(tempPlaylistMode);

				// updateServicePlaylist runs before the handover below, and when playerIsActive is
				// true the service gets the playlist again through setPlaylist and applyPlaylist.
				activity.updateServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());

				// A loaded playlist is saved again. An expanded one is not, because expandPlaylist
				// asks the manager to save after expanding.
				activity.savePlaylist();
				// E.g. a service with no playlist, or one whose tracks match the old list,
				// receives the new one, while a service on a different list keeps its own.
				if (playerIsActive) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}

				activity.updateNowPlaying();
				// Restarts the paused-state timer when the service is paused on this playlist
				// after the reload.
				if (activity.audioService != null && activity.isPlayingPlaylist()) {
					if (activity.audioService.getPlaybackState() == PlaybackState.Paused) {
						if (activity.playbackTimer != null) {
							activity.playbackTimer.start();
						}
					}
				}
			}
		} else if ("com.mivorio.dev331365.app440174.Radio86644.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Playlist does not exist in cache
			activity.expandPlaylist();
		} else if ("com.mivorio.dev331365.app440174.Radio86644.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Playlist saved successfully - nothing to do
		} else if ("com.mivorio.dev331365.app440174.Radio86644.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Playlist expanded successfully

			final boolean playerIsActive = activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().hasSameTracks(activity.playlist));

			// Same repeat and mode handling as for a loaded playlist, with the match test again
			// taken before the swap.
			final RepeatMode tempRepeatMode = RepeatMode.OFF;
			final PlaylistMode tempPlaylistMode = activity.getPlaylistMode();
			final Playlist newPlaylist = Radio86644_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(tempRepeatMode);
				activity.playlist.setPlaylistMode(tempPlaylistMode);
				
				activity.updateServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());

				// No save or now-playing update follows here, unlike the loaded case.
				if (playerIsActive) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}
			}
			// The spinner is hidden even when the manager provided no playlist.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev331365.app440174.Radio86644.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Playlist error
			final String statusName = intent.getStringExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.STATUS");
			// A missing status ends handling and leaves the spinner as it is.
			if (statusName != null) {
				// STATUS must name a PlaylistResult constant. Only ERROR_EXPANDING changes anything
				// here: it clears the spinner.
				final PlaylistResult status = PlaylistResult.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}

}
