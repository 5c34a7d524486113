/*
 * Turns audio service broadcasts into updates of the Radio86646 screen: play buttons, seek bar,
 * elapsed time, progress ticker, title and list rows. onReceive checks isPlayingPlaylist first and
 * then dispatches on the action string. STATE_CHANGED switches on the PlaybackState named in an
 * extra, and POSITION_CHANGED moves the seek bar and time. NOW_PLAYING_TEXT_CHANGED and ERROR
 * rewrite the title. The receiver reads and writes the activity's package fields directly
 * (seekBar, progressTicker, timeCurrentView, statusText, audioService), so each one is
 * null-checked before use.
 */
package com.mivorio.dev331365.app440174;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Handles broadcasts from the audio service. All of them are dropped unless the service is playing
 * the same track list that the activity shows.
 */
public class Radio86646AudioServiceReceiver extends BroadcastReceiver
{
	final Radio86646 activity;
	
	public Radio86646AudioServiceReceiver(Radio86646 activity)
	{
		this.activity = activity;
	}
	
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The action may be null, which matches none of the constants below because each
        // comparison calls equals on the literal.
        String action = intent.getAction();
        // This check wraps every branch, so an ERROR from another playlist's playback also leaves
        // the title untouched.
        if (activity.isPlayingPlaylist())
        {
            if ("com.mivorio.dev331365.app440174.broadcast.STATE_CHANGED".equals(action))
            {
                String stateString = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.STATE");
                // valueOf throws when the STATE extra is missing or does not name a PlaybackState.
                PlaybackState playbackState = PlaybackState.valueOf(stateString);
                switch (playbackState)
                {
                case Preparing:
                	// Preparing resets the seek bar and the elapsed time to 0, shows the pause
                	// button and starts the ticker.
                	if (activity.audioService != null)
	                    activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    activity.updatePlayButtons(true);
                    // The ticker is started only when the time view also exists, and the view is
                    // made visible in the same step.
                    if (activity.progressTicker != null && activity.timeCurrentView != null)
                    {
                    	activity.progressTicker.start();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setCurrentTime("0:00");                    
                    break;

                // Unlike Preparing, Playing does not set the seek bar, elapsed time or title
                // directly. It calls refreshPlaybackUi and then shows the pause button.
                case Playing:
                {
                	activity.refreshPlaybackUi();
                    activity.updatePlayButtons(true);
                    if (activity.progressTicker != null && activity.timeCurrentView != null)
                    {
                    	activity.progressTicker.start();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                	break;
                }
                
                // Paused leaves the seek bar and time text as they are. It shows the play button
                // and stops the ticker if one exists.
                case Paused:
                    activity.updatePlayButtons(false);
                    if (activity.progressTicker != null)
                    	activity.progressTicker.stop();
                    break;

                case Stopped:
                    // The seek bar is looked up lazily. The title is cleared unless it already
                    // shows the R.string.no_track text.
                    if (activity.seekBar == null)
                        activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                    if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setCurrentTime("0:00");
                    activity.updatePlayButtons(false);
                    // Here the ticker is stopped rather than started, yet the time view is still
                    // made visible so the reset 0:00 stays on screen.
                    if (activity.progressTicker != null && activity.timeCurrentView != null)
                    {
                    	activity.progressTicker.stop();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    	activity.setTrackTitle("");
                    break;
                    
                // Any other PlaybackState constant changes no controls but still reaches the
                // adapter refresh below.
                default:
                    break;
                }            	
                
                // The list is repainted after every state change so the rows reflect the new
                // state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev331365.app440174.broadcast.POSITION_CHANGED".equals(action))
            {
                // A missing SEEK_POSITION extra reads as 0. The same int feeds both the seek bar
                // progress and TimeFormat.format, so bar and label show the same position.
                if (activity.seekBar != null)
                {
                	// Set BOTH the seek bar position, and the current time display, to the new value 
                	int progress = intent.getIntExtra("com.mivorio.dev331365.app440174.extra.SEEK_POSITION", 0);
                	activity.seekBar.setProgress(progress);
                    activity.setCurrentTime(TimeFormat.format(progress));
                }
                else
                {
                	// Set ONLY the current time display to the new value
                	int position = intent.getIntExtra("com.mivorio.dev331365.app440174.extra.SEEK_POSITION", 0);
                    activity.setCurrentTime(TimeFormat.format(position));
                }	            	
            }
            else if ("com.mivorio.dev331365.app440174.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                // This is null when the extra is missing, and the check below treats that like an
                // empty string.
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.NOW_PLAYING_TEXT");
                // An empty now-playing text is replaced by the R.string.no_track text.
                if (nowPlayingText == null || nowPlayingText.length() == 0)
                    nowPlayingText = activity.getString(R.string.no_track);
                // When stopped, clear the title unless it already shows "no track"
                else 
                if (activity.audioService != null && activity.audioService.getPlaybackState() == PlaybackState.Stopped)
                {
                	if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        nowPlayingText = "";
                }
                // Example: with the service Stopped and the title showing other text, an incoming
                // "Song" becomes "" here. With the service Playing, "Song" is shown as is.
                activity.setTrackTitle(nowPlayingText);
            }
            else if ("com.mivorio.dev331365.app440174.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.mivorio.dev331365.app440174.broadcast.ERROR".equals(action))
            {
                // Only the message text is read. An ERROR broadcast does not change the buttons,
                // seek bar or ticker.
                String errorMessage = intent.getStringExtra("com.mivorio.dev331365.app440174.extra.ERROR_MESSAGE");
                // A non-null error message replaces the track title.
                if (errorMessage != null)
                	activity.setTrackTitle(errorMessage);
            }
        }
    }
}
