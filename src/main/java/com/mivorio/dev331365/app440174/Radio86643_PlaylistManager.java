package com.mivorio.dev331365.app440174;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio86643_PlaylistManager extends IntentService {

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and reach into the
	 * store and builder while onHandleIntent works on the worker thread.
	 */
	private volatile PlaylistStore playlistFile;
	private volatile PlaylistBuilder playlistExpander;

	/**
	 * In-memory copy of the last status passed to setStatus; the static getters read the copy
	 * persisted in shared preferences instead.
	 */
	private volatile PlaylistResult status = PlaylistResult.UNKNOWN;
	/**
	 * Set only by a CANCEL in onStartCommand and never reset in this class, so it stays true for
	 * the rest of this service instance.
	 */
	private volatile boolean cancelRequested;

	/**
	 * Static so the playlist outlives the service instance; it is shared by every caller in the
	 * process and written both from the worker thread and through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	public Radio86643_PlaylistManager() {
		// Name the worker thread after this class
		super("Radio86643_PlaylistManager");
	}

	/*
	 * Static method to access the current playlist Always references the
	 * instance's playlist, which is static (and thus not lost when the
	 * PlaylistManager instance gets destroyed).
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/*
	 * Method to load a playlist from a file. This is a private method and
	 * is only called from the instance of this service.
	 */
	private Playlist loadPlaylist(String filename, long ttl) {
		// Start by assuming no playlist data will be loaded
		Playlist playlist = null;

		// Initialise the playlist file manager
		playlistFile = new PlaylistStore();
		// Returns null unless the file opens and passes the age check. The outcome is reported
		// only through setStatus (STALE, FRESH, NOT_FOUND, ERROR_LOADING); if the store reports
		// cancelled after open, no status is written and the caller's LOADING stays.
		if (playlistFile != null) {
			// A ttl of zero or less turns the age check off. With the default ttl of 86400000 ms,
			// a file written 90000000 ms ago has age greater than ttl and is reported STALE
			// without being read.
			try {
				// Grab the current system time, in case we need to check up
				// against the TTL
				long now = System.currentTimeMillis();

				// Set the name of the file we are loading
				playlistFile.open(this, filename);

				// Only go on if the store was neither cancelled nor failed
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					// Get the time (approx.) the file was written from the
					// playlist file
					long fileTime = playlistFile.timestamp;
					
					// Find out how old the file is
					final long age = now - fileTime;

					// Treat the file as stale if the age is negative (clock
					// changed) or exceeds the TTL
					if ((ttl > 0) && ((age < 0) || (age > ttl))) {
						// The file is too old, so report it as stale without
						// loading it
						setStatus(PlaylistResult.STALE);
					} else {
						// Now load it
						playlist = playlistFile.readPlaylist(this);
						// Report the fresh load
						setStatus(PlaylistResult.FRESH);
					}

				} else if (playlistFile.hasFailed()) {
					setStatus(PlaylistResult.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// This catch must come before the IOException one: FileNotFoundException is a
				// subclass, and listing it second would not compile.
				setStatus(PlaylistResult.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistResult.ERROR_LOADING);
			}

		}
		// Null on every path that did not reach readPlaylist.
		return playlist;
	}

	/*
	 * Static method used for the current status of the PlaylistManager
	 */
	static PlaylistResult getStatus(ContextWrapper context) {

		// Establish the default value up front, allowing for error cases
		PlaylistResult status = PlaylistResult.UNKNOWN;

		// Use shared preferences to capture the status in a static way
		SharedPreferences prefs = context.getSharedPreferences(
				"com.mivorio.dev331365.app440174.Radio86643"
						+ ".PlaylistManager", Context.MODE_PRIVATE);

		// Now if we got the preferences, and the status key exists, then we can
		// read status, otherwise, we continue with our default value
		if (prefs != null && prefs.contains("STATUS")) {
			// The stored string must be a PlaylistResult constant name; any other value makes valueOf
			// throw IllegalArgumentException. The contains check means the default here is not
			// normally used.
			status = PlaylistResult.valueOf(prefs.getString("STATUS",
					PlaylistResult.UNKNOWN.name()));
		}
		return status;
	}

	/*
	 * Static setter for the current playlist - any requestor could set the
	 * current playlist that we maintain.
	 */
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Radio86643_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	/*
	 * Private method to save a playlist to the cache
	 */
	private void savePlaylist(Playlist pl, String filename) {
		boolean savedFile = false;
		// A null playlist, or a null or empty filename, skips the write and falls through to the
		// ERROR_SAVING branch below.
		if (pl != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistResult.SAVING);

			// Replaces the field, so a CANCEL arriving during the write targets this store;
			// onDestroy leaves it running while status is SAVING.
			playlistFile = new PlaylistStore(pl);
			if (playlistFile != null) {
				try {
					// Try and write the playlist
					playlistFile.write(this, filename);
					
					// Set a flag so we know status is saved (vs error saving)
					savedFile = true;
					// Send a broadcast back to the requester
					setStatus(PlaylistResult.SAVED);
					// SAVED is persisted before the broadcast so a receiver calling getStatus sees
					// it.
					Intent resultIntent = new Intent();
					resultIntent
							.setAction("com.mivorio.dev331365.app440174.Radio86643"
									+ ".PlaylistManager.broadcast.PLAYLIST_SAVED");
					resultIntent.addCategory(Intent.CATEGORY_DEFAULT);

					resultIntent
							.putExtra(
									"com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME",
									filename);
					sendBroadcast(resultIntent);
				} catch (IOException e) {
					// An IOException leaves savedFile false, so the branch below reports
					// ERROR_SAVING.
					e.printStackTrace();
				}
			}
		}
		// Broadcast if there was a save error
		if (!savedFile) {

			// Set the playlist manager status and send a broadcast back to the
			// requester
			setStatus(PlaylistResult.ERROR_SAVING);
			// filename may be null here; broadcastError then leaves out the FILENAME extra.
			broadcastError(filename, null);
		}
	}

	/*
	 * Private method to set the status - allows status to persist beyond an
	 * individual instance/call of the Playlist Manager. Clients can get the
	 * status of this object using the static getter.
	 */
	private void setStatus(PlaylistResult newStatus) {
		// Save the status in a local member variable
		status = newStatus;

		// Also save the status in a static way so others can more easily use
		// this status
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev331365.app440174.Radio86643"
						+ ".PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				// commit() writes synchronously, so the status is stored before any broadcast that
				// follows a setStatus call.
				editor.commit();
			}
		}
	}

	/*
	 * Private method to send a "Error" broadcast back to initiator
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent resultIntent = new Intent();
		resultIntent
				.setAction("com.mivorio.dev331365.app440174.Radio86643"
						+ ".PlaylistManager.broadcast.ERROR");
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the last status set, so setStatus must run before broadcastError for the
		// broadcast to name the cause.
		resultIntent
				.putExtra(
						"com.mivorio.dev331365.app440174.PlaylistManager.extra.STATUS",
						status.name());
		if (filename != null) {
			resultIntent
					.putExtra(
							"com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME",
							filename);
		}
		if (playlistId != null) {
			resultIntent
					.putExtra(
							"com.mivorio.dev331365.app440174.PlaylistManager.extra.PLAYLIST_ID",
							playlistId);
		}
		sendBroadcast(resultIntent);
	}

	/*
	 * Static status checks, read from the stored status, so callers do not
	 * need a reference to the service.
	 */
	static boolean isExpanding(ContextWrapper ctx) {
		return (getStatus(ctx) == PlaylistResult.EXPANDING);
	}

	static boolean isLoading(ContextWrapper ctx) {
		PlaylistResult status = getStatus(ctx);
		// EXPANDING counts as loading here and as saving below; an EXPAND request can end in
		// savePlaylist.
		return (status == PlaylistResult.LOADING || status == PlaylistResult.EXPANDING);
	}

	static boolean isSaving(ContextWrapper ctx) {
		PlaylistResult status = getStatus(ctx);
		return (status == PlaylistResult.SAVING || status == PlaylistResult.EXPANDING);
	}

	/*
	 * The service has been created. At this point the service is ready to
	 * receive an incoming Intent to get to work
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/*
	 * The service is about to be destroyed. We could in theory be in the middle
	 * of some work, so cancel it unless a save is in progress.
	 */
	@Override
	public void onDestroy() {
		// Cancel any activity that might be going on in the file store or
		// playlist builder
		if (status != PlaylistResult.SAVING) {
			// The file store is left alone while status is SAVING so a write can finish; the
			// builder is cancelled regardless of status.
			if (playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())) {
				// Cancellation of the store is signalled by setting its state field directly.
				playlistFile.state = TaskState.CANCELLED;
			}
		}
		if (playlistExpander != null
				&& (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/*
	 * The service has started to handle an incoming request. All the individual
	 * components of the service are prepared and the handler thread for this
	 * service is ready and handling a request.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (("com.mivorio.dev331365.app440174.Radio86643"
					+ ".PlaylistManager.action.LOAD").equals(action)) {
				// Mark the manager as loading
				setStatus(PlaylistResult.LOADING);

				final String filename = intent.getStringExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME");
				// Default max age is 86400000 ms (24 hours); zero or less skips the age check in
				// loadPlaylist.
				final long ttl = intent.getLongExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);

				if (filename == null || "".equals(filename)) {
					// Set the status and send a broadcast back to the requester
					setStatus(PlaylistResult.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					// loadPlaylist sets status itself, so by the checks below it is already FRESH,
					// STALE, NOT_FOUND or ERROR_LOADING, or still LOADING. A cancel seen after the
					// read still turns the outcome into CANCELLED_LOADING and the loaded playlist
					// is dropped.
					Playlist result = loadPlaylist(filename, ttl);

					// Check cancel request before reporting success or error
					if (cancelRequested
							|| (playlistFile != null && playlistFile.isCancelled())
							|| (playlistExpander != null && playlistExpander
									.isCancelled())) {
						// Set the status to return
						setStatus(PlaylistResult.CANCELLED_LOADING);
						// Send cancellation broadcast (including filename)
						broadcastError(filename, null);
					} else {

						// Now broadcast the loaded playlist
						if (result != null) {
							if (result != null) {
								// currentPlaylist is replaced only on a successful, uncancelled
								// load.
								Intent resultIntent = new Intent();
								resultIntent
										.setAction("com.mivorio.dev331365.app440174.Radio86643"
												+ ".PlaylistManager.broadcast.PLAYLIST_LOADED");
								resultIntent
										.addCategory(Intent.CATEGORY_DEFAULT);

								// Save the newly loaded playlist as the one we
								// now have
								currentPlaylist = result;

								// Add the FILENAME to the broadcast
								resultIntent
										.putExtra(
												"com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME",
												filename);
								sendBroadcast(resultIntent);
							}
						} else {
							// Send a broadcast back to the requester
							Intent resultIntent = new Intent();
							// The STATUS extra tells the receiver why nothing loaded: STALE,
							// NOT_FOUND or ERROR_LOADING.
							resultIntent
									.setAction("com.mivorio.dev331365.app440174.Radio86643"
											+ ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
							resultIntent
									.putExtra(
											"com.mivorio.dev331365.app440174.PlaylistManager.extra.STATUS",
											status.name());
							resultIntent
									.putExtra(
											"com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME",
											filename);
							sendBroadcast(resultIntent);
						}
					}
				}
			} else if (("com.mivorio.dev331365.app440174.Radio86643"
					+ ".PlaylistManager.action.EXPAND").equals(action)) {
				// Set status indicating it is expanding
				setStatus(PlaylistResult.EXPANDING);

				// Start by getting the current playlist stub
				Playlist pc = currentPlaylist;
				// Expansion works on the static currentPlaylist stub, so a LOAD or
				// setCurrentPlaylist must supply one first; otherwise ERROR_EXPANDING is sent with
				// no id.
				Playlist result = null;
				String playlistId = null;
				// Declare and initialise some local parameters to our expansion
				// routine
				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int trackTypesResId = 0;
				String filename = null;
				boolean doSavePlaylist = false;

				// If there is a current playlist, we can do the expansion
				if (pc != null) {
					playlistId = pc.getId();
					// Extract the resource ids
					filesResId = intent.getIntExtra(
							"com.mivorio.dev331365.app440174.PlaylistManager.extra.FILES_RES_ID", 0);
					// All four ids must be supplied; a missing one defaults to 0, and
					// getStringArray throws Resources.NotFoundException for an id it cannot find.
					titlesResId = intent.getIntExtra(
							"com.mivorio.dev331365.app440174.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptionsResId = intent.getIntExtra(
							"com.mivorio.dev331365.app440174.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trackTypesResId = intent.getIntExtra(
							"com.mivorio.dev331365.app440174.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					// Get the filename and save indicator
					filename = intent
							.getStringExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME");
					// A null filename passes this check; savePlaylist then rejects it and reports
					// ERROR_SAVING.
					doSavePlaylist = !"".equals(filename)
							&& intent.getBooleanExtra(
									"com.mivorio.dev331365.app440174.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					// Stop immediately (before we start) if a cancel has
					// already been requested
					if (cancelRequested) {
						// Reached when a CANCEL was seen at any earlier point in this instance's
						// life, since the flag is never reset.
						setStatus(PlaylistResult.CANCELLED_EXPANDING);
						broadcastError(null, pc.getId());
						return;
					} else {
						// Check we have access to resources
						Resources res = getResources();
						if (pc != null && res != null) {
							// The builder takes id and title from the stub; the other stub fields
							// are copied in the chain below.
							playlistExpander = new PlaylistBuilder(
									pc.getId(), pc.getName());

							// With the raw strings from the array resources, do
							// the expansion process
							if (playlistExpander != null) {
								// Build up string arrays from resources
								String filesStrings[] = res
										.getStringArray(filesResId);
								String titlesStrings[] = res
										.getStringArray(titlesResId);
								String descriptionsStrings[] = res
										.getStringArray(descriptionsResId);
								String trackTypesStrings[] = res
										.getStringArray(trackTypesResId);

								// Expand the playlist using a series of method
								// calls on the playlist builder instance
								result = playlistExpander
										.setDescription(pc.getDescription())
										.setLink(
												pc.getLink())
										.setImageUrl(
												pc.getImageUrl())
										.setCategory(
												pc.getCategory())
										.addTracks(filesStrings,
												titlesStrings,
												descriptionsStrings,
												trackTypesStrings).build();
							}
						}
					}

					// Check cancel request before reporting success or error
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						// Set the status to return
						setStatus(PlaylistResult.CANCELLED_EXPANDING);
						// Send cancellation broadcast (including playlist id)
						broadcastError(null, playlistId);
					} else {
						// EXPANDED is set before the broadcast and before any save; savePlaylist
						// then moves status on to SAVING and then SAVED or ERROR_SAVING.
						if (result != null) {
							setStatus(PlaylistResult.EXPANDED);
							// Now broadcast the playlist built callback
							if (result != null) {
								Intent resultIntent = new Intent();
								resultIntent
										.setAction("com.mivorio.dev331365.app440174.Radio86643"
												+ ".PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								resultIntent.addCategory(Intent.CATEGORY_DEFAULT);

								// Replace the current playlist, filename remains
								// same
								Radio86643_PlaylistManager.currentPlaylist = result;

								// Add the Playlist ID to the broadcast
								resultIntent
										.putExtra(
												"com.mivorio.dev331365.app440174.PlaylistManager.extra.PLAYLIST_ID",
												result.getId());
								// currentPlaylist already holds the result here, so receivers can
								// fetch it with getCurrentPlaylist.
								sendBroadcast(resultIntent);
							}

							if (doSavePlaylist) {
								// The save runs after the EXPANDED broadcast, so receivers may see
								// PLAYLIST_EXPANDED followed by PLAYLIST_SAVED or ERROR.
								savePlaylist(result, filename);
							}
						} else {
							// Set the status and send a broadcast back to the
							// requester
							setStatus(PlaylistResult.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					// No current playlist to expand
					setStatus(PlaylistResult.ERROR_EXPANDING);
					// With no stub, the error carries neither filename nor playlist id.
					broadcastError(null, null);
				}
			} else if (("com.mivorio.dev331365.app440174.Radio86643"
					+ ".PlaylistManager.action.SAVE").equals(action)) {
				setStatus(PlaylistResult.SAVING);
				// Save the current playlist to the named file
				String filename = null;

				// Get the filename to write the cache
				filename = intent
						.getStringExtra("com.mivorio.dev331365.app440174.PlaylistManager.extra.FILENAME");
				// Saves whatever currentPlaylist holds at this moment; a null playlist or missing
				// filename ends in ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (("com.mivorio.dev331365.app440174.Radio86643"
					+ ".PlaylistManager.action.CANCEL").equals(action)) {
				// Cancel requests are handled in onStartCommand
			}
		}
	}

	/*
	 * Cancel requests are handled as soon as they arrive, rather than waiting
	 * for the queued work to complete.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If a cancel request comes in, set the flag and make sure this service
		// will complete
		if (intent != null)

		{
			final String action = intent.getAction();

			if (("com.mivorio.dev331365.app440174.Radio86643"
					+ ".PlaylistManager.action.CANCEL").equals(action)) {
				// onStartCommand runs on the main thread before the intent is queued, so a CANCEL
				// takes effect while onHandleIntent is still busy with an earlier request.
				cancelRequested = true;

				// Set request to cancel work being done in the file store
				if (playlistFile != null) {
					// Unlike onDestroy, this cancels the file store even during a save.
					playlistFile.state = TaskState.CANCELLED;
				}
				// Set request to cancel work being done in the playlist builder
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}

				// stopSelf() with no start id stops the service even with other intents queued;
				// IntentService then quits its worker looper, so queued requests are dropped.
				stopSelf();
			}
		}
		// The CANCEL intent is still queued here; onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
}
