/*
 * Reacts to playlist manager broadcasts for Radio86646 by installing the playlist that
 * Radio86646_PlaylistManager holds. A load and an expansion both reset repeat to OFF, apply the
 * activity's playlist mode, call syncServicePlaylist and redraw the list. When the service had no
 * list or was playing the old one, both also hand the new list to the service. Only the load path
 * also saves and refreshes the playback UI. A NOT_LOADED result calls expandPlaylist; the spinner
 * is hidden on PLAYLIST_EXPANDED and on an ERROR_EXPANDING error.
 */
package com.mivorio.dev331365.app440174;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles results from the playlist manager. The resulting playlist is read from the static
 * getCurrentPlaylist, not from the intent.
 */
public class Radio86646PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio86646 activity;
	
	public Radio86646PlaylistManagerReceiver(Radio86646 activity)
	{
		this.activity = activity;
	}
	
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A null action matches no branch, since each test calls equals on the constant.
        String action = intent.getAction();
        
        if ("com.mivorio.dev331365.app440174.Radio86646.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
        	// A new playlist was loaded; carry the repeat and shuffle modes and the current track over to it.
        	
            boolean needSync = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().hasSameTracks(activity.playlist));
            
            // The loaded list always starts with repeat OFF and with the shuffle mode from
            // getPlaylistMode.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode shuffleMode = activity.getPlaylistMode();
            // This is null when the manager has nothing to hand over; the load broadcast then
            // changes nothing at all.
            Playlist newPlaylist = Radio86646_PlaylistManager.getCurrentPlaylist();
            
            if (newPlaylist != null)
        	{
                // needSync was computed above against the old activity.playlist, so it must stay
                // before this assignment. After it, the test would compare the service list with
                // the new one instead.
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                // Syncing first sets the current index and state on the new list, so refreshList
                // and refreshPlaybackUi see them.
                activity.syncServicePlaylist(activity.playlist);
            
                activity.refreshList(activity.getListView());
                // A freshly loaded list is saved straight back to the JSON file.
                activity.savePlaylist();
                
                // needSync is true only with a non-null audioService, so these calls always have a
                // service. Example: the service holds list A and the activity showed A, so a
                // loaded B replaces A in the service and applyPlaylist runs. Had the service held
                // an unrelated list C, it would keep C.
                if (needSync)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }
                activity.refreshPlaybackUi();
                if (activity.audioService != null)
                {
                    // isPlayingPlaylist is asked after the hand-over, so it reflects the list just
                    // installed.
                    if (activity.isPlayingPlaylist())
                    {
                        PlaybackState playbackState = activity.audioService.getPlaybackState();
                        // A paused service stops the ticker, which refreshPlaybackUi does not do.
                        if (playbackState == PlaybackState.Paused)
                        {
        	                if (activity.progressTicker != null)
        	                	activity.progressTicker.stop();
                        }
                    }
                }
        	}
        }
        else if ("com.mivorio.dev331365.app440174.Radio86646.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        	activity.expandPlaylist();
        else if ("com.mivorio.dev331365.app440174.Radio86646.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
        	// A new playlist was expanded; carry the repeat and shuffle modes and the current track over to it.
            
            boolean needSync = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().hasSameTracks(activity.playlist));
            // The expanded branch repeats the loaded branch's steps except savePlaylist, the
            // playback UI refresh and the ticker handling.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode shuffleMode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio86646_PlaylistManager.getCurrentPlaylist();
            
            if (newPlaylist != null)
        	{
                // As in the loaded branch, this must come after needSync is computed.
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
            
                activity.refreshList(activity.getListView());
                
                if (needSync)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }
        	}
            // The spinner is hidden even when no playlist came back.
            activity.hideProgressIndicator();
        }
        else if ("com.mivorio.dev331365.app440174.Radio86646.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        	// We don't do anything.
        }
        else if ("com.mivorio.dev331365.app440174.Radio86646.PlaylistManager.broadcast.ERROR".equals(action))
        {
        	// A missing STATUS extra makes the error broadcast a no-op.
        	String statusName = intent.getStringExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.STATUS");
        	if (statusName != null)
        	{
        		// valueOf throws on a STATUS value that is not a PlaylistResult. Only ERROR_EXPANDING
        		// hides the spinner.
        		PlaylistResult status = PlaylistResult.valueOf(statusName);
        		switch (status)
        		{
        		case ERROR_EXPANDING:
        			activity.hideProgressIndicator();
        			break;
        		default:
        			break;
        		}
        	}
        }
    }
}
