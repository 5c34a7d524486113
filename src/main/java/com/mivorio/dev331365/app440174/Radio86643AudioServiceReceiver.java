/*
 * Mirrors audio service broadcasts into the Radio86643 screen. The intent's action picks a branch.
 * State changes drive the title, play/pause buttons, time blink, seek bar and a list redraw.
 * Position updates set the seek bar and elapsed text, and now-playing text and error messages go
 * to the track title. Every read and write goes through fields and methods of the shared activity,
 * and nothing happens unless isPlayingThisPlaylist() is true when the broadcast arrives.
 */
package com.mivorio.dev331365.app440174;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Registered from onStart to onStop. Every event is ignored unless the service is playing the same
 * tracks as the activity's playlist.
 */
public class Radio86643AudioServiceReceiver extends BroadcastReceiver {
	final Radio86643 activity;

	public Radio86643AudioServiceReceiver(Radio86643 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		boolean isPlayingThisPlaylist = activity.isPlayingThisPlaylist();
		if (isPlayingThisPlaylist) {
			// Actions are compared as exact strings, and any other action falls through every
			// branch.
			if ("com.mivorio.dev331365.app440174.broadcast.STATE_CHANGED".equals(action)) {
				String newState = intent.getStringExtra(
						"com.mivorio.dev331365.app440174.extra.STATE");
				// valueOf throws on a missing or unknown state name.
				switch (PlaybackState.valueOf(newState)) {
				// Preparing takes the title straight from the service, since this broadcast
				// carries no text.
				case Preparing:
					if (activity.audioService != null) {
					    activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					// Preparing counts as playing for the buttons, so they show the playing state
					// before audio starts.
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					// The seek bar and elapsed text restart at zero for the new track, and the
					// text is reset even when there is no seek bar.
					activity.setElapsedText("0:00");
					break;
				case Playing:
					activity.updateNowPlaying();
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					// Only Paused starts the time blink, and every other handled state stops it.
					activity.startTimeBlink();
					break;
				case Stopped:
					activity.resetProgress();
					activity.updatePlayPauseButtons(false);
					activity.stopTimeBlink();
					// A stopped player clears the title unless it already shows the no_track
					// placeholder.
					if (activity.statusText != null) {
						if (!activity.statusText.equals(activity
								.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
					}
					break;
				default:
					break;
				}
				// Redraw rows so each one's state follows the new playback state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev331365.app440174.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek bar may not exist, but the elapsed text is always updated.
				if (activity.seekBar != null) {
					// A missing SEEK_POSITION extra reads as 0.
					int position = intent
							.getIntExtra(
									"com.mivorio.dev331365.app440174.extra.SEEK_POSITION",
									0);
					activity.seekBar.setProgress(position);
					activity.setElapsedText(TimeFormat
							.format(position));
				} else {
					int position = intent
							.getIntExtra(
									"com.mivorio.dev331365.app440174.extra.SEEK_POSITION",
									0);
					activity.setElapsedText(TimeFormat
							.format(position));
				}
			} else if ("com.mivorio.dev331365.app440174.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String text = intent
						.getStringExtra("com.mivorio.dev331365.app440174.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the placeholder. While stopped, real text is blanked unless
				// the title already shows the placeholder.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService.getPlaybackState() == PlaybackState.Stopped) {
					// E.g. while Stopped with statusText "Old", incoming "New" becomes "", but
					// with statusText equal to no_track, "New" is kept.
					if (activity.statusText != null) {
						if (!activity.statusText.equals(activity
								.getString(R.string.no_track))) {
							text = "";
						}
					}
				}
				activity.setTrackTitle(text);
			} else if ("com.mivorio.dev331365.app440174.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no handling here.
			} else if ("com.mivorio.dev331365.app440174.broadcast.ERROR".equals(action)) {
				// A null message leaves the current title as it is.
				String errorText = intent
						.getStringExtra("com.mivorio.dev331365.app440174.extra.ERROR_MESSAGE");
				if (errorText != null) {
				    activity.setTrackTitle(errorText);
				}
			}
		}
	}
}
