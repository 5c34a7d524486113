/*
 * Connects the activity to the playback service. On connect it stores the service, marks it bound,
 * refreshes the now-playing display and reconciles the activity's playlist with the service's. On
 * disconnect only the bound flag is cleared, and audioService keeps its last reference.
 */
package com.mivorio.dev331365.app440174;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
	final Radio86645 radio;

	PlaybackServiceConnection(Radio86645 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceBound = true;
		radio.refreshNowPlaying();
		// The progress ticker starts only when a playlist is playing and the service reports
		// Paused.
		if (radio.audioService != null && radio.isPlayingPlaylist()
				&& radio.audioService.getPlaybackState() == PlaybackState.Paused) {
			radio.progressTicker.start();
		}

		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A service with no playlist or an empty one takes the activity's playlist, applies it
			// and turns repeat off.
			if (servicePlaylist == null || servicePlaylist.getSize() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.applyPlaylist();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
			} else if (radio.playlist.hasSameTracks(servicePlaylist)) {
				radio.playlist = servicePlaylist;
				radio.audioService.applyPlaylist();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
				PlaylistAdapter adapter = (PlaylistAdapter) radio
						.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			if (radio.playlistNeedsRebind) {
				radio.refreshList(radio.getListView());
				radio.refreshNowPlaying();
			}

		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceBound = false;
	}
}
