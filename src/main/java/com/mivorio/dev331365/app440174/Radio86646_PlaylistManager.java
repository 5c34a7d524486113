/*
 * Handles load, expand and save requests for playlists serially on an IntentService worker thread,
 * announcing each result by broadcast. Loading opens a file through PlaylistStore and accepts it
 * only within a maximum age. Expanding copies the shared current playlist into PlaylistBuilder and
 * adds string-array resource tracks, and saving writes the current playlist out. Progress is
 * stored as a PlaylistResult in a field and in SharedPreferences under this class's own name,
 * which the static status helpers read. CANCEL intents are handled on the main thread in
 * onStartCommand, which marks the active store and builder cancelled.
 */
package com.mivorio.dev331365.app440174;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio86646_PlaylistManager extends IntentService {

	private static final String PREFS_NAME = "com.mivorio.dev331365.app440174.Radio86646.PlaylistManager";
	/**
	 * Static and separate from other manager classes: all instances of this class in the process
	 * share it, and it persists after the service stops.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Assigned on the worker thread but read from onStartCommand and onDestroy on the main thread,
	 * which is why it and the builder are volatile.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistBuilder expander;
	/**
	 * Only ever set to true, so once a CANCEL arrives every later LOAD or EXPAND in this instance
	 * ends cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Last status written by setStatus, read by onDestroy and copied into broadcasts.
	 */
	private volatile PlaylistResult status;

	public Radio86646_PlaylistManager() {
		super("Radio86646_PlaylistManager");
		status = PlaylistResult.UNKNOWN;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Gives back the playlist only when open succeeded uncancelled and the file is within
	 * maxAgeMillis; otherwise null, with the outcome left in status. A new store goes into the
	 * field on each call so a cancel can reach it.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		Playlist playlist = null;
		store = new PlaylistStore();
		if (store != null) {
			try {
				// Read before open, so opening time is not counted in the age.
				long currentTimeMillis = System.currentTimeMillis();
				store.open(this, fileName);
				// On cancel the status is left at LOADING, on failure it is ERROR_LOADING; null is
				// returned.
				if (!store.isCancelled() && !store.hasFailed()) {
					long age = currentTimeMillis - store.timestamp;
					// Zero or negative maxAgeMillis skips the test. Default limit 86,400,000: an
					// age of 3,600,000 gives FRESH, 100,000,000 gives STALE, and a future
					// timestamp gives a negative age and STALE.
					if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
						playlist = store.readPlaylist(this);
						setStatus(PlaylistResult.FRESH);
					}
					else {
						setStatus(PlaylistResult.STALE);
					}
				}
				else if (store.hasFailed()) {
					setStatus(PlaylistResult.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistResult.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistResult.ERROR_LOADING);
			}
		}
		return playlist;
	}
	/**
	 * The stored value must be a PlaylistResult name; valueOf throws IllegalArgumentException
	 * otherwise. UNKNOWN is returned before any status is written.
	 */
	static PlaylistResult getStatus(ContextWrapper context) {
		PlaylistResult status = PlaylistResult.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistResult.valueOf(prefs.getString("STATUS", PlaylistResult.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * Allows other code to provide the playlist that EXPAND and SAVE operate on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Radio86646_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Rejects a null playlist or a null or empty file name; those cases and a failed write end in
	 * ERROR_SAVING and an ERROR broadcast. Only a successful write sends PLAYLIST_SAVED, then
	 * returns before the error tail.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistResult.SAVING);
			// Held in the field so CANCEL can flag it; onDestroy does not flag it while status is
			// SAVING.
			store = new PlaylistStore(playlist);
			if (store != null) {
				try {
					store.write(this, fileName);
					setStatus(PlaylistResult.SAVED);
					Intent intent = new Intent();
					intent.setAction("com.mivorio.dev331365.app440174.Radio86646.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME", fileName);
					sendBroadcast(intent);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else {
				return;
			}
		}
		setStatus(PlaylistResult.ERROR_SAVING);
		broadcastError(fileName, null);
	}
	/**
	 * commit is synchronous, so the stored status is updated before the caller continues.
	 */
	private void setStatus(PlaylistResult status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", this.status.name());
				editor.commit();
			}
		}
	}
	/**
	 * Reads STATUS from the field, so callers set the status first; file name and playlist id are
	 * included only when non-null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev331365.app440174.Radio86646.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) {
			intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME", fileName);
		}
		if (playlistId != null) {
			intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistResult.EXPANDING);
	}
	/**
	 * EXPANDING is treated as loading here and as saving in isSaving.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistResult status = getStatus(context);
		return (status == PlaylistResult.LOADING || status == PlaylistResult.EXPANDING);
	}
	static boolean isSaving(ContextWrapper context) {
		PlaylistResult status = getStatus(context);
		return (status == PlaylistResult.SAVING || status == PlaylistResult.EXPANDING);
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		// Skips cancelling the store during SAVING so a write in progress can finish; the builder
		// is cancelled regardless of status.
		if (status != PlaylistResult.SAVING) {
			if (store != null && (store.isPending() || store.isRunning())) {
				store.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist;
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistResult.LOADING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, files up to one day old are accepted.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (fileName != null && !"".equals(fileName)) {
					playlist = loadPlaylist(fileName, maxAgeMillis);
					// Also checks a builder remaining from an earlier EXPAND in this instance; if
					// it was cancelled, the load is reported as CANCELLED_LOADING.
					if (!(cancelled || ((store != null && store.isCancelled()) || (expander != null && expander.isCancelled())))) {
						if (playlist != null) {
							currentPlaylist = playlist;
							if (currentPlaylist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.mivorio.dev331365.app440174.Radio86646.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								broadcastIntent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME", fileName);
								sendBroadcast(broadcastIntent);
							}
						}
						else {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev331365.app440174.Radio86646.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the outcome loadPlaylist recorded, for example STALE or
							// NOT_FOUND.
							broadcastIntent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(broadcastIntent);
						}
					}
					else {
						setStatus(PlaylistResult.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
				}
				else {
					setStatus(PlaylistResult.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistResult.EXPANDING);
				Playlist oldPlaylist = getCurrentPlaylist();
				if (oldPlaylist != null) {
					String oldPlaylistId = oldPlaylist.getId();
					// Absent extras become 0, and getStringArray throws
					// Resources.NotFoundException for an id with no resource.
					int fileResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titleResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty name is excluded here; a null name reaches savePlaylist, which
					// answers with ERROR_SAVING after EXPANDED.
					boolean save = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						playlist = null;
						setStatus(PlaylistResult.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.getId());
						return;
					}
					else if (oldPlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistBuilder(oldPlaylist.getId(), oldPlaylist.getName());
							if (expander != null) {
								String[] files = res.getStringArray(fileResId);
								String[] titles = res.getStringArray(titleResId);
								String[] descriptions = res.getStringArray(descrResId);
								String[] trackTypes = res.getStringArray(trackResId);
								// Keeps the old playlist's id, name, tracks, modes and position,
								// then adds the four resource arrays to build the new playlist.
								playlist = expander
										.setTracks(oldPlaylist.getTracks())
										.setRepeatMode(oldPlaylist.getRepeatMode())
										.setPlaylistMode(oldPlaylist.getPlaylistMode())
										.setPosition(oldPlaylist.getCurrentTrackIndex())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
							else {
								playlist = null;
							}
						}
						else {
							playlist = null;
						}
					}
					else {
						playlist = null;
					}
					// Cancellation is checked before success, so a cancelled build never replaces
					// currentPlaylist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistResult.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistId);
					}
					else if (playlist != null) {
						setStatus(PlaylistResult.EXPANDED);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev331365.app440174.Radio86646.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast, so a receiver reading getCurrentPlaylist
							// gets the expanded playlist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						if (save) {
							savePlaylist(playlist, fileName);
						}
					}
					else {
						setStatus(PlaylistResult.ERROR_EXPANDING);
						broadcastError(null, oldPlaylistId);
					}
				}
				else {
					setStatus(PlaylistResult.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Writes the current static playlist; a null playlist yields ERROR_SAVING from
				// savePlaylist.
				setStatus(PlaylistResult.SAVING);
				Playlist oldPlaylist = Radio86646_PlaylistManager.getCurrentPlaylist();
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(oldPlaylist, fileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, letting CANCEL reach the store and
		// builder during a busy onHandleIntent; the intent is still forwarded to super and reaches
		// onHandleIntent, where nothing happens.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	
	public static final String ACTION_LOAD = "com.mivorio.dev331365.app440174.Radio86646.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev331365.app440174.Radio86646.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev331365.app440174.Radio86646.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev331365.app440174.Radio86646.PlaylistManager.action.CANCEL";
	/**
	 * Extra keys are shared with the other manager class, while action names include this class's
	 * own prefix.
	 */
	public static final String EXTRA_FILENAME = "com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev331365.app440174.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev331365.app440174.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev331365.app440174.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev331365.app440174.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev331365.app440174.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev331365.app440174.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * 86,400,000 ms, computed in int without overflow and then widened to long.
	 */
	public static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;
}
