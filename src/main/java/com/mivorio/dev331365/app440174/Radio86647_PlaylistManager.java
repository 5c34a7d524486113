/*
 * Handles playlist load, expand and save requests that arrive as intents, one at a time on the
 * IntentService worker thread, and reports each outcome by broadcast. Loading reads a stored
 * playlist file and rejects it as STALE when it is older than a maximum age. Expanding rebuilds
 * the current playlist with track arrays from app resources and can then save it. Saving writes
 * the current playlist to a named file. Each step records a PlaylistResult through setStatus, and
 * readStatus and the is* helpers read it back; the static currentPlaylist passes the playlist
 * between steps, and a CANCEL intent is caught early in onStartCommand.
 */
package com.mivorio.dev331365.app440174;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs one intent at a time on the IntentService worker thread. The current PlaylistResult is also
 * saved to shared preferences, so other components can read it with readStatus without binding.
 */
public class Radio86647_PlaylistManager extends IntentService
{
	/**
	 * Volatile because onStartCommand and onDestroy read these on the main thread while
	 * onHandleIntent assigns them on the worker thread.
	 */
	private volatile PlaylistBuilder playlistExpander;
	private volatile PlaylistStore playlistFile;
	private volatile boolean cancelRequested = false;
	/**
	 * In-memory copy of the last status set, used for the STATUS extra of broadcasts; setStatus
	 * also persists it.
	 */
	private volatile PlaylistResult status = PlaylistResult.UNKNOWN;
	/**
	 * Static so other components in the process can read it through getCurrentPlaylist without
	 * binding; a successful load or expansion replaces it.
	 */
	private static Playlist currentPlaylist;

	public Radio86647_PlaylistManager()
	{
		super("Radio86647_PlaylistManager");
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Returns null when the load is cancelled or fails, the file is stale or missing, or an
	 * IOException occurs. Only STALE, FRESH, NOT_FOUND and ERROR_LOADING are set here; after a
	 * cancelled open the status stays LOADING.
	 */
	private Playlist loadPlaylistFile(String filename, long maxAgeMs)
	{
		Playlist playlist = null;

		playlistFile = new PlaylistStore();
		if (playlistFile != null)
		{
			try
			{
				long nowMs = System.currentTimeMillis();
				playlistFile.open(Radio86647_PlaylistManager.this, filename);
				if (playlistFile.isCancelled())
				{
					/*- Cancelled while opening the file */
					return null;
				}
				else if (playlistFile.hasFailed())
				{
					setStatus(PlaylistResult.ERROR_LOADING);
					return null;
				}

				// A timestamp later than now gives a negative age, which also counts as stale; for
				// example, with a maximum of 3600000 and a file written 7200000 ms ago, the age
				// exceeds the limit and the result is STALE with a null playlist.
				long ageMs = nowMs - playlistFile.timestamp;
				// A maxAgeMs of zero or less skips the age check, so any file that opens is read.
				if (maxAgeMs > 0 && (ageMs < 0 || ageMs > maxAgeMs))
				{
					setStatus(PlaylistResult.STALE);
				}
				else
				{
					playlist = playlistFile.readPlaylist(Radio86647_PlaylistManager.this);
					setStatus(PlaylistResult.FRESH);
				}
			}
			catch (FileNotFoundException e)
			{
				setStatus(PlaylistResult.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistResult.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Returns UNKNOWN when nothing is stored yet. A stored name that is not an PlaylistResult
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistResult readStatus(ContextWrapper context)
	{
		PlaylistResult status = PlaylistResult.UNKNOWN;

		SharedPreferences settings = context.getSharedPreferences("com.mivorio.dev331365.app440174.Radio86647.PlaylistManager", MODE_PRIVATE);
		if (settings != null)
		{
			if (settings.contains("STATUS"))
			{
				// getString's default only matters if the key vanishes between contains and the
				// read.
				status = PlaylistResult.valueOf(settings.getString("STATUS", PlaylistResult.UNKNOWN.name()));
			}
		}

		return status;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	private void writePlaylist(Playlist playlist, String filename)
	{
		// A null playlist, null filename or empty filename falls through to ERROR_SAVING and an
		// error broadcast without touching the file.
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistResult.SAVING);
			playlistFile = new PlaylistStore(playlist);
			if (playlistFile != null)
			{
				try
				{
					playlistFile.write(Radio86647_PlaylistManager.this, filename);
					setStatus(PlaylistResult.SAVED);

					Intent intent = new Intent();
					intent.setAction("com.mivorio.dev331365.app440174.Radio86647.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
					// Returning here skips the shared error path below, which runs for bad
					// arguments and for an IOException from write.
					return;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		setStatus(PlaylistResult.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus(PlaylistResult newStatus)
	{
		status = newStatus;

		SharedPreferences settings = getSharedPreferences("com.mivorio.dev331365.app440174.Radio86647.PlaylistManager", MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("STATUS", newStatus.name());
				// commit writes synchronously, so a readStatus call from another component sees
				// the new value as soon as this returns.
				editor.commit();
			}
		}
	}

	/**
	 * Takes the STATUS extra from the status field, so callers set the error status first.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev331365.app440174.Radio86647.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
		{
			intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null)
		{
			intent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * These helpers read the persisted status rather than the field, so they work from components
	 * that hold only a Context.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistResult.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistResult status = readStatus(context);
		return status == PlaylistResult.LOADING || status == PlaylistResult.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistResult status = readStatus(context);
		return status == PlaylistResult.SAVING || status == PlaylistResult.EXPANDING;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// A store that is saving is left alone, so a write in progress is not marked cancelled
		// when the service is destroyed.
		if (status != PlaylistResult.SAVING)
		{
			if (playlistFile != null)
			{
			    if (playlistFile.isRunning() || playlistFile.isPending())
				{
					playlistFile.state = TaskState.CANCELLED;
				}
			}
		}

		if (playlistExpander != null)
		{
			if (playlistExpander.isRunning() || playlistExpander.isPending())
			{
				playlistExpander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			Resources resources = null;

			String action = intent.getAction();
			if ("com.mivorio.dev331365.app440174.Radio86647.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistResult.LOADING);

				String filename = intent.getStringExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME");
				// Defaults to 86400000 ms, which is 24 hours.
				long maxAgeMs = intent.getLongExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);

				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistResult.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					/*- Read the file */
					Playlist playlist = loadPlaylistFile(filename, maxAgeMs);

					// loadPlaylistFile returns null after a cancelled open without changing the
					// status, so cancellation is detected here from the flag or the cancelled
					// state and turned into CANCELLED_LOADING.
					if (cancelRequested
						|| (playlistFile != null && playlistFile.isCancelled())
						|| (playlistExpander != null && playlistExpander.isCancelled()))
					{
						setStatus(PlaylistResult.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						// The STATUS extra tells receivers why nothing loaded: STALE, NOT_FOUND or
						// ERROR_LOADING.
						if (playlist == null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev331365.app440174.Radio86647.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
						else
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev331365.app440174.Radio86647.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist is replaced before the broadcast, so receivers
							// calling getCurrentPlaylist get the newly loaded one.
							currentPlaylist = playlist;
							broadcastIntent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					}
				}
			}
			else if ("com.mivorio.dev331365.app440174.Radio86647.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistResult.EXPANDING);

				// This local shadows the static field; it holds the playlist that the expansion
				// starts from.
				Playlist currentPlaylist = getCurrentPlaylist();
				String playlistId = null;

				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int trackTypesResId = 0;
				String filename = null;
				boolean saveAfterExpand = false;
				Playlist playlist = null;

				if (currentPlaylist == null)
				{
					setStatus(PlaylistResult.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				else
				{
					playlistId = currentPlaylist.getId();
					filesResId = intent.getIntExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILES_RES_ID", 0);
					titlesResId = intent.getIntExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptionsResId = intent.getIntExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trackTypesResId = intent.getIntExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent.getStringExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME");
					// Only an empty filename forces false; a null filename still reads the extra,
					// and a later save with a null filename ends in ERROR_SAVING.
					saveAfterExpand = !"".equals(filename) ? intent.getBooleanExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) : false;

					if (this.cancelRequested)
					{
						setStatus(PlaylistResult.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						return;
					}
					else if (currentPlaylist == null)
					{
						playlist = null;
					}
					else
					{
						resources = getResources();

						if (resources != null)
						{
							// The builder keeps the current playlist's id and name and copies its
							// load mode, author, description and image URL; the four resource
							// arrays supply the tracks.
							playlistExpander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getName());
							if (playlistExpander != null)
							{
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);

								playlist = playlistExpander.setLoadMode(currentPlaylist.getLoadMode())
									.setAuthor(currentPlaylist.getAuthor())
									.setDescription(currentPlaylist.getDescription())
									.setImageUrl(currentPlaylist.getImageUrl())
									.addTracks(files, titles, descriptions, trackTypes)
									.build();
							}
						}
					}
				}

				// The builder's cancelled state is checked before the result, so a cancel during
				// build reports CANCELLED_EXPANDING even if build returned a playlist.
				if (this.playlistExpander != null && this.playlistExpander.isCancelled())
				{
					setStatus(PlaylistResult.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				else if (playlist != null)
				{
					Intent broadcastIntent;
					setStatus(PlaylistResult.EXPANDED);
					if (playlist != null)
					{
						broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev331365.app440174.Radio86647.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replacing the static playlist before saving means a following SAVE
						// intent writes the expanded playlist too.
						Radio86647_PlaylistManager.currentPlaylist = playlist;
						broadcastIntent.putExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
						sendBroadcast(broadcastIntent);
					}
					if (saveAfterExpand)
					{
						writePlaylist(playlist, filename);
					}
				}
				else
				{
					setStatus(PlaylistResult.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if ("com.mivorio.dev331365.app440174.Radio86647.PlaylistManager.action.SAVE".equals(action))
			{
				setStatus(PlaylistResult.SAVING);

				String filename = intent.getStringExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME");
				// Writes the static current playlist; when nothing has been loaded or expanded,
				// writePlaylist reports ERROR_SAVING.
				writePlaylist(currentPlaylist, filename);
			}
			else if ("com.mivorio.dev331365.app440174.Radio86647.PlaylistManager.action.CANCEL".equals(action))
			{
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev331365.app440174.Radio86647.PlaylistManager.action.CANCEL".equals(action))
			{
				// onStartCommand runs on the main thread before the intent is queued, so
				// cancellation reaches a LOAD or EXPAND that is still running instead of waiting
				// behind it.
				this.cancelRequested = true;
				if (playlistFile != null)
				{
					playlistFile.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null)
				{
					playlistExpander.cancel();
				}

				this.stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
