/*
 * Shows a radio playlist as a scrolling list with play, pause, stop, previous and next controls,
 * and drives an AudioService through intents and a bound connection. The playlist is either built
 * at once from resource arrays or, when those arrays mark it as expandable, loaded, expanded and
 * saved by a playlist manager service that answers with broadcasts. Package-visible fields such as
 * playlist, audioService, audioCacheService, serviceBound and the trackInfo strings are shared
 * with the connection, receiver and callback objects that are constructed with this activity.
 * onStart binds the service and registers the receivers, and onStop saves, unbinds and unregisters
 * them, so the two must stay paired. The list's scroll position goes to activity preferences in
 * onPause and comes back in refreshList. A track-info request moves through pendingTrackItem, a
 * progress dialog and a background task whose callback fills the trackInfo fields.
 */
package com.mivorio.dev331365.app440174;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio86646 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Dialog ids handled by onCreateDialog and onPrepareDialog; the two track-info ids are
     * package-visible rather than private.
     */
    private static final int DIALOG_COMMON = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Context menu group ids. onContextItemSelected switches on the group id, while each item's
     * own id carries the list row it was opened on.
     */
    private static final int CONTEXT_MENU_RINGTONE = 1;
    private static final int CONTEXT_MENU_NOTIFICATION = 2;
    private static final int CONTEXT_MENU_ALARM = 3;
    private static final int CONTEXT_MENU_SHARE = 4;
    private static final int CONTEXT_MENU_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_DOWNLOAD_PODCAST = 11;
    private static final int CONTEXT_MENU_DOWNLOAD_ONLY = 12;
    private static final int CONTEXT_MENU_STOP_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_ON_CLICK_NEXT = 14;
    private static final int CONTEXT_MENU_ON_CLICK_PREV = 15;
    private static final int CONTEXT_MENU_ON_CLICK_PAUSE = 16;
    private static final int CONTEXT_MENU_ON_CLICK_STOP = 17;
    private static final int CONTEXT_MENU_RESET_DOWNLOAD = 18;
    private static final int CONTEXT_MENU_DELETE_DOWNLOADED = 19;

    private static boolean debugEnabled = true;
    /**
     * Static, so every instance shares it; onCreate asks it for the "list" setting when it sets up
     * the action bar.
     */
    private static ActionBarTheme themeHelper = new ActionBarTheme();
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private View trackInfoView;
    private MenuItem refreshMenuItem;
    
    /**
     * Set when a progress indicator is asked for before the refresh menu item exists;
     * onCreateOptionsMenu applies it, and it survives rotation through the saved bundle.
     */
    private boolean showProgressOnReady;
    /**
     * Created on the thread that builds the activity; onPrepareDialog uses it to post track-info
     * fallbacks so they run after that method returns.
     */
    private final Handler handler = new Handler();
    private Radio86646AudioServiceReceiver audioServiceReceiver;
    private Radio86646SetRingtoneReceiver setRingtoneReceiver;
    private Radio86646PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * shareAllowed controls the per-row Share item in the context menu; shareEnabled controls the
     * action bar share provider, and because it starts false that item is removed from the menu.
     */
    private boolean shareAllowed = true;
    private boolean shareEnabled = false;
    /**
     * True when the resource arrays describe an expandable playlist; the playlist then comes from
     * the manager service, is saved in onStop and is reloaded or re-expanded in onRestart.
     */
    private boolean playlistExpandable;
    private TextView trackTitleView;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is saved and restored with
     * the instance state.
     */
    private boolean needRefreshAction;
    /**
     * Set just before bindService so onStart does not start a second bind while one is pending;
     * onStop clears it together with serviceBound.
     */
    private boolean serviceBinding = false;
    private ServiceConnection audioConnection = new Radio86646AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio86646CacheServiceConnection(this);
    /**
     * Added to list adapter positions to turn them into playlist indices in onListItemClick,
     * onCreateContextMenu and onContextItemSelected.
     */
    private int listOffset;
    TextView timeCurrentView;
    SeekBar seekBar;
    /**
     * A single Toast reused by showToast so a new message replaces the one on screen.
     */
    private Toast statusToast = null;
    /**
     * These three flags start false; a ringtone, notification or alarm option is added to the menu
     * and acted on only when its own flag is true.
     */
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean ringtoneAllowed = false;
    /**
     * List scroll state taken from the bundle in onRestoreInstanceState and applied, then cleared,
     * in onResume.
     */
    private Parcelable listState;
    Playlist playlist;
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it only while it is still -1.
     */
    int themeId = -1;
    /**
     * Set true in onRetainNonConfigurationInstance and reset in every onPause.
     */
    private boolean configChanging;
    private int displayRotation = -1;
    /**
     * Last title passed to setTrackTitle; it is saved in the bundle so the title can be shown
     * again before the service reports in.
     */
    String statusText;
    /**
     * Reloaded from podcast preferences on every onStart.
     */
    private SourceType sourceType = SourceType.STREAM;
    boolean showingTrackInfo;
    private Radio86646PlaylistLoadTask playlistLoadTask;
    /**
     * Vertical scroll of the track-info dialog, saved across rotation and reapplied by
     * onPrepareDialog.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; it is non-null from the context menu choice until the
     * fetch finishes or fails, and it is saved in the bundle so the fetch can resume.
     */
    AudioItem pendingTrackItem;
    TrackInfoTask trackInfoTask;
    boolean cacheServiceBound;
    AudioService audioService;
    AudioCacheService audioCacheService;
    android.os.AsyncTask backgroundTask;
    boolean needsPlaylistSync;
    boolean serviceBound = false;
    boolean timeHidden = false;
    
    /**
     * Builds the "listening to" share text for one item. Example: title "Song", artist "A", no
     * album, year "1999" gives "Song (A, 1999)", and an item with a visible URI "u" gives "Song
     * (A, 1999) u". Without a title the URI stands alone, and a null item or one with neither
     * title nor URI formats an empty string.
     */
    private String describeItem(AudioItem item)
    {
        String describe = "";
        
        // Single-pass loop: each break jumps straight to the formatting at the end, so a null item
        // skips every field lookup.
        while (true)
        {
        	if (item == null)
        		break;
        	
        	describe = item.getTitle();
        	if (describe != null && describe.length() > 0)
        	{
        		// Use the item title and info, if present
        		String artist = item.getArtist();
        		String album = item.getAlbum();
        		String year = item.getYear();
        		
        		boolean hasArtist = (artist != null && artist.length() > 0);
        		boolean hasAlbum = (album != null && album.length() > 0);
        		boolean hasYear = (year != null && year.length() > 0);
        		
        		// Parentheses are added only when at least one of artist, album or year is
        		// non-empty, so a bare title stays bare.
        		if (hasArtist || hasAlbum || hasYear)
        		{
        			describe += " (";
        			// Fields are joined with ", " in the order artist, album, year, skipping empty
        			// ones; an album with no artist opens the list without a leading comma.
        			if (hasArtist)
        			{
        				describe += artist;
        				if (hasAlbum)
        					describe += ", " + album;
        				if (hasYear)
        					describe += ", " + year;
        			}
        			else 
        			if (hasAlbum)
        			{
        				describe += album;
        				if (hasYear)
        					describe += ", " + year;
        			}
        			else
        			if (hasYear)
        			{
        				describe += year;
        			}
        			describe += ")";
        		}

        		// Also append the item's URI, if the item asks for it
        		if (item.isUriVisible())
        		{
                    // Adds a space only when something precedes the URI, so a title-less result
                    // never starts with a space.
                    if (describe.length() > 0)
                        describe += " ";
                    describe += item.getUri();
        		}
        	}
        	else
        	{
            	// Use the URI, if present
            	describe = item.getUri();
            	// A null URI becomes "" so that the formatting below never receives null.
            	if (describe == null || describe.length() <= 0)
            	{
                    describe = "";
            	}
        	}
        	
            break;
        }
        
        return getString(R.string.listening_to, describe);
    }

    /**
     * Asks SetRingtoneService to install a playlist item as a ringtone, notification or alarm
     * sound. It requires mounted external storage, a playlist, a valid index, a non-live item and,
     * for ringtones only, a telephony radio; each failed check shows its own toast and stops.
     * onStart registers a receiver for that service's RINGTONE_SET and ERROR actions.
     */
    private void setAsRingtone(int position, int ringtoneType)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {   
        	AudioItem item = null;
        	
        	// Single-pass loop used so that each failed check can break out to the end.
        	while (true)
	        {
            	if (playlist == null)
            	{
            		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            		break;
            	}
            	
            	// Positions outside the playlist leave item null and fall through to the "could
            	// not get selected item" toast.
            	if (playlist.isValidIndex(position))
            		item = playlist.getItem(position);
            	if (item == null)
            	{
            		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            		break;
            	}
            	
            	if (item.getTrackType().isLiveStream())
            	{
            		// getTypeName throws IllegalArgumentException for any type other than
            		// ringtone, notification or alarm, so callers must pass one of those three.
            		Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            		break;
            	}
            	
            	// Only the ringtone type needs telephony; notification and alarm sounds are
            	// allowed on devices without a phone radio.
            	if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
            	{
            		Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    break;
            	}
            	
        		// The item, the playlist's asset folder and the type travel as extras, so the
        		// service needs no reference to this activity.
        		Intent intent = new Intent(this, SetRingtoneService.class);
        		intent.putExtra("com.mivorio.dev331365.app440174.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.mivorio.dev331365.app440174.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        		intent.putExtra("com.mivorio.dev331365.app440174.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        		startService(intent);
        		
        		break;
	        }
        }
	    else
	    	Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    }
    
    /**
     * Asks the playlist manager service to load the saved playlist JSON. maxFileAgeMS is passed
     * through unchanged; onCreate passes 0 instead of the default age when a track-info dialog was
     * open or being fetched.
     */
    private void loadPlaylist(long maxFileAgeMS)
    {
        Intent loadIntent = new Intent("com.mivorio.dev331365.app440174.Radio86646.PlaylistManager.action.LOAD", null, this, Radio86646_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME", "Radio86646_playlist.json");
        loadIntent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.MAX_AGE_MILLISECS", maxFileAgeMS);
        startService(loadIntent);
    }
    
    /**
     * Binds the playlist to the list: the first call creates the adapter and later calls hand it
     * the current playlist. It then restores the scroll saved by savePlaybackState. When a sync is
     * pending, it starts track 0 if the service is stopped, or paused on a different set of
     * tracks.
     */
    void refreshList(ListView listView)
    {
    	if (listView != null)
    	{
	        if (getListAdapter() == null)  
	        	setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio86646));
	        else
	        {
	            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
	            if (adapter != null)
	            	adapter.setPlaylist(playlist);
	        }
	        // getPreferences is this activity's private preference file, separate from the named
	        // "AudioActivity" file that holds the playlist and repeat modes.
	        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
	        if (sharedPreferences != null)
	        {
	        	int position = sharedPreferences.getInt("listIndex", 0);
	        	int offset = sharedPreferences.getInt("listTop", 0);
	        	// Example: a saved listIndex of 5 and listTop of -12 put row 5 at the top, shifted
	        	// 12 pixels up, as it was when saved.
	        	this.getListView().setSelectionFromTop(position, offset);
	        }
	        
	        // The flag is cleared only when both the playlist and the service are present, so a
	        // call made before the service connects leaves the sync for a later call.
	        if (needsPlaylistSync)
	        {
	        	if (playlist != null && audioService != null)
	        	{
	                boolean trackIsInPlaylist = playlist.hasSameTracks(audioService.getPlaylist());
	                if (audioService.isStopped() || ((audioService.isPaused() && !trackIsInPlaylist)))
	                    playTrack(0);
	                
	                needsPlaylistSync = false;
	        	}
	        }
    	}
    }
    
    /**
     * Applies the mode to the activity's playlist and to the service's playlist, then stores its
     * enum name under PLAYLIST_MODE, where getPlaylistMode reads it first. A null or empty message
     * suppresses the toast, which the options menu items rely on.
     */
    private void setPlaylistMode(PlaylistMode mode, String message)
    {
    	if (playlist != null)
    		playlist.setPlaylistMode(mode);
    	Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
    	if (serviceList != null)
    		serviceList.setPlaylistMode(mode);

    	SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev331365.app440174.AudioActivity", Context.MODE_PRIVATE);
    	if (sharedPreferences != null)
    	{
    		Editor editor = sharedPreferences.edit();
    		if (editor != null)
    		{
    			editor.putString("PLAYLIST_MODE", mode.name());
    			editor.commit();
    		}
    	}
    	
    	if (message != null && message.length() > 0)
    		showToast(message);
    }
    
    /**
     * Like setPlaylistMode, but the service takes the mode directly rather than through its
     * playlist, and the name is stored under REPEAT_MODE in the same preference file.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
    	if (audioService != null)
    		audioService.setRepeatMode(mode);
    	if (playlist != null)
    		playlist.setRepeatMode(mode);

    	SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev331365.app440174.AudioActivity", Context.MODE_PRIVATE);
    	if (sharedPreferences != null)
    	{
    		Editor editor = sharedPreferences.edit();
    		if (editor != null)
    		{
    			editor.putString("REPEAT_MODE", mode.name());
    			editor.commit();
    		}
    	}

    	if (message != null && message.length() > 0)
    		showToast(message);
    }
    
    /**
     * Tick callback that rewrites the elapsed time only while the service is playing and the time
     * view has already been looked up.
     */
    PositionTimer progressTicker = new PositionTimer(new PositionTimer.PositionTickListener() 
    {
        @Override
        public void onPositionTick()
        {
            if (audioService != null && audioService.isPlaying() && 
            	timeCurrentView != null)
            {
                if (playlist != null && audioService != null)
                    setCurrentTime(TimeFormat.format(audioService.getPosition()));
            }
        }
    });
    
    /**
     * Writes the current position once per run and does not repost itself; refreshPlaybackUi posts
     * it one second ahead while playback is running.
     */
    Runnable positionUpdater = new Runnable() 
    {
        @Override
        public void run()
        {
        	if (playlist != null && audioService != null)
                setCurrentTime(TimeFormat.format(audioService.getPosition()));	
        }
    };
    
    private void showToast(String message)
    {
    	// Show the most recent toast immediately, and remove any previous toast
        if (message != null && message.length() > 0)
        {
        	// The Toast is made once with empty text and reused through setText, so repeated taps
        	// replace the message rather than queueing new toasts.
        	if (statusToast == null)
        		statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        	if (statusToast != null)
        	{
        		statusToast.setText(message);
        		statusToast.show();
        	}
        }
    }
    
    /**
     * Shows pause while playing and play otherwise. The incoming flag counts only when the service
     * is playing this activity's playlist, so playback of another list shows the play button. Both
     * buttons are looked up lazily because they come from the inflated controls stub.
     */
    void updatePlayButtons(boolean isPlaying)
    {
    	isPlaying = isPlaying && isPlayingPlaylist();
    	
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);

        if (playButton != null)
        {
        	if (isPlaying)
        		playButton.setVisibility(View.GONE);
        	else
        		playButton.setVisibility(View.VISIBLE);
        }
        
        if (pauseButton == null)
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
        {
            if (isPlaying)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }
    
    // Carries the current track and state of the service over to a newly loaded playlist
    void syncServicePlaylist(Playlist newPlaylist)
    {
        // Does nothing until both the service and a new playlist exist. When the service list is
        // null, only the setPlaylist and applyPlaylist calls run.
        if (audioService != null && newPlaylist != null)
        {
        	Playlist audioServiceList = audioService.getPlaylist();
        	if (audioServiceList != null)
        	{
        		// Track matching is needed only when the service is on a list other than this
        		// activity's current one. If its tracks differ from the new list, the method
        		// returns and leaves the service on its old list.
        		if (!audioServiceList.isSamePlaylist(playlist))
        		{
    				if (!audioServiceList.hasSameTracks(newPlaylist))
    					return;
        			// The service's index is trusted only when it points at the item the service
        			// reports as current. Otherwise the item is searched in the new list, first as
        			// the same item and then by URI, giving -1 when both fail.
        			int trackNumber = audioServiceList.getCurrentTrackIndex();
        			if (trackNumber == -1 || !AudioItem.isSame(audioServiceList.getItem(trackNumber), audioService.getCurrentItem()))
        			{
        				// Look up the currently playing item in the new list
        				AudioItem audioItem = audioService.getCurrentItem();
        				if (audioItem != null)
        				{
        				    trackNumber = newPlaylist.indexOfItem(audioItem);
        				    if (trackNumber == -1)
        				    	trackNumber = newPlaylist.indexOfUri(audioItem.getUri());
        				}
        				else
        					trackNumber = -1;
        			}
        			// An index of -1 or one outside the new list leaves the new list's current
        			// track as it was.
        			if (newPlaylist.isValidIndex(trackNumber))
        				newPlaylist.setCurrentTrack(trackNumber);
        		}
        		// The playback state is copied whenever the service has a list, even when no track
        		// was matched.
        		newPlaylist.setPlaybackState(audioService.getPlaybackState());
        	}
            audioService.setPlaylist(newPlaylist);
            audioService.applyPlaylist();
        }
    }
    
    boolean isFileCached(String uri)
    {
        // True only when the cache service is bound, the URI is non-empty and a file already
        // exists at the cache path the service reports for that URI.
        return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
    }
    
    /**
     * Plays the track at a playlist position: it marks the track current, pushes this playlist
     * into the service and sends the play action with TRACK_INDEX. If the service is not bound
     * yet, the same intent is used to bind it; otherwise the controls are refreshed at once.
     */
    void playTrack(int position)
    {
        if (playlist != null)
            playlist.setCurrentTrack(position);
        
        // Requires the list adapter to be set, which refreshList does, and position to be a row
        // the adapter holds.
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
        if (audioItem != null && audioService != null)
        {
            audioService.setPlaylist(this.playlist);
            audioService.applyPlaylist();
            // Disables auto-resume because this play was started by the user.
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, 
                                       Radio86646.this, audioService.getClass());
            intent.putExtra("com.mivorio.dev331365.app440174.extra.TRACK_INDEX", position);
            startService(intent);
            
            // refreshPlaybackUi writes the title only while this cached view is null, so clearing
            // it makes the next refresh show the new track's now-playing text.
            trackTitleView = null;
            
            // Binding with the play intent both starts the service and attaches the connection;
            // serviceBinding stops onStart from binding a second time meanwhile.
            if (!serviceBound)
            {
            	serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
                refreshPlaybackUi();
        }
    }
    
    void setCurrentTime(String time)
    {
        // The time view lives inside the inflated controls, so it is found on first use and
        // cached; onStop does not clear it.
        if (timeCurrentView == null)
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(time);
    }
    
    void resetTrackInfo()
    {
        trackInfoTitle = null;
        trackInfoAlbum = null;
        trackInfoArtist = null;
        trackInfoYear = null;
        trackInfoShoutcast = null;
        trackInfoDescription = null;
    }
    
    /**
     * Only resets the saved scroll, so the next preparation of the track-info dialog scrolls to
     * the top.
     */
    void refreshTrackInfoView()
    {
        trackInfoScrollY = 0;
    }
    
    /**
     * Drops the references to the running task and its item without cancelling the task.
     */
    void hideTrackInfoLoading()
    {
        trackInfoTask = null;
        pendingTrackItem = null;
    }
    
    private String getTypeName(int ringtoneType)
    {
        String name;
        switch (ringtoneType)
        {
        case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;
            
        case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;
            
        case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;
            
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }
    
    void setTrackTitle(String title)
    {
        statusText = title;
        // The title view is cached; onStop and playTrack clear the cache so the next call looks it
        // up again.
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }
    
    /**
     * Builds an empty playlist shell carrying the folder, load mode, current playlist mode and
     * repeat off, and hands it to the manager service to fill from the resource arrays and save to
     * the JSON file. The progress indicator stays on until something calls hideProgressIndicator.
     * If the builder returns null, the list is redrawn with the existing playlist instead.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev331365.app440174.Radio86646.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio86646_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this).setFolder("Radio86646/radio_playlist_440174_331365_86646").
                                                         setLoadMode(PlaylistLoadMode.AUTOMATIC).
                                                         setPlaylistMode(getPlaylistMode()).
                                                         setRepeatMode(RepeatMode.OFF).
                                                         setActivityName(getClass().getName()).
                                                         build();
        if (newPlaylist != null)
        {
            // The shell reaches the manager through a static setter, so it must be set before the
            // EXPAND intent is sent.
            Radio86646_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILES_RES_ID", R.array.Radio86646_track_files);
            intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio86646_track_titles);
            intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio86646_track_descriptions);
            intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio86646_track_types);
            intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME", "Radio86646_playlist.json");
            intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgressIndicator();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }
    
    /**
     * Resolves the playlist mode in order: the saved PLAYLIST_MODE name, then the activity's
     * playlist, then the service's playlist, then SEQUENTIAL. PlaylistMode.valueOf throws
     * IllegalArgumentException for a stored name that is not a constant, so only mode.name()
     * values should be written there.
     */
    final PlaylistMode getPlaylistMode()
    {
        String savedMode = getSharedPreferences("com.mivorio.dev331365.app440174.AudioActivity", Context.MODE_PRIVATE)
                .getString("PLAYLIST_MODE", null);
        PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (mode == null)
        {
            if (playlist != null)
                mode = playlist.getPlaylistMode();
            else if (audioService != null && audioService.getPlaylist() != null)
                mode = audioService.getPlaylistMode();
            else
                mode = PlaylistMode.SEQUENTIAL;
        }
        return mode;
    }
    
    /**
     * Saves the list scroll as the first visible row plus the pixel top of its view, which can be
     * negative when the row is partly scrolled off, together with the playlist's playback state
     * and current track. Called on every pause and before a refresh.
     */
    private void savePlaybackState()
    {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        // An empty list has no child view, so the offset falls back to 0.
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            Editor editor = sharedPreferences.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
                }
                editor.commit();
            }
        }
    }
    
    final boolean isPlayingPlaylist()
    {
        // True only when the service is bound and holds the same tracks as this activity's
        // playlist; the play buttons, previous, next and refreshPlaybackUi all depend on it.
        return audioService != null && playlist != null && playlist.hasSameTracks(audioService.getPlaylist());
    }
    
    private boolean hasTelephony()
    {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE reports a
        // device without a phone radio.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    /**
     * Builds the share text in order of preference: the service's now-playing text, unless it is
     * the "no track" placeholder, followed by the item URI when visible; else the playlist's
     * current item through describeItem; else "listening to" the activity title. Nothing is sent
     * here, the caller decides.
     */
    private Intent createShareIntent()
    {
        String text = "";
        if (audioService != null && audioService.hasCurrentTrack())
        {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
                text = getString(R.string.listening_to, nowPlaying);
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isUriVisible())
            {
                if (text.length() > 0)
                    text += " ";
                text += audioItem.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentTrackIndex() != -1)
            text = describeItem(playlist.getCurrentItem());
        
        if (text.length() == 0)
            text = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }
    
    private void showProgressIndicator()
    {
        // The refresh item may not exist yet; remember to show the progress once it does
        if (refreshMenuItem != null)
        {
            // The refresh item's icon is replaced by an indeterminate progress layout until
            // hideProgressIndicator clears the action view.
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showProgressOnReady = false;
        }
        else
            showProgressOnReady = true;
    }
    
    final void hideProgressIndicator()
    {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        // Also clears the pending flag so a later onCreateOptionsMenu does not turn the indicator
        // back on.
        showProgressOnReady = false;
    }
    
    /**
     * Redraws the controls only while the service plays this activity's playlist. A position of -1
     * or no current track shows "0:00", and a playing track schedules positionUpdater one second
     * ahead. It is safe to call before the service connects, since it then does nothing.
     */
    final void refreshPlaybackUi()
    {
        if (audioService != null && isPlayingPlaylist())
        {
            if (audioService.hasCurrentTrack())
            {
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int position = audioService.getPosition();
                if (position != -1)
                    setCurrentTime(TimeFormat.format(position));
                else
                    setCurrentTime("0:00");
                if (audioService.isPlaying() && timeCurrentView != null)
                    timeCurrentView.postDelayed(positionUpdater, 1000L);
            }
            else
                setCurrentTime("0:00");
            updatePlayButtons(audioService.isPlaying());
        }
    }
    
    /**
     * Hands the current playlist to the manager through the static setter and then asks it to
     * write the JSON file; onStop calls this for expandable playlists.
     */
    final void savePlaylist()
    {
        Intent saveIntent = new Intent("com.mivorio.dev331365.app440174.Radio86646.PlaylistManager.action.SAVE", null, this, Radio86646_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME", "Radio86646_playlist.json");
        Radio86646_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }
    
    // ============= Activity Methods =============

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
	    // The tracker is told before the base class handles the back press, which may finish the
	    // activity.
	    ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes the control buttons. Play pushes this playlist into the service and plays its current
     * index, or index 0 without a playlist. Previous and next go to the service only while it
     * plays this playlist and otherwise just move the list cursor. The shuffle and repeat boxes
     * cycle their modes.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int id = view.getId();
            if (id == R.id.play)
            {
                // Every service button is ignored until the service connection has set
                // audioService.
                if (audioService != null)
                {
                	audioService.setPlaylist(playlist);
                    audioService.applyPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, 
                    		Radio86646.this, audioService.getClass());
                	intent.putExtra("com.mivorio.dev331365.app440174.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentTrackIndex() : 0);
                	// Carries the same PLAYER_TYPE value that onStart's bind intent uses.
                	intent.putExtra("com.mivorio.dev331365.app440174.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, 
                    		Radio86646.this, audioService.getClass());
                    startService(pauseIntent);
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, 
                    		Radio86646.this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            else if (id == R.id.prev)
            {
                if (isPlayingPlaylist())
            	{
            		Intent prevIntent = new Intent(audioService.getPreviousAction(), null, 
                			Radio86646.this, audioService.getClass());
            		startService(prevIntent);
            	}
                else
                if (playlist != null)
            	{
            		playlist.moveToPrevious();
            		
            		// The playlist changes, but the actual player hasn't been changed,
            		// so we just redisplay the list. 
            		BaseAdapter adapter = (BaseAdapter)getListAdapter();
	                if (adapter != null)
	                    adapter.notifyDataSetChanged();
	            }
                else
            		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (id == R.id.next)
            {
                if (isPlayingPlaylist())
                {
                	Intent nextIntent = new Intent(audioService.getNextAction(), null, 
                			Radio86646.this, audioService.getClass());
                	startService(nextIntent);
                }
                else
                if (playlist != null)
                {
                	playlist.moveToNext(AdvanceMode.MANUAL);
                	
            		// The playlist changes, but the actual player hasn't been changed,
            		// so we just redisplay the list. 
            		BaseAdapter adapter = (BaseAdapter)getListAdapter();
	                if (adapter != null)
	                    adapter.notifyDataSetChanged();
                }
                else
            		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // SEQUENTIAL switches to SHUFFLE; any other mode switches back to SEQUENTIAL.
                PlaylistMode mode = getPlaylistMode(); 
                if (mode == PlaylistMode.SEQUENTIAL)
                	setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                	setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
            else if (id == R.id.indicator_repeat_box)
            {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. Without a playlist the
                // cycle starts from OFF, and setRepeatMode still updates the service and
                // preferences.
                switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF)
                {
                case OFF:
                	setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                	break;
                	
                case ONE_TRACK:
            		setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            		break;
            		
                case ALL_TRACKS:
                	setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                	break;
                	
				default:
					break;
                }
            }
        }
    }
    
    /**
     * Item ids are raw adapter positions, set in onCreateContextMenu, so listOffset is added to
     * get the playlist index. Any known group reports the item handled even when its allow flag
     * blocks the action; an id of -1 or an unknown group goes to the base class.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean handled = false;
        
        int id = item.getItemId();
        if (id != -1)
        {
            id += listOffset;
            switch (item.getGroupId())
            {
            case CONTEXT_MENU_RINGTONE:
                if (ringtoneAllowed)
                    setAsRingtone(id, RingtoneManager.TYPE_RINGTONE);
                break;
                
            case CONTEXT_MENU_NOTIFICATION:
                if (notificationAllowed)
                    setAsRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
                break;
                
            case CONTEXT_MENU_ALARM:
                if (alarmAllowed)
                    setAsRingtone(id, RingtoneManager.TYPE_ALARM);
                break;
                
            case CONTEXT_MENU_SHARE:
                if (shareAllowed)
                {
                    Intent intent = null;
                    
                    // Single-pass loop so a missing playlist or item can break out before an
                    // intent is built.
                    while (true)
	                {
                    	if (playlist == null)
                    	{
                    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    		break;
                    	}
                    	
                    	AudioItem audioItem = playlist.getItem(id); 
	                	if (audioItem != null)
	                	{
	                		String description = describeItem(audioItem);
	                		// Falls back to "listening to" the activity title when the description
	                		// comes back empty.
	                		if (description.length() == 0)
	                			description = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
	                		intent = new Intent(Intent.ACTION_SEND);
		                    intent.setType("text/plain");
		                    intent.putExtra(Intent.EXTRA_TEXT, description);
	                	}
	                	else
	                	{
	                		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	                		break;
	                	}
	                	
	                	break;
	                }
                    
                    if (intent != null)
                        startActivity(intent);
                }
                break;
                
            // Both the next and previous groups play the long-pressed row itself.
            case CONTEXT_MENU_ON_CLICK_NEXT:
            	playTrack(id);
                break;
                
            case CONTEXT_MENU_ON_CLICK_PREV:
                playTrack(id);
                break;
                
            case CONTEXT_MENU_TRACK_INFO:
                if (playlist != null)
                {
	                AudioItem audioItem = playlist.getItem(id); 
	                if (audioItem != null)
	                {
	                    // The item is stored before showDialog because onPrepareDialog for
	                    // DIALOG_GETTING_TRACK_INFO reads it to start the fetch.
	                    pendingTrackItem = audioItem;
	                    showDialog(DIALOG_GETTING_TRACK_INFO);
	                }
                }
                break;
                
            // Live streams and non-downloadable items are skipped. With the cache service bound,
            // download is called directly; otherwise a DOWNLOAD intent with AUTOPLAY true starts
            // the service. The third download argument matches that AUTOPLAY extra, which the
            // download-only case below sets false.
            case CONTEXT_MENU_DOWNLOAD_PODCAST:
                if (playlist != null)
                {
	                AudioItem audioItem = playlist.getItem(id); 
	                if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
	                {
                        String filename = audioItem.getUri();

	                    if (audioCacheService != null)
	                        audioCacheService.download(filename, false, true);
	                    else
	                	{
                            final String action = "com.mivorio.dev331365.app440174.AudioCache.action.DOWNLOAD";
	                        Intent intent = new Intent(action, null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev331365.app440174.extra.FROM_URI", filename);
	                        intent.putExtra("com.mivorio.dev331365.app440174.extra.AUTOPLAY", true);
	                        startService(intent);
	                	}
	                }
                }
                break;
                
            case CONTEXT_MENU_DOWNLOAD_ONLY:
                if (playlist != null)
                {
	                AudioItem audioItem = playlist.getItem(id); 
	                if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
	                {
                        String filename = audioItem.getUri();
                	    if (audioCacheService != null)
                            audioCacheService.download(filename, false, false);
	                    else
                        {
                            final String action = "com.mivorio.dev331365.app440174.AudioCache.action.DOWNLOAD";
	                        Intent intent = new Intent(action, null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev331365.app440174.extra.FROM_URI", filename);
	                        intent.putExtra("com.mivorio.dev331365.app440174.extra.AUTOPLAY", false);
	                        startService(intent);
	                    }
	                }
                }
                break;
                
            case CONTEXT_MENU_DELETE_DOWNLOADED:
                if (playlist != null)
                {
	                AudioItem audioItem = playlist.getItem(id); 
	                if (audioItem != null)
	                {
                        String filename = audioItem.getUri();

                        // Deletes through the bound cache service when connected, else sends a
                        // DELETE intent naming the same URI.
                        if (audioCacheService != null)
                            audioCacheService.deleteCachedFile(filename);
	                    else
	                    {
                            final String action = "com.mivorio.dev331365.app440174.AudioCache.action.DELETE";
	                        Intent intent = new Intent(action, null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev331365.app440174.extra.FROM_URI", filename);
	                        startService(intent);
	                    }
	                }
                }
                break;
                
            case CONTEXT_MENU_STOP_DOWNLOAD:
                // Cancelling needs the bound cache service; there is no intent fallback for this
                // case.
                if (playlist != null && audioCacheService != null)
                {
	                AudioItem audioItem = playlist.getItem(id);
	                if (audioItem != null)
	                	audioCacheService.cancelDownload(audioItem.getUri());
                }
                break;
                
            case CONTEXT_MENU_ON_CLICK_PAUSE:
                // Pause and stop act only when the long-pressed row is the current track of a
                // service list with the same tracks; other rows do nothing.
                if (audioService != null)
                {
                    if (playlist != null)
                    {
                        boolean trackIsInPlaylist = playlist.hasSameTracks(audioService.getPlaylist());
                        boolean trackIsPlaying = trackIsInPlaylist && playlist.isCurrentTrack(id);
                        if (trackIsPlaying)
                        {
                            audioService.applyPlaylist();
                            audioService.setAutoResume(false);
                            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, 
                                                       		Radio86646.this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                }
                break;
                
            case CONTEXT_MENU_ON_CLICK_STOP:
                if (audioService != null)
                {
                    if (playlist != null)
                    {
                        boolean trackIsInPlaylist = playlist.hasSameTracks(audioService.getPlaylist());
                        boolean trackIsPlaying = trackIsInPlaylist && playlist.isCurrentTrack(id);
                        if (trackIsPlaying)
                        {
                            audioService.applyPlaylist();
                            audioService.setAutoResume(false);
                            Intent stopIntent = new Intent(audioService.getStopAction(), null, 
                                                        	Radio86646.this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                }
                break;
                
            // For the current track of this playlist the service rewinds and the cached progress
            // goes to 0. For any other row only the cached progress is zeroed, and only when the
            // cache service is bound. The list redraws only if one of these ran.
            case CONTEXT_MENU_RESET_DOWNLOAD:
                if (audioService != null && playlist != null)
                {
                    boolean reset = false;
                    boolean trackIsInPlaylist = playlist.hasSameTracks(audioService.getPlaylist());
                    boolean trackIsPlaying = trackIsInPlaylist && playlist.isCurrentTrack(id); 
                    if (trackIsPlaying)
                    {
                        audioService.applyPlaylist();
                        audioService.setAutoResume(false);

                        audioService.rewind();
                        if (audioCacheService != null)
                            audioCacheService.setProgress(playlist.getTrackUri(id), 0);
                        reset = true;
                    }
                    else if (audioCacheService != null)
                    {
                        audioCacheService.setProgress(playlist.getTrackUri(id), 0);
                        reset = true;
                    }
                    if (reset)
                    {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                        	adapter.notifyDataSetChanged();
                    }                    
                }
                break;

            default:
				return super.onContextItemSelected(item);
            }
            
            handled = true;
        }
        else
            handled = super.onContextItemSelected(item);
        
        return handled;
    }
    
    /**
     * Sets up the activity in this order: layout and controls stub, button listeners, theme and
     * action bar, context menu, background, restored instance state, then the choice of playlist
     * source, volume stream, tracker and display rotation. The playlist source branch needs the
     * restored showingTrackInfo values, so the bundle must be read first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated controls keep the id from their own layout.
            stub.setInflatedId(View.NO_ID);
            // Inflate and set the layout for the controls
            View controls = stub.inflate();
            if (controls != null)
            {
                TextView titleView = (TextView)controls.findViewById(R.id.track_title);
                if (titleView != null)
                {
                    try
                    {
                        // parseColor throws IllegalArgumentException on a malformed string; the
                        // catch keeps the layout's color in that case.
                        titleView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e)
                    {
                        // Ignore and take any defaults
                    }
                }
            }
            else
                stub.setVisibility(View.GONE);
        }
        
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        if (stopButton == null)
        	stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);
        
        if (themeId == -1)
            themeId = ActionBarHelper.getThemeId(this);
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getSetting(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        
        ListView listView = getListView();
        // Registering enables long-press on rows, which leads to onCreateContextMenu.
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
        	ImageLoader.loadResource(backgroundImage, getResources(), R.drawable.radio86646_background_image);
        View frostView = findViewById(R.id.background_frosting);
        if (frostView != null)
        	frostView.setBackgroundColor(0x7f333333);
        
        // True when the bundle shows the track-info dialog was open or an info fetch was pending;
        // it decides the max age passed to loadPlaylist below.
        boolean savedIsShowingTrackInfo = false;
        if (savedInstanceState != null)
        {
            savedIsShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null)
            	savedIsShowingTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            // Use any saved status text until refreshPlaybackUi is called, which will update to the actual service current status
            if (statusText != null)
            	setTrackTitle(statusText);
            
            showProgressOnReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        needsPlaylistSync = false;
        // When the manager is idle, an expandable playlist is requested from it and a fixed one is
        // built from the resource arrays and shown at once. When a load is already running, for
        // example after rotation, no new request is made. A fresh start recomputes the expandable
        // and refresh flags, and an expansion in progress gets its indicator back.
        if (!Radio86646_PlaylistManager.isLoading(this))
        {
        	playlistExpandable = Playlist.isExpandable(Radio86646.this, R.array.Radio86646_track_types, R.array.Radio86646_track_files);
        	if (playlistExpandable)
        	{
        		// Mark the "refresh" action as present in the UI
        		needRefreshAction = true;
                loadPlaylist((!showingTrackInfo && !savedIsShowingTrackInfo) ? Radio86646_PlaylistManager.DEFAULT_MAX_AGE_MILLISECS : 0L);
        	}
        	else
        	{
        	    playlist = new PlaylistBuilder(this).setFolder("Radio86646/radio_playlist_440174_331365_86646").
    												 addTracks(this, R.array.Radio86646_track_files, R.array.Radio86646_track_titles, R.array.Radio86646_track_descriptions, R.array.Radio86646_track_types).
    												 setLoadMode(PlaylistLoadMode.AUTOMATIC).
                		 							 setPlaylistMode(getPlaylistMode()).
    												 setRepeatMode(RepeatMode.OFF).
    	                                             setActivityName(this.getClass().getName()).
    	                                             build();
        		refreshList(listView);
        	}
        }
        else
	    {
        	if (savedInstanceState == null)
        		playlistExpandable = needRefreshAction = Playlist.isExpandable(Radio86646.this, R.array.Radio86646_track_types, R.array.Radio86646_track_files);
        	if (Radio86646_PlaylistManager.isExpanding(this))
        		showProgressIndicator();	
	    }

        // The hardware volume keys then control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityTracker.onActivityCreated(this);
        
        ActivityInitializer.initialize(this);
        
        // Remember the current rotation
        WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        // The display rotation is recorded once here.
        Display display = wm.getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }
    
    /**
     * Builds the long-press menu for one row. The playlist index is the adapter position plus
     * listOffset, while each item's id is the raw adapter position, which onContextItemSelected
     * converts back. A missing playlist or an invalid index leaves the menu without items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        
        AdapterView.AdapterContextMenuInfo aMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = aMenuInfo.position + listOffset;
        
        // Single-pass loop so the invalid-position checks can break out before anything is added.
        while (true)
        {
        	// Context menu can ONLY be created for a LEGAL track item position, so don't
        	// create the menu if the track item position is not valid.
        	if (playlist == null)
        		break;
        	if (!playlist.isValidIndex(position))
        		break;
            AudioItem audioItem = playlist.getItem(position);
            
            if (audioItem != null)
            {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(CONTEXT_MENU_TRACK_INFO, aMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            }
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);
    
            // Ringtone needs both its allow flag and a phone radio; notification and alarm need
            // only their flags.
            if (ringtoneAllowed && hasTelephony())
                menu.add(CONTEXT_MENU_RINGTONE, aMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            if (notificationAllowed)
                menu.add(CONTEXT_MENU_NOTIFICATION, aMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmAllowed)
                menu.add(CONTEXT_MENU_ALARM, aMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
    
            if (shareAllowed)
                menu.add(CONTEXT_MENU_SHARE, aMenuInfo.position, 0, R.string.audio_context_menu_share);
            
            break;
        }
    }    
    
    /**
     * Creates each managed dialog: the shared common dialog, the track-info alert and the
     * indeterminate "getting track info" progress dialog. Contents are filled later in
     * onPrepareDialog, which runs on every show. Unknown ids go to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
    	Dialog dialog = null;
    	
    	while (true)
    	{
        	if (id == DIALOG_COMMON)
        	{
        		dialog = DialogFactory.createDialog(this);
        		break;
        	}
        	
            if (id == DIALOG_TRACK_INFO)
            {
                // The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).
                                                           setView(trackInfoView).setPositiveButton(android.R.string.ok, new Radio86646TrackInfoCloseListener(this)).
                                                           setOnCancelListener(new Radio86646TrackInfoCancelListener(this)).create();
                break;
            }
            
            if (id == DIALOG_GETTING_TRACK_INFO)
            {
            	ProgressDialog d = new ProgressDialog(this);
                dialog = d;
                d.setMessage(getString(R.string.getting_track_info));
                d.setIndeterminate(true);
                d.setOnCancelListener(new Radio86646TrackInfoLoadCancelListener(this));
                break;
            }
            
            dialog = super.onCreateDialog(id);
            break;
    	}
    	
        return dialog;
    }
    
    /**
     * Keeps the share item only when shareEnabled and gives its provider a share intent built at
     * this moment. The refresh item stays only when needRefreshAction, and a progress request made
     * before the item existed is applied now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        /* Inflate the menu; this adds items to the action bar if it is present. */
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareEnabled)
        {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null)
            {
                ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();
                // The share provider keeps its history of chosen targets in this file.
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(createShareIntent());
            }
        }
        else
            menu.removeItem(R.id.share);
            
        inflater.inflate(R.menu.default_options_menu, menu);
        // Only show the refresh icon if we have a way to refresh
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (showProgressOnReady)
                showProgressIndicator();
        }
        else
        {
        	// With no refresh item, showProgressIndicator only records the pending flag.
        	refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy()
    {
        ActivityTracker.onActivityDestroyed(this);
        
        super.onDestroy();

        if (trackInfoTask != null)
        {
            // Cancelling with true interrupts a running fetch so its callback does not arrive
            // after destruction.
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        
        // Release the background image
        if (backgroundImage != null)
        {
        	// Clearing both drawables and the field lets the large background bitmap be released
        	// with the activity.
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        // Rows before listOffset give negative indices and are ignored.
        int trackIndex = position + listOffset;
        if (trackIndex >= 0)
        	playTrack(trackIndex);
        
        super.onListItemClick(listView, view, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId())
        {
        case R.id.stop:
            if (audioService != null)
            {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, 
                                               Radio86646.this, audioService.getClass());
                startService(stopIntent);
            }
            handled = true;
            break;
        
        case R.id.refresh:
        	{
        		// The list scroll is saved first so refreshList can restore it when the expanded
        		// playlist comes back.
        		savePlaybackState();
        		expandPlaylist();
        	}
            handled = true;
            break;
        
        case R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;
            
        // The shuffle items leave handled false, so after the mode changes the item is still
        // offered to ActionBarHelper and the base class.
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;

        // The repeat items act and count as handled only when a playlist exists; otherwise they
        // fall through to ActionBarHelper.
        case R.id.repeat_mode_off:
            if (playlist != null)
            {
            	setRepeatMode(RepeatMode.OFF, null);
            	handled = true;
            }
            break;
            
        case R.id.repeat_mode_single:
            if (playlist != null)
            {
            	setRepeatMode(RepeatMode.ONE_TRACK, null);
            	handled = true;
            }
            break;
            
        case R.id.repeat_mode_all:
            if (playlist != null)
            {
            	setRepeatMode(RepeatMode.ALL_TRACKS, null);
            	handled = true;
            }
            break;
            
        case R.id.goto_current_track:
        	{
	            // This item always shows the "no current track" toast.
	            Toast.makeText(Radio86646.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	            handled = true;
        	}
            break;
        }
        // Unhandled items go to ActionBarHelper first and then to the base class.
        if (!handled)
        {
        	handled = ActionBarHelper.handleOptionsItem(this, item);
        	if (!handled)
        		handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    @Override
    protected void onPause()
    {	
        ActivityTracker.onActivityPaused(this);
        
        super.onPause();
        // List scroll and playback state are saved on every pause, so they survive both rotation
        // and process death.
        savePlaybackState();

	    configChanging = false;
    }

    /**
     * For the track-info dialog it fills the title, using a placeholder when there is none, and
     * hides each of artist, album, year, shoutcast and description, including heading and divider,
     * when empty. For the loading dialog it starts the fetch that matches the pending item: stream
     * info for live streams, media metadata for bundled assets, or a remote lookup by URI. A
     * failure or missing item is reported through posted runnables.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO)
        {
        	// Nothing is refreshed unless showingTrackInfo is set, so the dialog keeps its
        	// previous contents.
        	if (showingTrackInfo)
        	{
                if (trackInfoView != null)
                {
                    TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null)
                    {
                        if (trackInfoTitle == null || trackInfoTitle.length() <= 0)
                            titleView.setText(getString(R.string.track_has_no_title));
                        else
                            titleView.setText(trackInfoTitle);
                    }
        
                    View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist == null || trackInfoArtist.length() <= 0)
                    {
                        if (artistHeadingView != null)
                            artistHeadingView.setVisibility(View.GONE);
                        if (artistLineView != null)
                            artistLineView.setVisibility(View.GONE);
                        if (artistView != null)
                            artistView.setVisibility(View.GONE);
                    }
                    else
                    {
                        if (artistHeadingView != null)
                            artistHeadingView.setVisibility(View.VISIBLE);
                        if (artistLineView != null)
                            artistLineView.setVisibility(View.VISIBLE);
                        if (artistView != null)
                        {
                            artistView.setText(trackInfoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    }
        
                    View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0)
                    {
                        if (albumHeadingView != null)
                            albumHeadingView.setVisibility(View.GONE);
                        if (albumLineView != null)
                            albumLineView.setVisibility(View.GONE);
                        if (albumView != null)
                            albumView.setVisibility(View.GONE);
                    }
                    else
                    {
                        if (albumHeadingView != null)
                            albumHeadingView.setVisibility(View.VISIBLE);
                        if (albumLineView != null)
                            albumLineView.setVisibility(View.VISIBLE);
                        if (albumView != null)
                        {
                            albumView.setText(trackInfoAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }
                    }
        
                    View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear == null || trackInfoYear.length() <= 0)
                    {
                        if (yearHeadingView != null)
                            yearHeadingView.setVisibility(View.GONE);
                        if (yearLineView != null)
                            yearLineView.setVisibility(View.GONE);
                        if (yearView != null)
                            yearView.setVisibility(View.GONE);
                    }
                    else
                    {
                        if (yearHeadingView != null)
                            yearHeadingView.setVisibility(View.VISIBLE);
                        if (yearLineView != null)
                            yearLineView.setVisibility(View.VISIBLE);
                        if (yearView != null)
                        {
                            yearView.setText(trackInfoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    }
        
                    View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0)
                    {
                        if (shoutcastHeadingView != null)
                            shoutcastHeadingView.setVisibility(View.GONE);
                        if (shoutcastLineView != null)
                            shoutcastLineView.setVisibility(View.GONE);
                        if (shoutcastView != null)
                            shoutcastView.setVisibility(View.GONE);
                    }
                    else
                    {
                        if (shoutcastHeadingView != null)
                            shoutcastHeadingView.setVisibility(View.VISIBLE);
                        if (shoutcastLineView != null)
                            shoutcastLineView.setVisibility(View.VISIBLE);
                        if (shoutcastView != null)
                        {
                            shoutcastView.setText(trackInfoShoutcast);
                            shoutcastView.setVisibility(View.VISIBLE);
                        }
                    }
        
                    View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription == null || trackInfoDescription.length() <= 0)
                    {
                        if (descriptionHeadingView != null)
                            descriptionHeadingView.setVisibility(View.GONE);
                        if (descriptionLineView != null)
                            descriptionLineView.setVisibility(View.GONE);
                        if (descriptionView != null)
                            descriptionView.setVisibility(View.GONE);
                    }
                    else
                    {
                        if (descriptionHeadingView != null)
                            descriptionHeadingView.setVisibility(View.VISIBLE);
                        if (descriptionLineView != null)
                            descriptionLineView.setVisibility(View.VISIBLE);
                        if (descriptionView != null)
                        {
                            descriptionView.setText(trackInfoDescription);
                            descriptionView.setVisibility(View.VISIBLE);
                            // Delay until after the View is re-measured with the description text we just added
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                            {
                                // Posted so that it runs after the dialog is laid out with the new
                                // description. It is restored only when a description is present.
                                scrollView.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                            scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                }
        	}	
        }
        else if (id == DIALOG_GETTING_TRACK_INFO)
        {
            if (pendingTrackItem != null)
            {
                // Live streams are looked up by URI with a stream-info callback; any other item
                // uses the track-info callback.
                if (pendingTrackItem.getTrackType().isLiveStream())
                {
                    // Streamed track
                	Radio86646StreamInfoCallback callback = new Radio86646StreamInfoCallback(this, pendingTrackItem);
                    RemoteTrackInfoLoader task = new RemoteTrackInfoLoader(callback);
                    trackInfoTask = task;
                    String uriString = pendingTrackItem.getUri();
                    task.execute(uriString);
                }
                else
                {
                	Radio86646TrackInfoCallback listener = new Radio86646TrackInfoCallback(this, pendingTrackItem);
                    if (pendingTrackItem.isAsset())
                    {
                        MediaMetadataTask task = new MediaMetadataTask(listener);
                        trackInfoTask = task;
                        
                        try
                        {
                            String filename = pendingTrackItem.getUri();
                            // Example: folder "f" and URI "x.mp3" open the asset "f/x.mp3".
                            // Without a playlist the fixed folder is used, and an empty folder
                            // opens the URI as given.
                            String folder = playlist != null ? playlist.getFolder()
                                    : "Radio86646/radio_playlist_440174_331365_86646";
                            if (folder != null && !"".equals(folder))
                                filename = folder + "/" + filename;
                                
                	        AssetFileDescriptor afd = getAssets().openFd(filename);
                	        task.execute(afd);
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            
                            // The item is copied before the fields are cleared so the posted
                            // fallback still knows which track failed.
                            AudioItem failedItem = pendingTrackItem;
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null)
                                handler.post(new Radio86646TrackInfoFallback(this, failedItem));
                        }                            
                    }
                    else
                    {
                        RemoteTask task = new RemoteTask(listener);
                        trackInfoTask = task;
                        String uriString = pendingTrackItem.getUri();
                        task.execute(uriString);
                    }
                }
            }
            else
            {
                // No pending item, for example after a restore without one, posts the error
                // notifier rather than starting a task.
                if (handler != null)
                    handler.post(new Radio86646TrackInfoErrorNotifier(this));
            }
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only expandable playlists react. A manager status of EXPANDED triggers another expansion
        // and SAVED triggers a load with the default age; any other status does nothing.
        if (playlistExpandable)
        {
        	ActivityTracker.onActivityRestarted();
            PlaylistResult status = Radio86646_PlaylistManager.getStatus(this);
            if (status == PlaylistResult.EXPANDED)
            	expandPlaylist();
            else 
            if (status == PlaylistResult.SAVED)
	            loadPlaylist(Radio86646_PlaylistManager.DEFAULT_MAX_AGE_MILLISECS);
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Only stored here, because onResume applies it after the list has its adapter.
        listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onActivityResumed(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks that a configuration change is in progress; onPause resets it.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The keys written here are the ones onCreate and onRestoreInstanceState read back.
        super.onSaveInstanceState(outState);
        
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        if (pendingTrackItem != null)
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll is measured only while the dialog is showing and its view exists; otherwise
        // TrackInfoScrollY is not written and onCreate reads 0.
        if (showingTrackInfo)
        {
            if (trackInfoView != null)
            {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null)
                {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        
        outState.putBoolean("StartProgressWhenActionReady", showProgressOnReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        outState.putString("StatusText", statusText);
    }
    
    /**
     * Binds the audio service unless a bind is already done or pending, and registers the audio,
     * ringtone and playlist-manager receivers. Each receiver is registered only while its field is
     * null, and onStop unregisters and nulls it, so each start registers one of each. The closing
     * refreshPlaybackUi does nothing until the connection has set audioService.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        
        ActivityTracker.onActivityStarted(this);
        
        ActionBarHelper.updateTheme(this.getSupportActionBar(), themeId);
        
        // The default play mode is read again on each start, so changes made in settings take
        // effect when the activity returns.
        sourceType = PodcastPreferences.getDefaultPlayMode(this);
        if (!serviceBound && !serviceBinding)
        {
        	serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev331365.app440174.audio.action.START", null, Radio86646.this, AudioService.class);
            intent.putExtra("com.mivorio.dev331365.app440174.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null)
        {
            IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev331365.app440174.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev331365.app440174.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev331365.app440174.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev331365.app440174.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev331365.app440174.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            audioServiceReceiver = new Radio86646AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            	registerReceiver(audioServiceReceiver, audioServiceFilter);
        }
        if (setRingtoneReceiver == null)
        {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev331365.app440174.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev331365.app440174.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            setRingtoneReceiver = new Radio86646SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
		        registerReceiver(setRingtoneReceiver, ringtoneFilter);
	    }
        if (playlistManagerReceiver == null)
        {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev331365.app440174.Radio86646.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev331365.app440174.Radio86646.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev331365.app440174.Radio86646.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev331365.app440174.Radio86646.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev331365.app440174.Radio86646.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            playlistManagerReceiver = new Radio86646PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
	            registerReceiver(playlistManagerReceiver, playlistFilter);
        }
        refreshPlaybackUi();
    }
    
    /**
     * Undoes onStart: it saves an expandable playlist unless a save is already running, cancels
     * the load task, unbinds the service if bound or binding, and unregisters the receivers.
     * Cached title and seek bar views are dropped so they are looked up again on return, and the
     * refresh progress is hidden.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        
        if (playlistExpandable)
        {
        	if (!Radio86646_PlaylistManager.isSaving(this))
	            savePlaylist();
    	}

        if (playlistLoadTask != null)
        {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }
        // serviceBinding is included because bindService registers the connection as soon as it is
        // called, before the connection reports back.
        if (serviceBound || serviceBinding)
        {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver!= null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver!= null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        
        hideProgressIndicator();
        
        ActivityTracker.onActivityStopped(this);
    }
    
    @Override
    protected void onUserLeaveHint()
    {
    }    
}
