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
		Radio86645.syncDisplay();
		radio.refreshNowPlaying();
		if (radio.audioService != null && radio.isPlayingPlaylist()
				&& radio.audioService.getState() == PlaybackState.Paused) {
			radio.resumeFromPause();
		}

		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// An empty service playlist gets ours. An equivalent one replaces ours, so the screen,
			// service and adapter share one object. A different non-empty one is left alone.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setSelection(Radio86645.getSelection());
			} else if (radio.playlist.isEquivalent(servicePlaylist)) {
				radio.playlist = servicePlaylist;
				radio.audioService.refreshPlaylist();
				radio.audioService.setSelection(Radio86645.getSelection());
				Radio86645.getSelection();
				PlaylistAdapter adapter = (PlaylistAdapter) radio
						.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			Radio86645.getSelection();
			if (radio.playlistNeedsRebind) {
				radio.rebindPlaylist();
				radio.updateTrackInfo();
			}

		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceBound = false;
	}
}
