/*
 * Saves and restores one Playlist as a JSON file in the app's private storage and tracks its
 * progress in state. Reading takes two calls in order: open loads the JSON and the timestamp, then
 * readPlaylist rebuilds the Playlist through PlaylistBuilder. write serializes the held playlist
 * with a fresh timestamp. Any failure sets FAILED and reaches the caller as an IOException.
 */
package com.mivorio.dev331365.app440174;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist kept as JSON in the app's files, with the time it was written. Cancel by setting
 * state to CANCELLED.
 */
public class PlaylistStore {

	/**
	 * Volatile so that a cancel set from another thread is seen at the next start().
	 */
	volatile TaskState state = TaskState.PENDING;
	/**
	 * Milliseconds since the epoch: read from the file by open, or taken from the clock by write.
	 */
	long timestamp;
	private Playlist playlist;
	private JSONObject json;

	public PlaylistStore() {
	}

	public PlaylistStore(Playlist playlist) {
		this.playlist = playlist;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean hasFailed() {
		return state == TaskState.FAILED;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	/**
	 * Reads the file and its timestamp; FileNotFoundException when there is no such file.
	 */
	public void open(Context context, String name) throws IOException {
		// A cancelled store returns without reading or throwing, and json stays unset.
		if (!start()) {
			return;
		}
		try {
			FileInputStream in = context.openFileInput(name);
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				// Reads to the end into memory, and the whole file is parsed at once.
				for (int n; (n = in.read(buffer)) > 0;) {
					bytes.write(buffer, 0, n);
				}
				json = new JSONObject(bytes.toString("UTF-8"));
				// A missing timestamp fails the whole open, just as malformed JSON does.
				timestamp = json.getLong("timestamp");
			} finally {
				in.close();
			}
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException(name + " is not a playlist file", e);
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
	}

	public Playlist readPlaylist(Context context) throws IOException {
		try {
			// Needs a prior open; after a successful open the state stays RUNNING until this call
			// sets FINISHED.
			JSONObject p = json.getJSONObject("playlist");
			JSONArray array = p.getJSONArray("tracks");
			List<AudioItem> tracks = new ArrayList<AudioItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject t = array.getJSONObject(i);
				// uri and type are required; the other track fields may be absent and come back as
				// null.
				AudioItem item = new AudioItem(t.getString("uri"), opt(t, "title"),
						opt(t, "description"), TrackType.valueOf(t.getString("type")));
				item.setTags(opt(t, "artist"), opt(t, "album"), opt(t, "year"));
				tracks.add(item);
			}
			// A stored current index outside the rebuilt tracks is dropped by build.
			playlist = new PlaylistBuilder(opt(p, "id"), opt(p, "folder")).setTracks(tracks)
					.setLoadMode(PlaylistLoadMode.valueOf(p.getString("loadMode")))
					.setPlaylistMode(PlaylistMode.valueOf(p.getString("playlistMode")))
					.setRepeatMode(RepeatMode.valueOf(p.getString("repeatMode")))
					.setPosition(p.getInt("current")).build();
			state = TaskState.FINISHED;
			return playlist;
		} catch (JSONException | IllegalArgumentException e) {
			state = TaskState.FAILED;
			throw new IOException("not a playlist file", e);
		}
	}

	public void write(Context context, String name) throws IOException {
		if (!start()) {
			// Unlike open, a cancelled write throws InterruptedIOException instead of returning
			// quietly.
			throw new InterruptedIOException("cancelled");
		}
		try {
			JSONArray tracks = new JSONArray();
			for (AudioItem item : playlist.getTracks()) {
				// org.json's put removes a key whose value is null, so a track with no title
				// stores no title key, and opt reads it back as null.
				tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
						.put("description", item.getDescription())
						.put("type", item.getTrackType().name()).put("artist", item.getArtist())
						.put("album", item.getAlbum()).put("year", item.getYear()));
			}
			JSONObject p = new JSONObject().put("id", playlist.getId())
					.put("folder", playlist.getFolder())
					.put("loadMode", playlist.getLoadMode().name())
					.put("playlistMode", playlist.getPlaylistMode().name())
					.put("repeatMode", playlist.getRepeatMode().name())
					.put("current", playlist.getCurrentTrackIndex()).put("tracks", tracks);
			// Taken just before serializing, so the stored timestamp and the held one agree.
			timestamp = System.currentTimeMillis();
			byte[] data = new JSONObject().put("timestamp", timestamp).put("playlist", p)
					.toString().getBytes("UTF-8");
			// MODE_PRIVATE replaces any earlier file of the same name.
			FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			state = TaskState.FINISHED;
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException("playlist cannot be written", e);
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
	}

	private synchronized boolean start() {
		// Synchronized so the check and the switch to RUNNING cannot interleave with another
		// start.
		if (state == TaskState.CANCELLED) {
			return false;
		}
		state = TaskState.RUNNING;
		return true;
	}

	private static String opt(JSONObject o, String key) {
		// optString alone would turn a missing key into an empty string; isNull maps both a
		// missing key and JSON null to null.
		return o.isNull(key) ? null : o.optString(key);
	}
}
