/*
 * Shows a playlist of radio tracks in a list and drives playback through a bound AudioService,
 * sending commands to it as intents built from the action strings the service reports. The
 * playlist is either built at once from resource arrays or, when expandable, loaded, expanded and
 * saved by the Radio86644_PlaylistManager service, whose broadcasts come back through receivers
 * registered in onStart. onStart binds the service and registers the receivers; onStop unbinds,
 * unregisters and saves the playlist, so these pairs must stay in step. The track-info flow runs
 * showDialog(3), where onPrepareDialog starts a loader, and then dialog 2, which shows the
 * trackInfo fields; those fields survive recreation through the instance-state bundle.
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

public class Radio86644 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Name of the shared preferences file that holds the playlist and repeat mode names, written
	 * by saveStringConstant and read by getPlaylistMode. The list scroll position is kept apart
	 * from these, in the activity's own getPreferences file.
	 */
	private static final String STAY_CONNECTED_SHARED_PREFS = "com.mivorio.dev331365.app440174.AudioActivity";
	private static final String PLAYLIST_RES_BASENAME = "Radio86644_playlist";
	/**
	 * Cache file name sent as the FILENAME extra in loadPlaylist, expandPlaylist and savePlaylist,
	 * so all three requests refer to the same stored playlist.
	 */
	private static final String PLAYLIST_CACHE_FILENAME = PLAYLIST_RES_BASENAME + ".json";

	/**
	 * Keys under which enum names are stored; getPlaylistMode parses them back with valueOf, so
	 * renaming an enum constant makes a previously stored value throw IllegalArgumentException.
	 */
	public static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
	public static final String REPEAT_MODE_KEY = "REPEAT_MODE";

	/**
	 * Static helper shared by every instance; onCreate reads its "list" setting when setting up
	 * the action bar.
	 */
	private static ActionBarTheme sThemeHelper = new ActionBarTheme();
	/**
	 * -1 means the theme has not been resolved yet; onCreate asks ActionBarHelper for it only in
	 * that case.
	 */
	int themeId = -1;

	/**
	 * True when the playlist comes from the manager service rather than straight from resource
	 * arrays; it selects the path taken in onCreate, re-expansion or reload in onRestart, and
	 * saving in onStop, and it is kept in the instance state.
	 */
	private boolean playlistExpandable;
	/**
	 * Permission flags checked both when onCreateContextMenu adds the matching items and again
	 * when onContextItemSelected handles them.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;

	/**
	 * When false, onCreateOptionsMenu removes the share action instead of wiring its provider.
	 */
	private boolean shareEnabled = false;

	/**
	 * Content view of dialog 2, replaced each time that dialog is created; onPrepareDialog fills
	 * it and onSaveInstanceState reads its scroll position.
	 */
	private View trackInfoView;
	/**
	 * While true, onPrepareDialog fills dialog 2 and onSaveInstanceState records the scroll
	 * offset; onCreate also passes a max age of 0 to loadPlaylist when it is set.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the info dialog, captured in onSaveInstanceState, restored in onCreate and
	 * reset to 0 by refreshTrackInfoView.
	 */
	int trackInfoScrollY;

	boolean timeHidden = false;

	/**
	 * List view state taken from the restored bundle and applied once in onResume, then cleared so
	 * it is not applied again.
	 */
	private Parcelable listState;

	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;

	private static boolean sEnabled = true;

	Playlist playlist;

	boolean cacheServiceBound;
	/**
	 * One-shot autoplay request consumed by refreshList; onCreate clears it.
	 */
	boolean listNeedsRefresh;
	AudioService audioService;

	/**
	 * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
	 */
	private boolean retainingConfig;

	/**
	 * Binding state for the playback service. onStart binds only when both flags are false,
	 * playTrack sets serviceBinding when it binds, and onStop unbinds when either is true and then
	 * clears both. Keeping them accurate matters because unbindService throws
	 * IllegalArgumentException for a connection that was never bound.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;

	/**
	 * Last text passed to setTrackTitle; it is saved in the bundle and written back to the title
	 * view in onCreate.
	 */
	String statusText;

	TextView currentTimeView;
	SeekBar seekBar;

	private ImageView backgroundImage;

	private TextView trackTitleView;
	
	/**
	 * Bundle keys used by onSaveInstanceState and read back in onCreate; GETTING_TRACK_INFO_KEY
	 * holds the item whose info load was still under way.
	 */
	private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
	private static final String REFRESH_PROGRESS_KEY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
	private static final String STATUS_TEXT_KEY = "StatusText";

	private static final String LIST_STATE_KEY = "listState";

	/**
	 * Refresh action item, non-null only while the menu keeps it. refreshProgressPending records a
	 * spinner request made before the item existed, and needRefreshAction decides whether
	 * onCreateOptionsMenu keeps the item at all.
	 */
	private MenuItem refreshMenuItem;
	private boolean refreshProgressPending;
	private boolean needRefreshAction;

	/**
	 * Added to adapter positions to get playlist indexes in onListItemClick, onCreateContextMenu
	 * and onContextItemSelected.
	 */
	private int listOffset;
	
	/**
	 * Holds the most recent playlist manager receiver created by this activity
	 */
	private Radio86644PlaylistManagerReceiver playlistReceiver;

	/**
	 * Holds the most recent audio broadcast receiver created by this activity
	 */
	private Radio86644AudioServiceReceiver audioServiceReceiver;

	/**
	 * Holds the most recent RingtoneReceiver created by this activity
	 */
	private Radio86644SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Infrastructure for updating metadata 
	 */
	private RadioCacheRefreshTask cacheRefreshTask;
	/**
	 * When audioCacheService is non-null the context-menu handlers call it directly; otherwise
	 * download and delete go out as intents to AudioCacheService.
	 */
	AudioCacheStore cacheStore;
	AudioCacheService audioCacheService;
	/**
	 * Item whose info is being fetched. It is set before showDialog(3), kept across recreation,
	 * and cleared by hideTrackInfoLoading or when the asset cannot be opened; infoLoadTask holds
	 * the running loader so onDestroy can cancel it.
	 */
	AudioItem pendingTrackItem;
	TrackInfoTask infoLoadTask;

	/**
	 * Created on the thread that builds the activity; it is used to post the track-info fallback
	 * and error runnables from onPrepareDialog.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Posted through currentTimeView.postDelayed with a 1000 ms delay by updateNowPlaying while
	 * the service is playing.
	 */
	Runnable positionUpdater = new Radio86644ProgressUpdater(this);

	PositionTimer playbackTimer = new PositionTimer(new Radio86644TimeBlinker(this));

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	/**
	 * Handles connection to the Audio playback service
	 */
	private ServiceConnection playerConnection = new Radio86644AudioServiceConnection(this);
	/**
	 * Connection object for the cache service.
	 */
	private ServiceConnection cacheConnection = new Radio86644CacheServiceConnection(this);
	
	/**
	 * Single toast reused by showToast, so a new message replaces the text of the same toast
	 * instead of stacking new ones.
	 */
	private Toast toast = null;

	/*************************************************************
	 * VIEW HANDLERS
	 */

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onActivityBackPressed(this);
	    super.onBackPressed();
	}

	@Override
	public void onClick(final View view) {
		if (view != null) {
			final int buttonId = view.getId();
			if (buttonId == R.id.play) {
				if (audioService != null) {
					// The playlist is handed over and applied before the PLAY intent, so the
					// TRACK_INDEX extra refers to this playlist; without a playlist the index
					// falls back to 0.
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev331365.app440174.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentTrackIndex() : 0);
					// Same player type value that onStart puts on its bind intent.
					intent.putExtra("com.mivorio.dev331365.app440174.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (buttonId == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (buttonId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (buttonId == R.id.prev) {
				// When the service holds this playlist's tracks, the service changes track.
				// Otherwise only the local cursor moves and the list redraws to show the new
				// current row, and nothing starts playing.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (buttonId == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (buttonId == R.id.indicator_shuffle_box) {
				// Toggles between two modes: any mode other than SEQUENTIAL switches to
				// SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (buttonId == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist the mode
				// counts as OFF, so the first tap selects ONE_TRACK.
				final RepeatMode repeat = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch(repeat) {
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

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean actionComplete = false;
		final int id = item.getItemId();
		if (id != -1) {
			// For example, adapter position 3 with listOffset 0 gives playlist index 3.
			final int position = id + listOffset;
			switch (item.getGroupId()) {
            case 1:
                // Groups 1 to 3 map to the three RingtoneManager types; setAsSound performs the
                // remaining checks and reports failures by toast.
                if (ringtoneAllowed) {
                    setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                }
                actionComplete = true;
                break;
            case 2:
                if (notificationAllowed) {
                    setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                actionComplete = true;
                break;
            case 3:
                if (alarmAllowed) {
                    setAsSound(position, RingtoneManager.TYPE_ALARM);
                }
                actionComplete = true;
                break;
            case 4:
            	if (shareAllowed) {
            		Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							// The text is built from the item's title, artist, album, year and
							// possibly its uri; if it comes back empty, the activity title is used
							// instead.
							String message = buildListeningText(audioItem);
							if (message.length() == 0) {
								message = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(Radio86644.this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, message);
						} else {
							Toast.makeText(Radio86644.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Radio86644.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
            	}
            	actionComplete = true;
            	break;
            case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						// The item is stored first because onPrepareDialog for dialog 3 reads
						// pendingTrackItem to start the loader.
						pendingTrackItem = audioItem;
						Radio86644.this.showDialog(3);
					}
				}
            	actionComplete = true;
				break;
            case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					// Groups 11 and 12 download only downloadable items that are not live streams.
					// The direct call is used when the cache service is connected, otherwise a
					// DOWNLOAD intent is sent; 11 passes true for autoplay on both paths and 12
					// passes false.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.mivorio.dev331365.app440174.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev331365.app440174.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev331365.app440174.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
                actionComplete = true;
                break;
            case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev331365.app440174.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev331365.app440174.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev331365.app440174.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
                actionComplete = true;
                break;
            case 13:
				// Cancelling needs a connected cache service; there is no intent fallback, so
				// without it the item does nothing.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
                actionComplete = true;
                break;
            case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						// Deletion of the cached file falls back to a DELETE intent when the cache
						// service is not connected.
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev331365.app440174.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev331365.app440174.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
                actionComplete = true;
                break;
            case 14:
            	// Groups 14 and 15 both start the chosen track.
            	playTrack(position);
            	actionComplete = true;
            	break;
            case 15:
            	playTrack(position);
            	actionComplete = true;
            	break;
            case 16:
            	// Pause and stop act only when the row is the current track of a service playlist
            	// with the same tracks. applyPlaylist and setAutoResume(false) are called before
            	// the intent is sent.
            	if (audioService != null && playlist != null && playlist.hasSameTracks(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
    				audioService.applyPlaylist();
    				audioService.setAutoResume(false);
        			startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));	
            	}
            	actionComplete = true;
            	break;
            case 17:
            	if (audioService != null && playlist != null && playlist.hasSameTracks(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
    				audioService.applyPlaylist();
    				audioService.setAutoResume(false);
        			startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));	
            	}
            	actionComplete = true;
            	break;
            case 18:
            	// On the playing track the service rewinds and the stored progress is zeroed. For
            	// any other track only the cache's stored progress is reset, which needs the cache
            	// service, and the list redraws only when something changed.
            	if (audioService != null && playlist != null) {
        			boolean refresh = false;
        			if (playlist.hasSameTracks(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {
        				audioService.applyPlaylist();
        				audioService.setAutoResume(false);
        				audioService.rewind();
            			if (audioCacheService != null) {
            				audioCacheService.setProgress(playlist.getTrackUri(position), 0);
            			}
            			refresh = true;
        			} else if (audioCacheService != null) {
        				audioCacheService.setProgress(playlist.getTrackUri(position), 0);
        				refresh = true;
        			}
        			if (refresh) {
        				BaseAdapter adapter = (BaseAdapter) getListAdapter();
        				if (adapter != null) {
        					adapter.notifyDataSetChanged();
        				}
        			} 
            	}
            	actionComplete = true;
            	break;
            default:
	            actionComplete = super.onContextItemSelected(item);
			}
		} else {
			actionComplete = super.onContextItemSelected(item);
		}
		return actionComplete;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// NO_ID leaves the inflated layout's own ids untouched, so the findViewById calls
			// below still find the play, pause and stop buttons.
			stub.setInflatedId(View.NO_ID);
			final View infl = stub.inflate();
			if (infl == null) {
				stub.setVisibility(View.GONE);
			} else {
				final TextView textView = (TextView) infl.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						// parseColor throws IllegalArgumentException for an unparseable string;
						// the catch then leaves the default color.
						textView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Bad color code - just don't set
					}
				}
			}
		}

		// Wire up play/pause/stop buttons
		if (playButton == null) {
			// The buttons are looked up only when not yet cached; updatePlayButtons repeats the
			// same lazy lookup later.
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		if (themeId == -1) {
			// Resolved once; it is reused by onStart's updateTheme and by the share fallback
			// title.
			themeId = ActionBarHelper.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, sThemeHelper.getSetting(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		final ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			// The background image is released again in onDestroy.
			ImageLoader.loadResource(backgroundImage, getResources(), R.drawable.radio86644_background_image);
		}
		final View backgroundView = findViewById(R.id.background_frosting);
		if (backgroundView != null) {
			backgroundView.setBackgroundColor(0x7F333333);
		}

		// Set when an info load was still running at save time; it makes the playlist load below
		// pass a max age of 0.
		boolean restorePendingTask = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
			pendingTrackItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
			if (pendingTrackItem != null) {
				restorePendingTask = true;
			}
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
			if (statusText != null) {
				// trackTitleView is still null here, so setTrackTitle looks the view up before
				// writing the text.
				setTrackTitle(statusText);
			}
			refreshProgressPending = savedInstanceState.getBoolean(REFRESH_PROGRESS_KEY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
		}

		listNeedsRefresh = false;
		// When the manager is idle, an expandable playlist is loaded from its cache file with a
		// max age of 86400000 ms (24 hours), or 0 while track info is showing or pending. A fixed
		// playlist is built straight from the resource arrays and shown at once.
		if (!Radio86644_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Radio86644_track_types,
					R.array.Radio86644_track_files);
			if (playlistExpandable) {
		    	needRefreshAction = true;
		    	loadPlaylist(!showingTrackInfo && !restorePendingTask ? 86400000L : 0L);
			} else {
				playlist = new PlaylistBuilder(this)
				    .setFolder("Radio86644/radio_playlist_440174_331365_86644")
				    .addTracks(this, 
					    R.array.Radio86644_track_files,
					    R.array.Radio86644_track_titles,
					    R.array.Radio86644_track_descriptions,
					    R.array.Radio86644_track_types)
				    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
				    .setPlaylistMode(getPlaylistMode())
				    .setRepeatMode(RepeatMode.OFF)
				    .setActivityName(getClass().getName())
				    .build();
				refreshList(listView);
			}
		} else {
			// While the manager is busy, the flags are recomputed only on a fresh start, since
			// otherwise they were restored from the bundle. The spinner request is recorded and
			// shown once the menu exists.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, 
						R.array.Radio86644_track_types,
						R.array.Radio86644_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio86644_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Makes the volume keys change the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onActivityCreated(this);
		ActivityInitializer.initialize(this);
	    // Records the current rotation as lastRotation.
	    final WindowManager mWM = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    final Display mDisplay = mWM.getDefaultDisplay();
		if (mDisplay != null) {
			lastRotation = mDisplay.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The cast relies on the list view being the only view registered for a context menu,
		// which onCreate does.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int originalPosition = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(originalPosition)) {
			final AudioItem audioItem = playlist.getItem(originalPosition);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneAllowed && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		final Dialog dlg;
		switch (id) {
		case 0:
			dlg = DialogFactory.createDialog(this);
			break;
		case 2:
			final LayoutInflater inflater = LayoutInflater.from(this);
			// A new info view is inflated on each creation and stored, since onPrepareDialog and
			// onSaveInstanceState look up its children.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dlg = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new ClearLoadingOnClick(this))
			.setOnCancelListener(new ClearLoadingOnCancel(this))
			.create();
			break;
		case 3:
			final ProgressDialog progressDialog = new ProgressDialog(this);
			dlg = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog goes through CancelTaskOnCancel, which receives this
			// activity.
			progressDialog.setOnCancelListener(new CancelTaskOnCancel(this));
			break;
		default:
			dlg = super.onCreateDialog(id);
			break;
		}
		return dlg;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater mi = getSupportMenuInflater();
		mi.inflate(R.menu.radio_list_options_menu, menu);

		if (shareEnabled) {
			final MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				final ShareActionProvider provider = (ShareActionProvider) menuItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
	
		mi.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
		    if (refreshProgressPending) {
		    	showRefreshProgress();
		    }
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onActivityDestroyed(this);
		super.onDestroy();

		if (infoLoadTask != null) {
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}

		pendingTrackItem = null;

		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView list, final View view, final int position, final long id) {
		final int originalPosition = position + listOffset;
		if (originalPosition >= 0) {
			playTrack(originalPosition);
		}
		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean actionHandled = false;
		switch (item.getItemId()) {
		case R.id.refresh:
			// The scroll position is saved before expanding, so refreshList can restore it when
			// the new list arrives.
			savePreferences();
			expandPlaylist();
			actionHandled = true;
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			actionHandled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			actionHandled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			actionHandled = true;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				actionHandled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				actionHandled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				actionHandled = true;
			}
			break;
		default:
			break;
		}
		if (!actionHandled) {
			if (ActionBarHelper.handleOptionsItem(this, item)) {
				actionHandled = true;
			} else {
				actionHandled = super.onOptionsItemSelected(item);
			}
		}
		return actionHandled;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onActivityPaused(this);
		super.onPause();
		savePreferences();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					// Title
					final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						// A null or empty title falls back to the track_has_no_title string.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title)); 
						}
					}

					// Artist
					final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					final View artistLine = trackInfoView.findViewById(R.id.artist_line);
					final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE); 
						if (artistLine != null) artistLine.setVisibility(View.VISIBLE); 
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						} 
					} else {
						if (artistHeading != null) artistHeading.setVisibility(View.GONE); 
						if (artistLine != null) artistLine.setVisibility(View.GONE); 
						if (artistText != null) artistText.setVisibility(View.GONE); 
					}
					
					// Album
					final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					final View albumLine = trackInfoView.findViewById(R.id.album_line);
					final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE); 
						if (albumLine != null) albumLine.setVisibility(View.VISIBLE); 
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						} 
					} else {
						if (albumHeading != null) albumHeading.setVisibility(View.GONE); 
						if (albumLine != null) albumLine.setVisibility(View.GONE); 
						if (albumText != null) albumText.setVisibility(View.GONE); 
					}
					
					// Year
					final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					final View yearLine = trackInfoView.findViewById(R.id.year_line);
					final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE); 
						if (yearLine != null) yearLine.setVisibility(View.VISIBLE); 
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						} 
					} else {
						if (yearHeading != null) yearHeading.setVisibility(View.GONE); 
						if (yearLine != null) yearLine.setVisibility(View.GONE); 
						if (yearText != null) yearText.setVisibility(View.GONE); 
					}
					
					// Shoutcast
					final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE); 
						if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE); 
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						} 
					} else {
						if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE); 
						if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE); 
						if (shoutcastText != null) shoutcastText.setVisibility(View.GONE); 
					}
					
					// Description
					final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE); 
						if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE); 
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted rather than run at once, so it runs on a later turn of
								// the UI thread after the new text has been applied.
								scrollView.post(new ScrollToLastRunnable(this, scrollView));
							}
						} 
					} else {
						if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE); 
						if (descriptionLine != null) descriptionLine.setVisibility(View.GONE); 
						if (descriptionText != null) descriptionText.setVisibility(View.GONE); 
					}
				}
			}
		} else if (id == 3) {
			// Get track info and display it
			final AudioItem workingItem = pendingTrackItem;
			if (workingItem != null) {
				if (workingItem.getTrackType().isLiveStream()) {
					// Get metadata from remote source
					pendingTrackItem = workingItem;
					final MetadataLoadedCallback callback = new MetadataLoadedCallback(
							this, 
							workingItem);
					final RemoteTrackInfoLoader task = new RemoteTrackInfoLoader(callback);
					infoLoadTask = task;
					task.execute(workingItem.getUri());
				} else {
					// Get metadata from local source
					pendingTrackItem = workingItem;
					final TrackMetadataDialogListener callback = new TrackMetadataDialogListener(
							this, 
							workingItem);
					if (workingItem.isAsset()) {
						// ...from assets
						final MediaMetadataTask task = new MediaMetadataTask(callback);
						infoLoadTask = task;
						try {
							// The asset name is the playlist folder, or the built-in folder when
							// there is no playlist, joined to the uri by "/"; for example folder F
							// and uri a.mp3 give F/a.mp3, and an empty folder leaves the uri
							// unchanged.
							String assetName = workingItem.getUri();
							final String assetPath = playlist != null ? playlist.getFolder()
									: "Radio86644/radio_playlist_440174_331365_86644";
							if (assetPath != null && !"".equals(assetPath)) {
								assetName = assetPath + "/" + assetName;
							}
							task.execute(getAssets().openFd(assetName));
						} catch (IOException e) {
							// Can't open the file
							e.printStackTrace();
							// When the asset cannot be opened, the loading state is cleared and
							// ShowTrackInfoRunnable is posted with the item.
							infoLoadTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoRunnable(this, workingItem));
							}
						}
					} else {
						// ...from a non-asset uri
						final RemoteTask task = new RemoteTask(callback);
						infoLoadTask = task;
						task.execute(workingItem.getUri());
					}
				}
			} else {
				if (handler != null) {
					// Dialog 3 shown with no pending item posts the error notifier instead of
					// starting any loader.
					handler.post(new Radio86644TrackInfoErrorNotifier(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onActivityRestarted();
			final PlaylistResult status = Radio86644_PlaylistManager.getStatus(this);
			if (status == PlaylistResult.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistResult.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle state) {
		super.onRestoreInstanceState(state);
		// Only stored here; it is applied in onResume.
		listState = state.getParcelable(LIST_STATE_KEY);
	}

	@Override
	protected void onResume() {
		
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration-change restart; onPause clears the flag again.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle state) {
		super.onSaveInstanceState(state);
		// List state goes both into the field and into the bundle.
		listState = getListView().onSaveInstanceState();
		state.putParcelable(LIST_STATE_KEY, listState);

		// The pending item is written only when set; onCreate reads a missing key as null, which
		// means no restore.
		if (pendingTrackItem != null) {
			state.putParcelable(GETTING_TRACK_INFO_KEY, pendingTrackItem); 
		}

		state.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				// The scroll offset is taken from the live dialog view only while the info dialog
				// is showing; otherwise the last stored value is not rewritten.
				final View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					state.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
				}
			}
		}
		state.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
		state.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
		state.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
		state.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
		state.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
		state.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
		state.putBoolean(REFRESH_PROGRESS_KEY, refreshProgressPending);
		state.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
		state.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
		state.putString(STATUS_TEXT_KEY, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onActivityStarted(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		// The player type from podcast preferences is reread on every start.
		playerType = PodcastPreferences.getDefaultPlayMode(this);

		if (!serviceConnected && !serviceBinding) {
			// Bind to our playback service, creating it if it isn't running yet
			serviceBinding = true;
			final Intent intent = new Intent("com.mivorio.dev331365.app440174.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev331365.app440174.extra.PLAYER_TYPE", 3);
			// BIND_AUTO_CREATE creates the service if it is not running; serviceBinding is set
			// first so onStop unbinds even if the connection has not completed.
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			
			// Register a broadcast receiver to pick up state changes while we're up and running
			final IntentFilter audioFilter = new IntentFilter("com.mivorio.dev331365.app440174.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev331365.app440174.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev331365.app440174.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev331365.app440174.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev331365.app440174.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Radio86644AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioFilter);
			}
		}

		if (ringtoneReceiver == null) {
			// Success and error results of SetRingtoneService, started by setAsSound, reach this
			// receiver.
			final IntentFilter ringtoneFilter = new IntentFilter(
					"com.mivorio.dev331365.app440174.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev331365.app440174.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio86644SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}

		if (playlistReceiver == null) {
			// Load, not-loaded, saved, expanded and error broadcasts from the playlist manager,
			// answering loadPlaylist, expandPlaylist and savePlaylist.
			final IntentFilter playlistFilter = new IntentFilter(
					"com.mivorio.dev331365.app440174.Radio86644.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev331365.app440174.Radio86644.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev331365.app440174.Radio86644.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev331365.app440174.Radio86644.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev331365.app440174.Radio86644.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio86644PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistFilter);
			}
		}

		// Does nothing until audioService is set and holds this playlist's tracks.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			if (!Radio86644_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}

		// Stop any database update tasks
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}

		// Unbind from the service to let it go away when we exit
		if (serviceConnected || serviceBinding) {
			// Unbinding while only serviceBinding is set also covers a bind that has not connected
			// yet.
			unbindService(playerConnection);
			serviceConnected = false;
			serviceBinding = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Dropping the cached title view makes updateNowPlaying write the title again on the next
		// start, because it sets the title only when this view is null.
		trackTitleView = null;
    	seekBar = null;

    	// Also clears refreshProgressPending, so no spinner is restored after a restart.
    	hideRefreshProgress();

		ActivityTracker.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/*************************************************************
	 * HELPER METHODS
	 */

	/**
	 * Player type chosen in the podcast preferences
	 */
	private SourceType playerType = SourceType.STREAM;
	
	/**
	 * Builds "title (artist, album, year)" with only the non-empty parts, then appends the uri
	 * after a space when it is visible, and wraps the result in the listening_to string. For
	 * example, title Song, artist A, no album and year 1999 give "Song (A, 1999)". An empty title
	 * uses the uri alone, or an empty string when the uri is empty too; a null item yields an
	 * empty title.
	 */
	private String buildListeningText(final AudioItem audioItem) {
		String baseTitle = "";
		if (audioItem != null) {
			baseTitle = audioItem.getTitle();
			if (baseTitle != null && baseTitle.length() > 0) {
				final String artist = audioItem.getArtist();
				final String album = audioItem.getAlbum();
				final String year = audioItem.getYear();
				final boolean haveArtist = artist != null && artist.length() > 0;
				final boolean haveAlbum = album != null && album.length() > 0;
				final boolean haveYear = year != null && year.length() > 0;
				if (haveArtist || haveAlbum || haveYear) {
					final StringBuilder titleBuilder = new StringBuilder();
					titleBuilder
					.append(baseTitle)
					.append(" (");
					if (haveArtist) {
						titleBuilder.append(artist);
						if (haveAlbum) {
							titleBuilder
							.append(", ")
							.append(album);
						}
						if (haveYear) {
							titleBuilder
							.append(", ")
							.append(year);
						}
					} else if (haveAlbum) {
						titleBuilder.append(album);
						if (haveYear) {
							titleBuilder
							.append(", ")
							.append(year);
						}
					} else if (haveYear) {
						titleBuilder.append(year);
					}
					titleBuilder.append(")");
					baseTitle = titleBuilder.toString();
				}
				if (audioItem.isUriVisible()) {
					if (baseTitle.length() > 0) {
						baseTitle = baseTitle + " ";
					}
					baseTitle = baseTitle + audioItem.getUri();
				}
			} else {
				final String displayUri = audioItem.getUri();
				if (displayUri != null && displayUri.length() > 0) {
					baseTitle = audioItem.getUri();
				} else {
					baseTitle = ""; 
				}
			}
		}
		return getString(R.string.listening_to, baseTitle);		
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item exists, it is not a live stream, and telephony is present for the ringtone type. Each
	 * failure shows a toast, and only when every check passes does SetRingtoneService start with
	 * the item, the playlist folder and the type.
	 */
	private void setAsSound(final int position, final int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = null; 
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(Radio86644.this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(Radio86644.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						final Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev331365.app440174.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.mivorio.dev331365.app440174.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev331365.app440174.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// getSoundTypeName throws for types other than the three RingtoneManager values, so
			// only those may be passed here.
			Toast.makeText(Radio86644.this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load the cached playlist file, passing maxAge in milliseconds; the
	 * outcome returns as one of the broadcasts registered in onStart.
	 */
	private void loadPlaylist(final long maxAge) {
		final Intent intent = new Intent("com.mivorio.dev331365.app440174.Radio86644.PlaylistManager.action.LOAD", null, this, Radio86644_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME", PLAYLIST_CACHE_FILENAME);
		intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use, otherwise swaps the playlist into the existing one, then
	 * restores the scroll position saved by savePreferences (index and top offset, both 0 by
	 * default).
	 */
	void refreshList(final ListView listView) {
		if (listView != null) {

			if (getListAdapter() == null) {
		    	setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio86644));
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
			    	adapter.setPlaylist(playlist);
				}
			}
			
			final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				final int listIndex = preferences.getInt("listIndex", 0);
				final int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// One-shot autoplay. While listNeedsRefresh is set, track 0 starts if the service is
			// stopped, or if it is paused with another playlist's tracks. The flag is cleared only
			// when both the playlist and the service are present.
			if (listNeedsRefresh && playlist != null && audioService != null) {
				final boolean sameTracks = playlist.hasSameTracks(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !sameTracks)) {
					playTrack(0);
				}
				listNeedsRefresh = false;
			}
		}
	}

	/**
	 * Hands the given playlist to the playback service. When the service plays a different playlist with the
	 * same source, its current track is carried over; with an unrelated playlist nothing is handed over.
	 */
	void updateServicePlaylist(final Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			final Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds the activity's current playlist, the track
				// carry-over is skipped and only the playback state is copied.
				if (!servicePlaylist.isSamePlaylist(playlist)) {
					if (!servicePlaylist.hasSameTracks(newPlaylist)) {
						return;
					}
					int currentIndex = servicePlaylist.getCurrentTrackIndex();
					// If the service playlist's current index is -1 or does not point at the item
					// actually playing, the item is looked up in the new playlist, first as an
					// item and then by uri; with no current item the index becomes -1.
					if (currentIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentIndex),
							audioService.getCurrentItem())) {
						final AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOfItem(currentItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's current track
					// unchanged.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentTrack(currentIndex);
					}
				}
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}
			// The new playlist is handed over even when the service had no playlist at all.
			audioService.setPlaylist(newPlaylist);
			audioService.applyPlaylist();
		}
	}

	/**
	 * Returns whether the audio cache holds a file for the given uri
	 */
	boolean isCached(final String uri) {
		// True only with a connected cache service, a non-empty uri, and a file existing at the
		// path the service maps that uri to.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Applies the mode to the local playlist and to the service's playlist, persists its name for
	 * getPlaylistMode, and shows a toast only when a message is given (options-menu calls pass
	 * null).
	 */
	private void setPlaylistMode(final PlaylistMode mode, final String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		saveStringConstant(PLAYLIST_MODE_KEY, mode.name());
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void setRepeatMode(final RepeatMode repeatMode, final String message) {
		if (audioService != null) {
			// The repeat mode goes to the service itself and not to its playlist, unlike the
			// shuffle mode.
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		saveStringConstant(REPEAT_MODE_KEY, repeatMode.name());
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void saveStringConstant(final String key, final String value) {
		final SharedPreferences preferences = getSharedPreferences(STAY_CONNECTED_SHARED_PREFS, Context.MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) { 
				editor.putString(key, value);
				// commit writes synchronously, so getPlaylistMode sees the value on its next read.
				editor.commit();
			}
		}
	}

	private void showToast(final String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Play is hidden and pause shown only while playing and the service holds this playlist's
	 * tracks; in every other state the reverse applies. The stop button is left as it is.
	 */
	void updatePlayButtons(final boolean isPlaying) {
		final boolean isPlayingPlaylist = isPlaying && isPlayingPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets the current index, then takes the item from the adapter at the same index, so adapter
	 * and playlist order must match. With a service, the playlist is handed over, auto-resume is
	 * turned off and PLAY is sent with the index; without an item or a service, only the local
	 * index changes.
	 */
	void playTrack(final int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentTrack(trackIndex);
		}
		final AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);
		if (audioItem != null) {

			if (audioService != null) {
				// Hand our playlist to the service and start the selected track
				audioService.setPlaylist(playlist);
				audioService.applyPlaylist();
				audioService.setAutoResume(false);

				final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev331365.app440174.extra.TRACK_INDEX", trackIndex);
				startService(intent);

				// Clearing the cached title view makes the updateNowPlaying call below rewrite the
				// title for the new track.
				trackTitleView = null;

				if (!serviceConnected) {
					// Not bound to the service yet, so bind to it
					serviceBinding = true;
					// Binds with the PLAY intent when not yet connected; once connected, the
					// now-playing display is refreshed directly instead.
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	final boolean isPlayingPlaylist() {
	    // Compares tracks, not identity, so a copy of the playlist with the same tracks still
	    // counts.
	    return audioService != null && playlist != null && playlist.hasSameTracks(audioService.getPlaylist());
	}

	void setCurrentTime(final String timeStamp) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeStamp);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name for toasts and throws
	 * IllegalArgumentException for any other value.
	 */
	private String getSoundTypeName(final int ringtoneType) {
		final String typeName;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	void setTrackTitle(final String title) {
		// statusText is stored even when the view is missing, so the text still reaches the saved
		// state.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Builds a playlist with only the folder and modes and hands it to the manager through
	 * setCurrentPlaylist together with the resource array ids. The manager is asked to expand it
	 * and save it afterwards, and the refresh spinner starts. The local variable shadows the
	 * field, so the activity's playlist is not changed here.
	 */
	final void expandPlaylist() {
		// Start the playlist
		final Intent intent = new Intent("com.mivorio.dev331365.app440174.Radio86644.PlaylistManager.action.EXPAND", null,	getApplicationContext(), Radio86644_PlaylistManager.class);
		final Playlist playlist 
	    = new PlaylistBuilder(this)
	        .setFolder("Radio86644/radio_playlist_440174_331365_86644")
	        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
	        .setPlaylistMode(getPlaylistMode())
	        .setRepeatMode(RepeatMode.OFF)
	        .setActivityName(getClass().getName())
	        .build();
		if (playlist != null) {
			Radio86644_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILES_RES_ID", R.array.Radio86644_track_files);
			intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio86644_track_titles);
			intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio86644_track_descriptions);
			intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio86644_track_types);
			intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME", PLAYLIST_CACHE_FILENAME);
			intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If the builder returns null, the current list is redrawn instead of starting an
			// expansion.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Order of precedence: the saved preference, then the local playlist, then the service's mode
	 * when it holds a playlist, and finally SEQUENTIAL. valueOf throws for a stored name that
	 * matches no constant.
	 */
	final PlaylistMode getPlaylistMode() {
		final String savedMode = getSharedPreferences(STAY_CONNECTED_SHARED_PREFS, Context.MODE_PRIVATE)
				.getString(PLAYLIST_MODE_KEY, null);
		PlaylistMode saveMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
		if (saveMode == null) {
			if (playlist != null) {
				saveMode = playlist.getPlaylistMode();
			} else if (audioService != null && audioService.getPlaylist() != null) {
				saveMode = audioService.getPlaylistMode();
			} else {
				saveMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return saveMode;
	}

	/**
	 * Stores the first visible row and the pixel offset of its top; for example, index 5 with top
	 * -20 is later restored by refreshList as setSelectionFromTop(5, -20). Playback state and
	 * current track are added only when a playlist exists.
	 */
	private void savePreferences() {
		final int top;
		final int index = getListView().getFirstVisiblePosition();
		final View listItemView = getListView().getChildAt(0);
		top = listItemView == null ? 0 : listItemView.getTop();
		final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
				}
				editor.commit();
			}
		}
	}

	final void savePlaylist() {
    	final Intent intent = new Intent("com.mivorio.dev331365.app440174.Radio86644.PlaylistManager.action.SAVE", null, this, Radio86644_PlaylistManager.class);
    	intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME", PLAYLIST_CACHE_FILENAME);
		// The playlist is placed in the manager's static slot before the SAVE intent starts, so
		// the save request has a playlist to read.
		Radio86644_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private boolean hasTelephony() {
		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null) {
			// A missing telephony manager counts as telephony being present.
			return true;
		}
		return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's now-playing text unless it equals the no_track string, then appends
	 * the current item's uri when visible. Without a service track, the playlist's current track
	 * goes through buildListeningText. If the text is still empty, the activity title is used.
	 */
	private Intent createShareIntent() {
		String message = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
    		final String nowPlaying = audioService.getNowPlayingText();
    		if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(
    				getString(R.string.no_track))) {
    			message = getString(R.string.listening_to, nowPlaying);
    		} 
    		final AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.isUriVisible()) {
				if (message.length() > 0) {
					message = message + " ";
				}
				message = message + currentItem.getUri(); 
			}
		} else if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
			message = buildListeningText(playlist.getCurrentItem());
		}
		if (message.length() == 0) {
			message = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(Radio86644.this, themeId));
		}
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		return shareIntent;
	}

	/**
	 * When the refresh item does not exist yet, only the request is recorded; onCreateOptionsMenu
	 * applies it once the item exists.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		} else {
			refreshProgressPending = true;
		}		
	}

	/**
	 * Also clears any deferred request, so a spinner asked for earlier is not shown later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}		
		refreshProgressPending = false;
	}

	/**
	 * Acts only while the service holds this playlist's tracks. A position of -1 or no current
	 * track shows "0:00". While playing, positionUpdater is posted after 1000 ms, and the play and
	 * pause buttons are updated in every case.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
	    		final int seekPosition = audioService.getPosition();
	    		if (seekPosition != -1) {
	    			setCurrentTime(TimeFormat.format(seekPosition));
	    		} else {
	    			setCurrentTime("0:00");
	    		}
	    		if (audioService.isPlaying()) {
    				if (currentTimeView != null) {
    					currentTimeView.postDelayed(positionUpdater, 1000L);
    				}
	    		}
	    	} else {
	    		setCurrentTime("0:00");
	    	}
	    	updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * Clears all info fields so dialog 2 hides every optional section until new values arrive.
	 */
	void resetTrackInfo() {
		trackInfoTitle = null;
		trackInfoAlbum = null;
		trackInfoArtist = null;
		trackInfoYear = null;
		trackInfoShoutcast = null;
		trackInfoDescription = null;
	}

	/**
	 * Only resets the stored scroll offset to 0; the dialog view itself is not changed here.
	 */
	void refreshTrackInfoView() {
		trackInfoScrollY = 0;
	}

	/**
	 * Drops the loader and pending item without cancelling the loader.
	 */
	void hideTrackInfoLoading() {
		infoLoadTask = null;
		pendingTrackItem = null;
	}

}
