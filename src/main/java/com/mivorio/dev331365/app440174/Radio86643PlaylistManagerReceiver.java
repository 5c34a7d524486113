/*
 * Reacts to the Radio86643 playlist manager's results. A loaded or expanded playlist is taken from
 * Radio86643_PlaylistManager.getCurrentPlaylist() rather than from the intent. It becomes the
 * activity's playlist with repeat forced OFF and the activity's playlist mode, is synced to the
 * service and is shown in the list. A missing saved playlist triggers expandPlaylist(), whose
 * success comes back here as PLAYLIST_EXPANDED. Both PLAYLIST_EXPANDED and ERROR_EXPANDING end the
 * refresh spinner.
 */
package com.mivorio.dev331365.app440174;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives playlist manager results. A loaded or expanded playlist replaces the activity's and is
 * synced with the service.
 */
public class Radio86643PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio86643 activity;

	public Radio86643PlaylistManagerReceiver(Radio86643 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev331365.app440174.Radio86643.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed against the old playlist, before it is replaced. A service with no playlist
			// counts as a match.
			boolean playlistsMatch = false;
			if (activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().hasSameTracks(activity.playlist))) {
				playlistsMatch = true;
			}
			// Repeat is always reset to OFF on load, whatever the old playlist held.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio86643_PlaylistManager.getCurrentPlaylist();
			// A null playlist from the manager leaves everything as it was, with no sync, save or
			// list update.
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncPlaylistWithService(activity.playlist);
				// The list adapter is rebuilt after the sync, so the rows reflect the new playlist
				// object.
				activity.updateListAdapter(activity.getListView());
				// The loaded playlist is written back, with the repeat and shuffle modes just
				// applied.
				activity.savePlaylist();
				if (playlistsMatch) {
				    // On a match the new playlist is handed over even if the sync above returned
				    // early. The match check already ensures the service is bound.
				    activity.audioService.setPlaylist(activity.playlist);
				    activity.audioService.applyPlaylist();
				}
				activity.updateNowPlaying();
				if (activity.audioService != null) {
					// If the service was left paused on this playlist, the time blink resumes
					// after the reload.
					if (activity.isPlayingThisPlaylist()) {
						if (activity.audioService.getPlaybackState() == PlaybackState.Paused) {
							activity.startTimeBlink();
						}
					}
				}
			}
		} else if ("com.mivorio.dev331365.app440174.Radio86643.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// No usable saved file, so the playlist is built again from the resource arrays.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev331365.app440174.Radio86643.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// Same match test as for a loaded playlist, again taken before the swap.
			boolean playlistsMatch = false;
			if (activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().hasSameTracks(activity.playlist))) {
				playlistsMatch = true;
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist newPlaylist = Radio86643_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncPlaylistWithService(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				// Unlike the loaded case, no save follows here and no now-playing or blink update
				// is made.
				if (playlistsMatch) {
				    activity.audioService.setPlaylist(activity.playlist);
				    activity.audioService.applyPlaylist();
				}
			}
			// The spinner is hidden even if the manager returned no playlist.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev331365.app440174.Radio86643.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// Nothing to do once the playlist is saved.
		} else if ("com.mivorio.dev331365.app440174.Radio86643.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent
					.getStringExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.STATUS");
			// A missing status is ignored, and other PlaylistResult values fall through to default
			// and change nothing.
			if (status != null) {
				// valueOf throws on an unknown status name.
				PlaylistResult expandStatus = PlaylistResult
						.valueOf(status);
				switch (expandStatus) {
				case ERROR_EXPANDING:
					// Only an expansion failure hides the refresh spinner.
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
