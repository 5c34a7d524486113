/*
 * Shows the tracks of one radio playlist in a list and drives playback through a bound
 * AudioService. onStart binds to the service and registers three broadcast receivers: audio
 * status, ringtone results and playlist manager results. onStop saves state, unbinds and
 * unregisters them, and null checks and connection flags keep each start and stop pair balanced.
 * The playlist is either built straight from resource arrays or, when it is expandable, loaded and
 * expanded by the Radio86643_PlaylistManager service. List clicks, control buttons and option and
 * context menu items become calls or intents for AudioService, AudioCacheService or
 * SetRingtoneService. Track info dialog state and the track info strings are carried across
 * recreation in the instance Bundle.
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

/**
 * Implements View.OnClickListener so that onCreate can register this activity as the click handler
 * for the play, pause and stop buttons.
 */
public class Radio86643 extends SherlockListActivity implements View.OnClickListener {
	@SuppressWarnings("unused")
	private static boolean enabled = true;
	/**
	 * Shared by every instance of the activity; onCreate reads its "list" setting when it sets up
	 * the action bar.
	 */
	private static ActionBarTheme themeHelper = new ActionBarTheme();
	/**
	 * -1 means the theme has not been resolved yet; onCreate asks ActionBarHelper for it only
	 * while it is still -1.
	 */
	int themeId = -1;
	/**
	 * Refreshed from PodcastPreferences on every onStart, so it follows preference changes made
	 * while the activity was stopped.
	 */
	private SourceType streamingMode = SourceType.STREAM;
	Playlist playlist;
	/**
	 * One Toast reused by showToast: it is created once with empty text, and each later message
	 * replaces the text of that same toast.
	 */
	private Toast toast = null;
	/**
	 * The title and seek bar views are looked up lazily and nulled in onStop, so the next use
	 * finds them again with findViewById.
	 */
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	SeekBar seekBar;
	TextView timeCurrentView;
	AudioService audioService;
	/**
	 * Bound in onStart or playTrack and unbound in onStop; serviceConnected and bindingPending
	 * record whether a bind is live or under way.
	 */
	private ServiceConnection audioConnection = new RadioServiceConnection(this);
	boolean serviceConnected = false;
	/**
	 * Set before every bindService call, so onStop unbinds even when the connection callback has
	 * not arrived yet, and onStart does not bind a second time.
	 */
	private boolean bindingPending = false;
	/**
	 * These flags are private and this file never assigns them, so they keep these values: the
	 * ringtone, notification and alarm entries stay off and share stays on.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * Decides in onCreateOptionsMenu whether the share item keeps its ShareActionProvider or is
	 * removed from the menu.
	 */
	private boolean shareEnabled = false;
	boolean timeHidden = false;
	private ServiceConnection cacheConnection = new CacheServiceConnection(this);
	/**
	 * While this is null, the download and delete context actions start AudioCacheService with
	 * intents instead of calling it directly.
	 */
	AudioCacheService audioCacheService;
	private Radio86643AudioServiceReceiver audioServiceReceiver;
	private Radio86643SetRingtoneReceiver ringtoneReceiver;
	private Radio86643PlaylistManagerReceiver playlistReceiver;
	/**
	 * Posts the track info runnables onto the main thread after a failed or impossible load.
	 */
	private final Handler handler = new Handler();
	/**
	 * Started and stopped through startTimeBlink and stopTimeBlink.
	 */
	PositionTimer positionTimer = new PositionTimer(
			new BlinkRunnable(this));
	boolean cacheServiceBound;
	/**
	 * updateNowPlaying posts this on the time view one second later, but only while the service is
	 * playing.
	 */
	Runnable positionUpdater = new ProgressRunnable(this);
	/**
	 * These strings fill track info dialog 2 and are written to and read back from the instance
	 * Bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Non-null while track info for this item is being fetched; it is saved under
	 * "GettingTrackInfo" so onCreate knows a load was in progress.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running metadata task; onDestroy cancels it, and hideTrackInfoLoading or a failed asset
	 * open clears it.
	 */
	TrackInfoTask trackInfoLoader;
	/**
	 * Last text passed to setTrackTitle; it is saved across recreation and shown again in
	 * onCreate.
	 */
	String statusText;
	private ImageView backgroundImage;
	private View trackInfoView;
	boolean showingTrackInfo;
	/**
	 * Holds the ListView state from onRestoreInstanceState until onResume applies it once and
	 * clears it.
	 */
	private Parcelable savedListState;
	/**
	 * Non-null only while the options menu exists and contains the refresh item;
	 * showRefreshProgress depends on it.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the menu existed, so onCreateOptionsMenu can show the
	 * spinner once the item is there.
	 */
	private boolean refreshProgressPending;
	/**
	 * True when the track list must be loaded and expanded by the playlist manager instead of
	 * being built from resources; onStop, onRestart and onCreate branch on it.
	 */
	private boolean playlistExpandable;
	/**
	 * Keeps the refresh item in the options menu; when it is false the item is removed.
	 */
	private boolean refreshActionNeeded;
	int trackInfoScrollY;
	private int displayRotation = -1;
	/**
	 * Added to adapter positions to get playlist indexes; it is private and never assigned, so it
	 * stays 0 and a list position equals a playlist index.
	 */
	private int playlistOffset;
	boolean playbackSyncPending;  // True if playlist needs to be synced to playback
	private CacheSyncTask cacheSyncTask;

	/**
	 * Save the list view state and the track info dialog state.
	 */

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The list state is also kept in the field, but the Bundle copy under "listState" is the
		// one onRestoreInstanceState reads back.
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		// Stored only while a load is pending, so the cast in onCreate gets null when nothing was
		// loading.
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog view only while the dialog is showing;
		// otherwise no "TrackInfoScrollY" is written and onCreate falls back to 0.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView
						.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		// Null strings are stored too; getString then returns null on restore, and onPrepareDialog
		// treats null the same as empty.
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		// Carries a spinner request across recreation so the new menu can honour it.
		outState.putBoolean("StartProgressWhenActionReady",
				refreshProgressPending);
		outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept in the field because the adapter and list may not be ready yet; onResume applies
		// it.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.savedListState != null) {
			// Cleared after one use so that later resumes do not jump back to an old scroll
			// position.
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		ActivityTracker.onActivityResumed(this);
	}

	@Override
	protected void onPause() {
		// The tracker is told before super.onPause, the reverse of onResume, where it is told
		// after super.onResume.
		ActivityTracker.onActivityPaused(this);
		super.onPause();
		// Writes "listIndex" and "listTop" to the activity preferences, which updateListAdapter
		// reads back to restore the scroll.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onUserLeaveHint() {
		// Nothing to do; playback keeps running.
	}

	/**
	 * Save the state of the view and stop listening for audio service events.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved on every stop unless the manager is already saving, so
		// two save requests do not overlap.
		if (playlistExpandable) {
			if (!Radio86643_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}
		if (cacheSyncTask != null) {
		    cacheSyncTask.cancel(true);
		    cacheSyncTask = null;
		}

		// Unbinds when a bind is either live or still pending; both flags are reset so that
		// onStart binds again.
		if (serviceConnected || bindingPending) {
			unbindService(audioConnection);
			serviceConnected = false;
			bindingPending = false;
		}

		// Each receiver is unregistered and nulled, which is what lets the null checks in onStart
		// register a fresh one.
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

		trackTitleView = null;
		seekBar = null;
		// Also clears refreshProgressPending, so a spinner request does not survive the stop;
		// onCreate shows it again if the manager is still expanding.
		hideRefreshProgress();

		ActivityTracker.onActivityStopped(this);
	}

	/**
	 * Register to receive audio service status updates as long as activity is
	 * running. If Audio Service is not running, start it and bind to it. If
	 * appropriate, show current position and time information.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onActivityStarted(this);
		// The theme is reapplied on every start using the themeId chosen in onCreate.
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		streamingMode = PodcastPreferences.getDefaultPlayMode(this);
		// Binds only when neither a connection nor a pending bind exists; BIND_AUTO_CREATE creates
		// the service if needed, and PLAYER_TYPE 3 is the same extra the play button sends.
		if (!serviceConnected && !bindingPending) {
			bindingPending = true;
			Intent startServiceIntent = new Intent(
					"com.mivorio.dev331365.app440174.audio.action.START",
					null, this, AudioService.class);
			startServiceIntent
					.putExtra(
							"com.mivorio.dev331365.app440174.extra.PLAYER_TYPE",
							3);
			// The service is created if it is not running.
			bindService(startServiceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Listens for the service's state, now playing text, position, track and error broadcasts,
		// all of which must carry the DEFAULT category to match.
		if (audioServiceReceiver == null) {
			IntentFilter audioReceiverFilter = new IntentFilter(
					"com.mivorio.dev331365.app440174.broadcast.STATE_CHANGED");
			audioReceiverFilter
					.addAction("com.mivorio.dev331365.app440174.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioReceiverFilter
					.addAction("com.mivorio.dev331365.app440174.broadcast.POSITION_CHANGED");
			audioReceiverFilter
					.addAction("com.mivorio.dev331365.app440174.broadcast.TRACK_CHANGED");
			audioReceiverFilter
					.addAction("com.mivorio.dev331365.app440174.broadcast.ERROR");
			audioReceiverFilter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Radio86643AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioReceiverFilter);
			}
		}
		// Receives the outcome actions of SetRingtoneService, which setTrackAsSound starts.
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneReceiverFilter = new IntentFilter(
					"com.mivorio.dev331365.app440174.SetRingtoneService.RINGTONE_SET");
			ringtoneReceiverFilter
					.addAction("com.mivorio.dev331365.app440174.SetRingtoneService.ERROR");
			ringtoneReceiverFilter
					.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new Radio86643SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneReceiverFilter);
			}
		}
		// Receives the playlist manager's loaded, not loaded, saved, expanded and error broadcasts
		// that follow loadPlaylist, savePlaylist and expandPlaylist.
		if (playlistReceiver == null) {
			IntentFilter playlistReceiverFilter = new IntentFilter(
					"com.mivorio.dev331365.app440174.Radio86643.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistReceiverFilter
					.addAction("com.mivorio.dev331365.app440174.Radio86643.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistReceiverFilter
					.addAction("com.mivorio.dev331365.app440174.Radio86643.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistReceiverFilter
					.addAction("com.mivorio.dev331365.app440174.Radio86643.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistReceiverFilter
					.addAction("com.mivorio.dev331365.app440174.Radio86643.PlaylistManager.broadcast.ERROR");
			playlistReceiverFilter.addCategory("android.intent.category.DEFAULT");
			playlistReceiver = new Radio86643PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistReceiverFilter);
			}
		}
		// bindService completes asynchronously, so right after a new bind audioService may still
		// be null and this call then changes nothing.
		updateNowPlaying();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// Dialog ids used here: 0 comes from DialogFactory, 2 is the track info dialog and 3 is
		// the indeterminate loading dialog; any other id goes to the superclass.
		switch (id) {
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;
		case 2:
			// The inflated view is kept in a field so that onPrepareDialog can fill it and
			// onSaveInstanceState can read its scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogClickListener(this))
					.setOnCancelListener(new DialogCancelListener(this))
					.create();
			break;
		case 3: {
			// Cancelling this dialog goes to LoadCancelListener, which receives this activity.
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new LoadCancelListener(this));
		}
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// For dialog 2, each of the artist, album, year, shoutcast and description sections shows
		// its heading, divider line and text only when its string is non-empty; otherwise all
		// three are set to GONE.
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleView = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (titleView != null) {
						// An empty or null title shows the track_has_no_title string instead of a
						// blank line.
						if (trackInfoTitle != null
								&& trackInfoTitle.length() > 0) {
							titleView.setText(trackInfoTitle);
						} else {
							titleView
									.setText(getString(R.string.track_has_no_title));
						}
					}
					View headingView = trackInfoView
							.findViewById(R.id.artist_heading);
					View lineView = trackInfoView
							.findViewById(R.id.artist_line);
					TextView tv = (TextView) trackInfoView
							.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoArtist);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
					headingView = trackInfoView
							.findViewById(R.id.album_heading);
					lineView = trackInfoView.findViewById(R.id.album_line);
					tv = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoAlbum);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
					headingView = trackInfoView.findViewById(R.id.year_heading);
					lineView = trackInfoView.findViewById(R.id.year_line);
					tv = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoYear);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
					headingView = trackInfoView
							.findViewById(R.id.shoutcast_heading);
					lineView = trackInfoView.findViewById(R.id.shoutcast_line);
					tv = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null
							&& trackInfoShoutcast.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoShoutcast);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
					headingView = trackInfoView
							.findViewById(R.id.description_heading);
					lineView = trackInfoView
							.findViewById(R.id.description_line);
					tv = (TextView) trackInfoView
							.findViewById(R.id.description_text);
					if (trackInfoDescription != null
							&& trackInfoDescription.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoDescription);
							tv.setVisibility(View.VISIBLE);
							
							// The ScrollRunnable is posted instead of run directly, so it runs on
							// a later turn of the message queue, after the new description text
							// has been laid out.
							final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (sv != null) {
							    sv.post(new ScrollRunnable(this, sv));
							}
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			// Each time dialog 3 is prepared, a new loader starts for pendingTrackInfoItem, and
			// the loader stored in trackInfoLoader is what onDestroy can cancel.
			AudioItem aitem = pendingTrackInfoItem;
			if (aitem != null) {
				// Live streams go to RemoteTrackInfoLoader; other tracks go to MediaMetadataTask
				// when they are packaged assets, or to RemoteTask when they are not.
				if (aitem.getTrackType().isLiveStream()) {
					TrackInfoCallback callback = new TrackInfoCallback(this,
							aitem);
					RemoteTrackInfoLoader loader = new RemoteTrackInfoLoader(
							callback);
					trackInfoLoader = loader;
					loader.execute(aitem.getUri());
				} else {
					TrackInfoLoadedCallback callback = new TrackInfoLoadedCallback(
							this, aitem);

					if (aitem.isAsset()) {
						MediaMetadataTask task = new MediaMetadataTask(callback);
						trackInfoLoader = task;
						try {
							// The asset path is the playlist folder joined with the item uri; for
							// example, folder "F" and uri "a.mp3" open "F/a.mp3". With no
							// playlist, the fixed folder literal is used as the prefix.
							String path = aitem.getUri();
							String playlistPath = playlist != null ? playlist.getFolder()
									: "Radio86643/radio_playlist_440174_331365_86643";
							if (playlistPath != null
									&& !"".equals(playlistPath)) {
								path = playlistPath + "/" + path;
							}
							AssetFileDescriptor afd = this.getAssets()
									.openFd(path);

							task.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException ioe) {
							ioe.printStackTrace();
							trackInfoLoader = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoRunnable(this, aitem));
							}
						}
					} else {
						RemoteTask task = new RemoteTask(callback);
						trackInfoLoader = task;

						task.execute(aitem.getUri());
					}
				}
			} else {
				// With no pending item there is nothing to load, so the error runnable is posted.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable(this));
				}
			}
		}
	}

	/**
	 * Update the playback control buttons, the track title and the elapsed
	 * time from the audio service while it is playing this playlist.
	 */
	final void updateNowPlaying() {
		// Nothing is updated without a connected service, or when the service is playing a list
		// with different tracks.
		if (audioService != null) {
			if (isPlayingThisPlaylist()) {
				if (audioService.hasCurrentTrack()) {
					// The title is rewritten only while the view is not cached; playTrack and
					// onStop null the cached view to force this.
					if (trackTitleView == null) {
					    setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// A position of -1 from the service is shown as "0:00" instead of being
					// formatted.
					if (position != -1) {
						setElapsedText(TimeFormat.format(position));
					} else {
						setElapsedText("0:00");
					}

					if (audioService.isPlaying()) {
						if (timeCurrentView != null) {
							timeCurrentView
									.postDelayed(positionUpdater, 1000);
						}
					}
				} else {
					setElapsedText("0:00");
				}
				// Update button state.
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Asks the playlist manager service to write the current playlist to
	 * "Radio86643_playlist.json".
	 */
	final void savePlaylist() {
		// Write current song list to storage
		Intent saveIntent = new Intent(
				"com.mivorio.dev331365.app440174.Radio86643.PlaylistManager.action.SAVE",
				null, this, Radio86643_PlaylistManager.class);
		saveIntent.putExtra(
				"com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME",
				"Radio86643_playlist.json");
		// The playlist is handed over through the manager's static current playlist, not through
		// the intent, which carries only the file name.
		Radio86643_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	final void expandPlaylist() {
		Intent expandIntent = new Intent(
				"com.mivorio.dev331365.app440174.Radio86643.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio86643_PlaylistManager.class);
		// Builds a playlist with no tracks, only the folder, mode and repeat OFF; the manager
		// receives the resource ids of the four track arrays and is asked to save after expanding.
		Playlist newPlaylist = new PlaylistBuilder(this)
				.setFolder("Radio86643/radio_playlist_440174_331365_86643")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF).setActivityName(getClass().getName()).build();
		// If the builder returns null, a toast is shown and the adapter is rebound to the existing
		// playlist instead of starting the manager.
		if (newPlaylist != null) {
			Radio86643_PlaylistManager.setCurrentPlaylist(newPlaylist);
			expandIntent.putExtra(
					"com.mivorio.dev331365.app440174.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio86643_track_files);
			expandIntent.putExtra(
					"com.mivorio.dev331365.app440174.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio86643_track_titles);
			expandIntent.putExtra(
					"com.mivorio.dev331365.app440174.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio86643_track_descriptions);
			expandIntent.putExtra(
					"com.mivorio.dev331365.app440174.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio86643_track_types);
			expandIntent.putExtra(
					"com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME",
					"Radio86643_playlist.json");
			expandIntent
					.putExtra(
							"com.mivorio.dev331365.app440174.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							true);
			startService(expandIntent);
			// The spinner is requested right away; if the menu is not created yet, the request is
			// remembered in refreshProgressPending.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Get current playback mode.
	 * 
	 * @return Current playback mode.
	 */
	final PlaylistMode getPlaylistMode() {
		// Precedence: the stored "PLAYLIST_MODE" preference, then this playlist's mode, then the
		// service playlist's mode, otherwise SEQUENTIAL. PlaylistMode.valueOf throws
		// IllegalArgumentException if the stored name matches no constant.
		String savedMode = getSharedPreferences("com.mivorio.dev331365.app440174.AudioActivity",
				MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode playlistMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null && audioService.getPlaylist() != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Save track list position and playlist state of current view to
	 * preferences.
	 */
	private void saveListPosition() {
		ListView listView = getListView();
		// Stores the first visible row and its pixel offset; for example, row 5 scrolled up by 12
		// pixels is stored as index 5, top -12, and restored with setSelectionFromTop(5, -12).
		int index = listView.getFirstVisiblePosition();
		View view = listView.getChildAt(0);
		int top = 0;
		if (view != null) {
			top = view.getTop();
		}
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// With a playlist, its playback state name and current track index are stored too.
				if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
				}
				// commit writes synchronously, so the values are in place before onPause returns.
				editor.commit();
			}
		}
	}

	void playTrack(int index) {
		if (playlist != null) {
			// The playlist's current track is moved first, so the playlist handed to the service
			// already points at the chosen index.
			playlist.setCurrentTrack(index);
		}
		if (getListAdapter().getItem(index) != null) {
			if (audioService != null) {
				// The service receives and applies this playlist and turns off auto resume before
				// the play intent for the index is sent.
				audioService.setPlaylist(playlist);
				audioService.applyPlaylist();
				audioService.setAutoResume(false);
				Intent startIntent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				startIntent
						.putExtra(
								"com.mivorio.dev331365.app440174.extra.TRACK_INDEX",
								index);
				startService(startIntent);
				// Nulling the cached title view makes updateNowPlaying write the new track's
				// title.
				trackTitleView = null;
				// If no connection exists yet, the play intent is also used to bind; otherwise the
				// controls are refreshed at once.
				if (!serviceConnected) {
					bindingPending = true;
					bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	/**
	 * Hand a newly loaded playlist to the audio service. When the service is
	 * playing the same tracks, the current track is kept; a playlist with other
	 * tracks is not handed over.
	 */
	void syncPlaylistWithService(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				// Check whether the service already holds this very playlist.
				if (!currentPlaylist.isSamePlaylist(playlist)) {
					// A new playlist whose tracks differ from the service's list is not handed
					// over at all.
					if (!currentPlaylist.hasSameTracks(newPlaylist)) {
						return;
					}
					// The service's index is kept if it still points at the service's current
					// item; otherwise the item is looked up in the new playlist first as an item
					// and then by its uri.
					int songIndex = currentPlaylist.getCurrentTrackIndex();
					if (songIndex == -1
							|| !AudioItem.isSame(
									currentPlaylist.getItem(songIndex),
									audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							songIndex = newPlaylist.indexOfItem(currentItem);
							if (songIndex == -1) {
								songIndex = newPlaylist.indexOfUri(currentItem
										.getUri());
							}
						} else {
							songIndex = -1;
						}
					}
					// An index of -1, or one out of range, leaves the new playlist's current track
					// unchanged.
					if (newPlaylist.isValidIndex(songIndex)) {
						newPlaylist.setCurrentTrack(songIndex);
					}
				}
				// Copies the service's playback state whenever the service already had a playlist,
				// even when it is this same playlist.
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}
			// When the service had no playlist, the new one is handed over without any index
			// matching.
			audioService.setPlaylist(newPlaylist);
			audioService.applyPlaylist();
		}
	}

	final boolean isPlayingThisPlaylist() {
		// Compares track lists, not object identity, so a reloaded copy with the same tracks still
		// counts as this playlist.
		return audioService != null
				&& playlist != null
				&& playlist.hasSameTracks(audioService.getPlaylist());
	}

	boolean isCachedFile(String uri) {
		// Null services, null uris and empty uris return false before any File is built.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	void stopTimeBlink() {
		if (positionTimer != null && timeCurrentView != null) {
			positionTimer.stop();
			// The time view is set VISIBLE after stopping, whatever visibility the timer left it
			// with.
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlink() {
		if (positionTimer != null) {
			positionTimer.start();
		}
	}

	void resetTrackInfo() {
		trackInfoTitle = null;
		trackInfoAlbum = null;
		trackInfoArtist = null;
		trackInfoYear = null;
		trackInfoShoutcast = null;
		trackInfoDescription = null;
	}

	void refreshTrackInfoView() {
		trackInfoScrollY = 0;
	}

	void hideTrackInfoLoading() {
		trackInfoLoader = null;
		pendingTrackInfoItem = null;
	}

	void resetProgress() {
		// Looks up the seek bar lazily, because onStop nulls it.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setElapsedText("0:00");
	}

	private void showRefreshProgress() {
		// Without a menu item, only the pending flag is set; onCreateOptionsMenu calls this again
		// once the item exists.
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		} else {
			refreshProgressPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshProgressPending = false;
	}

	private Intent createShareIntent() {
		// The share text comes from the service's now playing text, unless it is the no_track
		// placeholder, followed by the item's uri when that is visible. Without a current track in
		// the service, the text comes from this playlist's current item.
		String displayName = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				displayName = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem aitem = audioService.getCurrentItem();
			if (aitem != null) {
				if (aitem.isUriVisible()) {
					if (displayName.length() > 0) {
						displayName += " ";
					}
					displayName += aitem.getUri();
				}
			}
		} else if (playlist != null) {
			int trackIndex = playlist.getCurrentTrackIndex();
			if (trackIndex != -1) {
				AudioItem aitem = playlist.getCurrentItem();
				// buildNowPlayingText already wraps its result in the listening_to string.
				displayName = buildNowPlayingText(aitem);
			}
		}

		// An empty text falls back to "listening to" plus the activity title.
		if (displayName.length() == 0) {
			displayName = getString(R.string.listening_to,
					ActionBarHelper.getActivityTitle(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, displayName);
		return shareIntent;
	}

	/**
	 * Ask the playlist manager to load the saved playlist, accepting it only
	 * when it is not older than {@code maxAge} milliseconds.
	 */
	private void loadPlaylist(long maxAge) {
		Intent loadIntent = new Intent(
				"com.mivorio.dev331365.app440174.Radio86643.PlaylistManager.action.LOAD",
				null, this, Radio86643_PlaylistManager.class);
		loadIntent
				.putExtra(
						"com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME",
						"Radio86643_playlist.json");
		loadIntent
				.putExtra(
						"com.mivorio.dev331365.app440174.PlaylistManager.extra.MAX_AGE_MILLISECS",
						maxAge);
		startService(loadIntent);
	}

	void updateListAdapter(ListView listView) {
		if (listView != null) {
			// The first call creates the PlaylistAdapter with this activity's row layout; later
			// calls only hand the adapter the current playlist.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio86643));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			
			// Restores the scroll saved by saveListPosition; with nothing saved, index 0 and top 0
			// leave the list at the top. It scrolls getListView(), not the listView argument.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				ListView lv = getListView();
				lv.setSelectionFromTop(index, top);
			}
			// A pending sync starts track 0 when the service is stopped, or when it is paused on a
			// list with other tracks; the flag is cleared either way, so the check runs only once.
			if (playbackSyncPending && playlist != null && audioService != null) {
			    boolean sameTracks = playlist.hasSameTracks(audioService.getPlaylist());
			    if (audioService.isStopped() || (audioService.isPaused() && !sameTracks)) {
			        playTrack(0);
			    }
			    playbackSyncPending = false;
			}
		}
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	void setElapsedText(String s) {
		// Looks up the time view lazily, because it may not exist until the controls stub has been
		// inflated.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(s);
		}
	}

	private String getSoundTypeName(int ringtoneType) {
		String typeName = null;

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
		// Only the three RingtoneManager types are accepted; this file calls it only with those
		// constants.
		default:
			throw new IllegalArgumentException("Invalid type: "
					+ ringtoneType);
		}

		return typeName;
	}

	private boolean isTelephonyAvailable() {
		// Defaults to true when there is no TelephonyManager; only PHONE_TYPE_NONE reports that no
		// phone is present.
		boolean hasTelephone = true;
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (tm != null) {
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				hasTelephone = false;
			}
		}
		return hasTelephone;
	}

	private void setTrackAsSound(int index, int ringtoneType) {
		// "mounted" is the value of Environment.MEDIA_MOUNTED. The checks run in order: storage,
		// playlist, valid index, live streams refused, ringtones refused on devices without a
		// phone. Only then is SetRingtoneService started with the item, folder and type.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			AudioItem aitem = null;
			if (playlist != null) {
				if (playlist.isValidIndex(index)) {
					aitem = playlist.getItem(index);
				}
				if (aitem != null) {
					if (aitem.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!isTelephonyAvailable()
							&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent setRingtoneIntent = new Intent(this,
								SetRingtoneService.class);
						setRingtoneIntent
								.putExtra(
										"com.mivorio.dev331365.app440174.SetRingtoneService.AUDIO_ITEM",
										aitem);
						setRingtoneIntent
								.putExtra(
										"com.mivorio.dev331365.app440174.SetRingtoneService.AUDIO_FOLDER",
										playlist.getFolder());
						setRingtoneIntent
								.putExtra(
										"com.mivorio.dev331365.app440174.SetRingtoneService.RINGTONE_TYPE",
										ringtoneType);
						startService(setRingtoneIntent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
						R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG)
					.show();
		}
	}

	private void showToast(String message) {
		// Null or empty messages are ignored; the toast is created once and then only its text
		// changes.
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

	void updatePlayPauseButtons(boolean playing) {
		boolean playingState = false;
		// Playing counts only when the service is playing this playlist, and exactly one of the
		// play and pause buttons is visible.
		if (playing) {
			playingState = isPlayingThisPlaylist();
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingState) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingState) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void setPlaylistMode(PlaylistMode playlistMode,
			String messageText) {
		// The mode goes to both this playlist and the service's playlist, which may be the same
		// object. It is also stored under "PLAYLIST_MODE", which getPlaylistMode reads first.
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist currentPlaylist = null;
		if (audioService != null) {
			currentPlaylist = audioService.getPlaylist();
		}
		if (currentPlaylist != null) {
			currentPlaylist.setPlaylistMode(playlistMode);
		}

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev331365.app440174.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE",
						playlistMode.name());
				editor.commit();
			}
		}
		// The menu handlers pass null, so only the indicator clicks show a toast.
		if (messageText != null && messageText.length() > 0) {
			showToast(messageText);
		}
	}

	private void setRepeatMode(RepeatMode repeatMode, String messageText) {
		// The service and the playlist each receive the repeat mode, and it is stored under
		// "REPEAT_MODE" in the same preferences file as the playlist mode.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev331365.app440174.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (messageText != null && messageText.length() > 0) {
			showToast(messageText);
		}
	}

	/**
	 * Handle button clicks in the player section. The prev and next behavior
	 * depends on whether the current playlist is actually playing. If it isn't,
	 * change the track but do not start playing it.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play hands this playlist to the service and starts it at the playlist's
					// current index, or at 0 when there is no playlist, with the same PLAYER_TYPE
					// extra as onStart.
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();
					Intent startIntent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					startIntent
							.putExtra(
									"com.mivorio.dev331365.app440174.extra.TRACK_INDEX",
									(playlist == null ? 0 : playlist
											.getCurrentTrackIndex()));
					startIntent
							.putExtra(
									"com.mivorio.dev331365.app440174.extra.PLAYER_TYPE",
									3);
					startService(startIntent);
				}
			} else if (id == R.id.pause) {
				// Pause and stop only send the service's own actions and do not change the
				// playlist.
				if (audioService != null) {
					Intent i = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(i);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(i);
				}
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
				    Intent prevIntent = new Intent(audioService.getPreviousAction(),
				            null, this, audioService.getClass());
				    startService(prevIntent);
				} else {
					if (playlist != null) {
						// The adapter is notified so that the rows redraw with the new current
						// track.
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(nextIntent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles shuffle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
				// SEQUENTIAL.
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF; with no playlist
				// it starts from OFF and sets ONE_TRACK.
				RepeatMode repeatValue = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatValue) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		// The player controls are inflated from a stub into the list layout; NO_ID keeps the
		// stub's inflated root without a new id.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflatedStub = stub.inflate();
			if (inflatedStub != null) {
				// Apply special text coloring.
				TextView t = (TextView) inflatedStub
						.findViewById(R.id.track_title);
				if (t != null) {
					try {
						t.setTextColor(android.graphics.Color
								.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Ignore conversion error
					}
				}
			} else {
				// If inflation returned nothing, the stub is hidden instead.
				stub.setVisibility(View.GONE);
			}
		}
		if (playButton == null) {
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

		// The theme id is resolved once, before the action bar is set up and themed with it.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setupActionBar(ab, false, themeHelper.getSetting(this, "list"));
			ActionBarHelper.applyTheme(this, ab, themeId);
		}
		final ListView listView = getListView();
		registerForContextMenu(listView);
		boolean showTrackInfo = false;
		backgroundImage = (ImageView) findViewById(R.id.background_image);
                if (backgroundImage != null) {
            		ImageLoader.loadResource(backgroundImage, getResources(), R.drawable.radio86643_background_image);
                }
		View frosting = findViewById(R.id.background_frosting);
               if (frosting != null) {
                       frosting.setBackgroundColor(0x7f333333);
               }
		// If the dialog was showing or info was loading at save time, showTrackInfo is set; this
		// later selects a max age of 0 for the playlist load.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			if (showingTrackInfo) {
				showTrackInfo = true;
			}
			pendingTrackInfoItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				showTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// The restored status text goes straight back into the title view.
				setTrackTitle(statusText);
			}
			refreshProgressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			refreshActionNeeded = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}
		// Sync is never pending at creation; a load result has to request it.
		playbackSyncPending = false;
		// When the manager is not already loading, an expandable playlist is loaded from file with
		// max age 0 or one day (24*60*60*1000 = 86,400,000 ms). Otherwise the list is built
		// directly from the four resource arrays.
		if (!Radio86643_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio86643_track_types,
					R.array.Radio86643_track_files);
			if (playlistExpandable) {
				refreshActionNeeded = true;
				loadPlaylist(showingTrackInfo || showTrackInfo ? 0 : 24 * 60 * 60 * 1000);
			} else {
				playlist = new PlaylistBuilder(this)
						.setFolder("Radio86643/radio_playlist_440174_331365_86643")
						.addTracks(this, R.array.Radio86643_track_files,
								R.array.Radio86643_track_titles,
								R.array.Radio86643_track_descriptions,
								R.array.Radio86643_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF).setActivityName(getClass().getName()).build();
				updateListAdapter(listView);
			}
		} else {
			// A load already under way is not restarted; on a fresh start the expandable and
			// refresh flags are recomputed, and the spinner is shown if the manager is expanding.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio86643_track_types,
						R.array.Radio86643_track_files);
				refreshActionNeeded = playlistExpandable;
			}
			if (Radio86643_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Volume keys pressed in this activity adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onActivityCreated(this);
		ActivityInitializer.initialize(this);

        // Records the display rotation at creation time.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d != null) {
        	displayRotation = d.getRotation();
        }
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);

		// When sharing is on, the provider receives a share intent built now, so it reflects the
		// track playing when the menu was created.
		if (shareEnabled) {
			com.actionbarsherlock.view.MenuItem item = menu
					.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) item
						.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// The default menu is inflated after the radio menu, so its items follow the radio items.
		menuInflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when needed, and a spinner requested earlier is applied
		// now that the item exists.
		if (refreshActionNeeded) {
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
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean handled = false;
		PlaylistMode playlistMode;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(stopIntent);
			}
			handled = true;
			break;
		// The shuffle items leave handled false, so the item still passes to ActionBarHelper and
		// the superclass.
		case R.id.shuffle_mode_on:
			playlistMode = PlaylistMode.SHUFFLE;
			setPlaylistMode(playlistMode, null);
			break;
		case R.id.shuffle_mode_off:
			playlistMode = PlaylistMode.SEQUENTIAL;
			setPlaylistMode(playlistMode, null);
			break;
		case R.id.repeat_mode_off:
			// The repeat items act and report handled only when a playlist exists.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.share:
			handled = true;
			startActivity(createShareIntent());
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		// The list position is saved before expanding, so updateListAdapter can restore it when
		// the expanded list arrives.
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		}
		// Unhandled items are offered to ActionBarHelper first and then to the superclass.
		return handled || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id holds the list position and the group id holds the action, matching the
		// menu.add calls in onCreateContextMenu. For example, choosing share on row 2 gives group
		// 4 and id 2, so selectedIndex is 0 + 2 = 2.
		final int songIndex = item.getItemId();
		boolean handled = false;
		if (songIndex != -1) {
			final int selectedIndex = playlistOffset + songIndex;
			switch (item.getGroupId()) {
			case 14: // play
				playTrack(selectedIndex);
				handled = true;
				break;
			case 16: // pause
				if (audioService != null) {
					if (playlist != null) {
						boolean playingPlaylist = isPlayingThisPlaylist();
						// Pause and stop act only when the chosen row is the current track of this
						// playlist and the service is playing it; otherwise the item is still
						// reported as handled.
						if (playingPlaylist && playlist.isCurrentTrack(selectedIndex)) {
							audioService.applyPlaylist();
							audioService.setAutoResume(false);
							Intent pauseIntent = new Intent(
									audioService.getPauseAction(), null, this,
									audioService.getClass());
							startService(pauseIntent);
						}
					}
				}
				handled = true;
				break;
			case 17: // stop
				if (audioService != null) {
					if (playlist != null) {
						boolean playingPlaylist = isPlayingThisPlaylist();
						if (playingPlaylist && playlist.isCurrentTrack(selectedIndex)) {
							audioService.applyPlaylist();
							audioService.setAutoResume(false);
							Intent stopIntent = new Intent(
									audioService.getStopAction(), null, this,
									audioService.getClass());
							startService(stopIntent);
						}
					}
				}
				handled = true;
				break;

			// Each sound action is gated by its allow flag; the item is reported as handled even
			// when the flag blocks it.
			case 1: // ringtone
				if (ringtoneAllowed) {
					setTrackAsSound(selectedIndex, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case 2: // notification sound
				if (notificationAllowed) {
					setTrackAsSound(selectedIndex,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3: // alarm sound
				if (alarmAllowed) {
					setTrackAsSound(selectedIndex, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4: // share
				if (shareAllowed) {
					Intent shareIntent = null;
					// Builds the same text as the playlist branch of createShareIntent, but for
					// the chosen row instead of the current track.
					if (playlist != null) {
						AudioItem aitem = playlist
								.getItem(selectedIndex);
						if (aitem != null) {
							String displayName = buildNowPlayingText(aitem);
							if (displayName.length() == 0) {
								displayName = getString(R.string.listening_to,
										ActionBarHelper.getActivityTitle(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT,
									displayName);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				handled = true;
				break;
			case 6: // track info
				if (playlist != null) {
					final AudioItem aitem = playlist
							.getItem(selectedIndex);
					if (aitem != null) {
						// The item is stored before showDialog(3), because onPrepareDialog reads
						// it to choose and start the loader.
						pendingTrackInfoItem = aitem;
						showDialog(3);
					}
				}
				handled = true;
				break;
			case 15: // resume
				playTrack(selectedIndex);
				handled = true;
				break;
			case 11: // download and play
				if (playlist != null) {
					final AudioItem aitem = playlist
							.getItem(selectedIndex);
					if (aitem != null) {
						// Only downloadable items that are not live streams are fetched; the
						// service is called directly when connected, otherwise a DOWNLOAD intent
						// with AUTOPLAY true is sent.
						if (aitem.isDownloadable() && !aitem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(aitem.getUri(), false, true);
							} else {
								Intent downloadIntent = new Intent(
										"com.mivorio.dev331365.app440174.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(),
										AudioCacheService.class);
								downloadIntent
										.putExtra(
												"com.mivorio.dev331365.app440174.extra.FROM_URI",
												aitem.getUri());
								downloadIntent
										.putExtra(
												"com.mivorio.dev331365.app440174.extra.AUTOPLAY",
												true);
								startService(downloadIntent);
							}
						}
					}
				}
				handled = true;
				break;
			case 12: // download only
				if (playlist != null) {
					final AudioItem aitem = playlist
							.getItem(selectedIndex);
					if (aitem != null) {
						// Same as download and play, but with autoplay false in both the direct
						// call and the intent.
						if (aitem.isDownloadable() && !aitem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(aitem.getUri(), false, false);
							} else {
								Intent downloadIntent = new Intent(
										"com.mivorio.dev331365.app440174.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(),
										AudioCacheService.class);
								downloadIntent
										.putExtra(
												"com.mivorio.dev331365.app440174.extra.FROM_URI",
												aitem.getUri());
								downloadIntent
										.putExtra(
												"com.mivorio.dev331365.app440174.extra.AUTOPLAY",
												false);
								startService(downloadIntent);
							}
						}
					}
				}
				handled = true;
				break;
			case 13: // cancel download
				if (playlist != null) {
					// Cancelling needs a connected cache service; there is no intent fallback
					// here.
					if (audioCacheService != null) {
						AudioItem aitem = playlist
								.getItem(selectedIndex);
						if (aitem != null) {
							audioCacheService.cancelDownload(aitem.getUri());
						}
					}
				}
				handled = true;
				break;
			case 18: // clear progress
				if (audioService != null) {
					if (playlist != null) {
						// If the chosen row is the track playing from this playlist, the service
						// rewinds it and its stored progress is set to 0. Otherwise only the
						// stored progress is reset. Both branches require a connected audio
						// service.
						boolean isPlaylistPlaying = isPlayingThisPlaylist();
						if (isPlaylistPlaying
								&& playlist.isCurrentTrack(selectedIndex)) {
							audioService.applyPlaylist();
							audioService.setAutoResume(false);
							audioService.rewind();
							if (audioCacheService != null) {
								audioCacheService.setProgress(
										playlist.getTrackUri(selectedIndex), 0);
							}
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getTrackUri(selectedIndex), 0);
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				handled = true;
				break;
			case 19: // delete file
				if (playlist != null) {
					AudioItem aitem = playlist
							.getItem(selectedIndex);
					if (aitem != null) {
						// Deletes through the connected cache service, or sends a DELETE intent
						// with the item's uri when it is not connected.
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(aitem.getUri());
						} else {
							Intent deleteFileIntent = new Intent(
									"com.mivorio.dev331365.app440174.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							deleteFileIntent
									.putExtra(
											"com.mivorio.dev331365.app440174.extra.FROM_URI",
											aitem.getUri());
							startService(deleteFileIntent);
						}
					}
				}
				handled = true;
				break;
			}
		}
		return handled || super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Out-of-range indexes add no entries, so only the superclass's entries can appear.
		int realIndex = playlistOffset + info.position;

		if (playlist != null) {
			if (playlist.isValidIndex(realIndex)) {
				AudioItem aitem = playlist.getItem(realIndex);
				if (aitem != null) {
					// The track info entry is added only when an item exists at the index; the
					// item's title becomes the menu header.
					menu.setHeaderTitle(aitem.getTitle());
					menu.add(6, info.position, 0,
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				// The ringtone entry also requires a phone, matching the check in setTrackAsSound.
				if (ringtoneAllowed && isTelephonyAvailable()) {
					menu.add(1, info.position, 0,
							R.string.audio_context_menu_ringtone);
				}
				if (notificationAllowed) {
					menu.add(2, info.position, 0,
							R.string.audio_context_menu_notification_sound);
				}
				if (alarmAllowed) {
					menu.add(3, info.position, 0,
							R.string.audio_context_menu_alarm_sound);
				}
				if (shareAllowed) {
					menu.add(4, info.position, 0,
							R.string.audio_context_menu_share);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int realPosition = playlistOffset + position;
		// Negative positions are skipped; the click still reaches the superclass.
		if (realPosition >= 0) {
			playTrack(realPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists react: an EXPANDED status runs the expansion again, and SAVED
		// reloads the file with a one-day max age.
		if (playlistExpandable) {
			ActivityTracker.onActivityRestarted();
			PlaylistResult expandStatus = Radio86643_PlaylistManager.getStatus(this);
			if (expandStatus == PlaylistResult.EXPANDED) {
				expandPlaylist();
			} else if (expandStatus == PlaylistResult.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onActivityDestroyed(this);
		super.onDestroy();
		// The running loader is cancelled with interruption, and the pending item and service
		// reference are dropped.
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			// The image and background are cleared so that the destroyed view stops holding the
			// loaded drawable.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	private boolean retainingConfig;

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	void setTrackTitle(String text) {
	    // The text is recorded even when no title view exists yet, so onSaveInstanceState still
	    // saves it.
	    statusText = text;
		  if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
		    trackTitleView.setText(text);
		}
	}

	private String buildNowPlayingText(AudioItem aitem) {
		// Example: title "Song" with artist "Band" and year "1999" gives "Song (Band, 1999)",
		// with a visible uri appended. With no title only the uri is used. The result is always
		// wrapped in listening_to, even for a null item.
		String displayName = "";
		if (aitem != null) {
			displayName = aitem.getTitle();
			if ((displayName != null) && (displayName.length() > 0)) {
				String artist = aitem.getArtist();
				String albumName = aitem.getAlbum();
				String year = aitem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = albumName != null && albumName.length() > 0;
				boolean hasYear = year != null
						&& year.length() > 0;
				// Present parts are joined in the order artist, album, year, separated by ", " and
				// enclosed in one pair of parentheses.
				if (hasArtist || hasAlbum || hasYear) {
					displayName += " (";
					if (hasArtist) {
						displayName += artist;
						if (hasAlbum) {
							displayName += ", " + albumName;
						}
						if (hasYear) {
							displayName += ", " + year;
						}
					} else if (hasAlbum) {
						displayName += albumName;
						if (hasYear) {
							displayName += ", " + year;
						}
					} else if (hasYear) {
						displayName += year;
					}
					displayName += ")";
				}
				if (aitem.isUriVisible()) {
					if (displayName.length() > 0) {
						displayName += " ";
					}
					displayName += aitem.getUri();
				}
			} else {
				String fileName = aitem.getUri();
				if (fileName != null && fileName.length() > 0) {
					displayName = aitem.getUri();
				} else {
					displayName = "";
				}
			}
		}
		displayName = getString(R.string.listening_to, displayName);
		return displayName;
	}
}
