/*
 * Maps audio service broadcasts onto the Radio86647 player screen: play/pause buttons, seek bar,
 * time text, blinking time display, title and list rows. onReceive checks isPlayingPlaylist first
 * and then dispatches on the action string. STATE_CHANGED switches on a PlaybackState constant
 * name, POSITION_CHANGED moves bar and time, and NOW_PLAYING_TEXT_CHANGED and ERROR set the title.
 * Paused starts the time blink, while Playing, Preparing and Stopped stop it.
 */
package com.mivorio.dev331365.app440174;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the player controls from audio service broadcasts. Every broadcast is ignored unless the
 * service is playing this activity's playlist, so another playlist's playback never changes these
 * controls.
 */
public class Radio86647AudioServiceReceiver extends BroadcastReceiver {

    final Radio86647 radio;

    public Radio86647AudioServiceReceiver(Radio86647 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is null for an intent without one, and then no branch below matches.
        String action = intent.getAction();
        if (radio.isPlayingPlaylist()) {
            if ("com.mivorio.dev331365.app440174.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.STATE");
                // valueOf throws on a null or unknown name, so the service must send a
                // PlaybackState constant name.
                switch (PlaybackState.valueOf(stateName)) {
                    // Playing leaves the seek bar and time text alone. refreshPlaybackState is
                    // called first, then the buttons show the playing state.
                    case Playing: {
                        radio.refreshPlaybackState();
                        radio.updatePlayPauseButtons(true);
                        radio.stopTimeBlink();
                        break;
                    }
                    // Preparing starts the track from zero: the title comes from the service, the
                    // bar goes to 0 and the time text to 0:00, with blinking stopped.
                    case Preparing: {
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        radio.stopTimeBlink();
                        // Without a seek bar, only the time text is reset.
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    }
                    // Stopped hands the bar to resetSeekBar and shows the play button. Unlike
                    // Preparing, it writes no time text here.
                    case Stopped: {
                        radio.resetSeekBar();
                        radio.updatePlayPauseButtons(false);
                        radio.stopTimeBlink();

                        // Clear the title unless it shows the "No track" text.
                        if ((radio.statusText != null) && 
                                !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    }
                    // The seek bar and time text keep their paused values.
                    case Paused: {
                        radio.updatePlayPauseButtons(false);
                        radio.startTimeBlink();
                        break;
                    }
                    // Any other constant changes no control, but the list is still refreshed.
                    default: {
                        break;
                    }
                }

                // Tell the list view to update the selection.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev331365.app440174.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar only the time text moves. A missing position extra reads as
                // 0.
                if (radio.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev331365.app440174.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPosition);
                    // Bar and text take the same int, so they agree after this broadcast.
                    radio.setTimeText(TimeFormat.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev331365.app440174.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormat.format(seekPosition));
                }
            } else if ("com.mivorio.dev331365.app440174.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // This is null when the extra is missing, and the empty check below handles that.
                String title = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.NOW_PLAYING_TEXT");
                // An empty title shows the no_track text. A non-empty title is still blanked while
                // the service is stopped, unless no_track is showing, matching the Stopped case
                // above.
                if (title == null || title.length() == 0) {
                    title = radio.getString(R.string.no_track);
                } else {
                    if ((radio.audioService != null) && 
                            (radio.audioService.getPlaybackState() == PlaybackState.Stopped) &&
                            (radio.statusText != null) && 
                            !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        // The audio service is stopped and the status text is
                        // not the "No track" text, so clear the title.
                        title = "";
                    }
                }
                // Example: with the service stopped and the title showing an old name, an incoming
                // "News" gives "". An incoming "" gives the no_track text whatever the state.
                radio.setTrackTitle(title);
            } else if ("com.mivorio.dev331365.app440174.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do when the track changes.
            } else if ("com.mivorio.dev331365.app440174.broadcast.ERROR".equals(action)) {
                // The ERROR broadcast rewrites only the title; buttons, seek bar and blink are
                // left as they are.
                String error = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.ERROR_MESSAGE");
                if (error != null) {
                    radio.setTrackTitle(error);
                }
            }
        }
    }
}
