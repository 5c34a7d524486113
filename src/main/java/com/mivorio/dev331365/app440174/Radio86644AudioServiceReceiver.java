/*
 * Mirrors audio service broadcasts into the Radio86644 screen, but only while isPlayingPlaylist()
 * holds. A STATE_CHANGED extra selects a PlaybackState that updates the play buttons, seek bar,
 * current time, title and playbackTimer, and the list is redrawn afterwards. POSITION_CHANGED sets
 * the seek bar and time text, while NOW_PLAYING_TEXT_CHANGED and ERROR set the track title. The
 * receiver holds no state of its own: everything it touches is a field or method of the activity
 * passed to its constructor.
 */
package com.mivorio.dev331365.app440174;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Handles broadcasts from the audio playback service
 */
public class Radio86644AudioServiceReceiver extends BroadcastReceiver {

	final Radio86644 activity;

	/**
	 * Creates a broadcast receiver associated with the specified activity
	 * @param activity The radio list activity to be updated when we receive broadcasts 
	 */
	public Radio86644AudioServiceReceiver(Radio86644 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
	    // Checked per broadcast, so a service playing another playlist causes no change here, not
	    // even for errors.
	    if (activity.isPlayingPlaylist()) {
		    // Actions are compared as exact strings, and unknown actions fall through every
		    // branch.
		    if ("com.mivorio.dev331365.app440174.broadcast.STATE_CHANGED".equals(action)) {
		    	final String state = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.STATE");
	    		// The STATE extra must name a PlaybackState constant; null or an unknown name
	    		// throws.
	    		switch (PlaybackState.valueOf(state)) {
	    		case Playing:
	    			// Playing broadcast
	    			activity.updateNowPlaying();
	    			// Playing and Preparing show the playing buttons, while Paused and Stopped
	    			// show the paused ones.
	    			activity.updatePlayButtons(true);
	    			// Paused starts the timer. Every other handled state stops it and makes the
	    			// time visible again in case it was left hidden.
	    			if (activity.playbackTimer != null && activity.currentTimeView != null) {
	    				activity.playbackTimer.stop();
	    				activity.currentTimeView.setVisibility(View.VISIBLE);
	    			}
	    			break;
	    		case Paused:
	    			// Paused broadcast
	    			activity.updatePlayButtons(false);
	    			if (activity.playbackTimer != null) {
	    				activity.playbackTimer.start();
	    			}
	    			break;
	    		case Stopped:
	    			// Stopped broadcast
	    			if (activity.seekBar == null) {
	    				// A missing seek bar is looked up again from the layout only in the
	    				// Stopped case, and other branches skip it when it is null.
	    				activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
	    			}
	    			if (activity.seekBar != null) {
	    				activity.seekBar.setProgress(0);
	    			}
	    			// The time text resets even when no seek bar is found.
	    			activity.setCurrentTime("0:00");
	    			activity.updatePlayButtons(false);
	    			if (activity.playbackTimer != null && activity.currentTimeView != null) {
	    				activity.playbackTimer.stop();
	    				activity.currentTimeView.setVisibility(View.VISIBLE);
	    			}
	    			// Clears the title once stopped, unless it already shows the no_track text.
	    			if (activity.statusText != null && !activity.statusText.equals(
	    					activity.getString(R.string.no_track))) {
	    				activity.setTrackTitle("");
	    			}
	    			break;
	    		case Preparing:
	    			// Preparing broadcast
	    			if (activity.audioService != null) {
		    			// Preparing takes the title from the service because the broadcast carries
		    			// no text.
		    			activity.setTrackTitle(activity.audioService.getNowPlayingText());
	    			}
    				activity.updatePlayButtons(true);
	    			if (activity.playbackTimer != null && activity.currentTimeView != null) {
	    				activity.playbackTimer.stop();
	    				activity.currentTimeView.setVisibility(View.VISIBLE);
	    			}
	    			if (activity.seekBar != null) {
	    				activity.seekBar.setProgress(0);
	    			}
	    			// Preparing ends with the same zeroed seek bar and time as Stopped, but keeps
	    			// the title it just set.
	    			activity.setCurrentTime("0:00");
	    			break;
	    		default:
	    			// Any other PlaybackState changes nothing before the list redraw.
	    			break;
	    		}
	    		// The list is redrawn after every state change so the rows reflect the new state.
	    		BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
	    		if (listAdapter != null) {
	    			listAdapter.notifyDataSetChanged();
	    		}
		    } else if ("com.mivorio.dev331365.app440174.broadcast.POSITION_CHANGED".equals(action)) {
		    	// Without a seek bar, only the time text is updated.
		    	if (activity.seekBar != null) {
		    		// A missing extra reads as 0, so the bar and text fall back to the start.
		    		final int seekPosition = intent.getIntExtra("com.mivorio.dev331365.app440174.extra.SEEK_POSITION", 0);
		    		activity.seekBar.setProgress(seekPosition);
		    		activity.setCurrentTime(TimeFormat.format(seekPosition));
		    	} else {
		    		final int seekPosition = intent.getIntExtra("com.mivorio.dev331365.app440174.extra.SEEK_POSITION", 0);
		    		activity.setCurrentTime(TimeFormat.format(seekPosition));
		    	}
		    } else if ("com.mivorio.dev331365.app440174.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		    	String nowPlayingText = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.NOW_PLAYING_TEXT");
		    	// Empty text shows no_track. While stopped, real text is blanked unless no_track
		    	// is already shown.
		    	if (nowPlayingText == null || nowPlayingText.length() == 0) {
		    		// E.g. null or "" becomes no_track even while stopped, so only non-empty text
		    		// can be blanked.
		    		nowPlayingText = activity.getString(R.string.no_track);
		    	} else {
		    		if (activity.audioService != null) {
		    			final PlaybackState playerState = activity.audioService.getPlaybackState();
		    			if (playerState == PlaybackState.Stopped) {
		    				if (activity.statusText != null && !activity.statusText.equals(
		    						activity.getString(R.string.no_track))) {
		    					// E.g. Stopped with statusText "Old" and incoming "New" sets "",
		    					// but with statusText equal to no_track, "New" is shown.
		    					nowPlayingText = "";
		    				}
		    			}
		    		}
		    	}
	    		activity.setTrackTitle(nowPlayingText);
		    } else if ("com.mivorio.dev331365.app440174.broadcast.TRACK_CHANGED".equals(action)) {
		    	// Track changes need no handling here
		    } else if ("com.mivorio.dev331365.app440174.broadcast.ERROR".equals(action)) {
		    	// An error was detected in the player
		    	final String errorMessageText = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.ERROR_MESSAGE");
		    	if (errorMessageText != null) {
		    		// A broadcast without a message leaves the title unchanged.
		    		activity.setTrackTitle(errorMessageText);
		    	}
		    }
	    }
    }
}
