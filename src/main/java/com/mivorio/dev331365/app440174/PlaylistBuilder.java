/*
 * Collects tracks and settings through chained setters, then build() turns each FEED entry into
 * the enclosure tracks of the RSS feed it names and assembles a Playlist. The state moves from
 * PENDING to RUNNING in build and ends FINISHED or FAILED; cancel() may come from another thread
 * and wins over any outcome, so a cancelled build returns null. PlaylistStore uses this class to
 * rebuild stored playlists.
 */
package com.mivorio.dev331365.app440174;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a Playlist from resource arrays or from stored tracks. build() replaces each FEED entry
 * with the enclosures of the RSS feed at its uri, which is network work for a background thread.
 */
public class PlaylistBuilder {

	/**
	 * In milliseconds; used for both the connect and the read timeout of each feed request.
	 */
	private static final int TIMEOUT_MILLIS = 15000;
	/**
	 * Takes the first standalone run of four digits, so "05 xx 1234 10:00" gives 1234, while a run
	 * of five digits gives nothing.
	 */
	private static final Pattern YEAR = Pattern.compile("\\b(\\d{4})\\b");

	private final String id;
	private String folder;
	private final List<AudioItem> items = new ArrayList<AudioItem>();
	private PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	/**
	 * -1 leaves the Playlist's own start index: the first track, or -1 when there are no tracks.
	 */
	private int position = -1;
	private String description;
	private String link;
	private String imageUrl;
	private String category;
	private String author;
	/**
	 * Volatile so that a cancel() from another thread is seen by the running build.
	 */
	private volatile TaskState state = TaskState.PENDING;

	public PlaylistBuilder(Context context) {
		this(null, null);
	}

	public PlaylistBuilder(String id, String name) {
		this.id = id;
		this.folder = name;
	}

	static TrackType parseType(String type) {
		// Case and surrounding spaces are ignored, e.g. " feed " gives FEED; Locale.US keeps the
		// upper-casing free of locale-specific rules. An unknown name throws
		// IllegalArgumentException.
		return TrackType.valueOf(type.trim().toUpperCase(Locale.US));
	}

	public PlaylistBuilder setFolder(String folder) {
		this.folder = folder;
		return this;
	}

	public PlaylistBuilder addTracks(Context context, int filesRes, int titlesRes,
			int descriptionsRes, int typesRes) {
		Resources res = context.getResources();
		return addTracks(res.getStringArray(filesRes), res.getStringArray(titlesRes),
				res.getStringArray(descriptionsRes), res.getStringArray(typesRes));
	}

	public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions,
			String[] types) {
		// Loops over files, so every other array must be at least as long or an
		// ArrayIndexOutOfBoundsException is thrown.
		for (int i = 0; i < files.length; i++) {
			items.add(new AudioItem(files[i], titles[i], descriptions[i], parseType(types[i])));
		}
		return this;
	}

	public PlaylistBuilder setTracks(List<AudioItem> tracks) {
		// Appends to any tracks already added rather than replacing them.
		items.addAll(tracks);
		return this;
	}

	public PlaylistBuilder setLoadMode(PlaylistLoadMode loadMode) {
		this.loadMode = loadMode;
		return this;
	}

	public PlaylistBuilder setPlaylistMode(PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
		return this;
	}

	public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	public PlaylistBuilder setActivityName(String activityName) {
		return this;
	}

	public PlaylistBuilder setPosition(int position) {
		this.position = position;
		return this;
	}

	public PlaylistBuilder setDescription(String description) {
		this.description = description;
		return this;
	}

	public PlaylistBuilder setLink(String link) {
		this.link = link;
		return this;
	}

	public PlaylistBuilder setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		return this;
	}

	public PlaylistBuilder setCategory(String category) {
		this.category = category;
		return this;
	}

	public PlaylistBuilder setAuthor(String author) {
		this.author = author;
		return this;
	}

	/**
	 * Returns null when cancelled or when a feed cannot be fetched or parsed.
	 */
	public Playlist build() {
		// The state is checked and set under the lock, so a cancel before this point returns null
		// before any network work.
		synchronized (this) {
			if (state == TaskState.CANCELLED) {
				return null;
			}
			state = TaskState.RUNNING;
		}
		List<AudioItem> tracks = new ArrayList<AudioItem>();
		try {
			for (AudioItem item : items) {
				if (item.getTrackType() == TrackType.FEED) {
					// Blocks on the network; the feed's tracks take the FEED entry's place in the
					// order.
					tracks.addAll(fetchFeed(item.getUri()));
				} else {
					tracks.add(item);
				}
				// Checked after each entry, so a cancel takes effect at the next entry boundary.
				if (isCancelled()) {
					return null;
				}
			}
		} catch (IOException | XmlPullParserException e) {
			e.printStackTrace();
			finish(TaskState.FAILED);
			return null;
		}
		// The id falls back to the folder name when none was given.
		Playlist playlist = new Playlist(id != null ? id : folder, folder, tracks);
		playlist.setLoadMode(loadMode);
		playlist.setPlaylistMode(playlistMode);
		playlist.setRepeatMode(repeatMode);
		// A stored position beyond the built tracks, e.g. after a feed shrank, is dropped.
		if (playlist.isValidIndex(position)) {
			playlist.setCurrentTrack(position);
		}
		playlist.description = description;
		playlist.link = link;
		playlist.imageUrl = imageUrl;
		playlist.category = category;
		playlist.author = author;
		// A cancel that arrives during assembly still wins, and the finished playlist is
		// discarded.
		return finish(TaskState.FINISHED) ? playlist : null;
	}

	private synchronized boolean finish(TaskState end) {
		// Leaves CANCELLED in place so that callers keep seeing the cancellation.
		if (state == TaskState.CANCELLED) {
			return false;
		}
		state = end;
		return end == TaskState.FINISHED;
	}

	private List<AudioItem> fetchFeed(String url) throws IOException, XmlPullParserException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		try {
			int code = connection.getResponseCode();
			// Any status other than 200 is treated as a failure.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = connection.getInputStream();
			XmlPullParser parser = Xml.newPullParser();
			// With namespaces on, getName gives local names, so an itunes:author element inside an
			// item is read as author.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(in, null);
			// The parse must finish before the finally block disconnects and closes the body.
			return parseFeed(parser);
		} finally {
			connection.disconnect();
		}
	}

	private List<AudioItem> parseFeed(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		List<AudioItem> tracks = new ArrayList<AudioItem>();
		String channelTitle = null;
		String title = null, text = null, enclosure = null, artist = null, date = null;
		boolean inItem = false;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT
				&& !isCancelled(); event = parser.next()) {
			String name = parser.getName();
			if (event == XmlPullParser.START_TAG) {
				if ("item".equals(name)) {
					inItem = true;
					// Fields are reset for each item so values from one item never carry into the
					// next.
					title = text = enclosure = artist = date = null;
				} else if ("title".equals(name)) {
					// nextText moves the parser to the element's end tag, so the loop's next()
					// resumes after it.
					String value = parser.nextText();
					if (inItem) {
						title = value;
					} else if (channelTitle == null) {
						// Only the first title outside any item is kept, so a later one, such as
						// an image title, does not replace it.
						channelTitle = value;
					}
				} else if (inItem && "enclosure".equals(name)) {
					enclosure = parser.getAttributeValue(null, "url");
				} else if (inItem && "description".equals(name)) {
					text = parser.nextText();
				} else if (inItem && "author".equals(name)) {
					artist = parser.nextText();
				} else if (inItem && "pubDate".equals(name)) {
					date = parser.nextText();
				}
			} else if (event == XmlPullParser.END_TAG && "item".equals(name)) {
				inItem = false;
				// Items without an enclosure url are skipped; each kept item becomes a REMOTE
				// track with the channel title as its album.
				if (enclosure != null) {
					AudioItem track = new AudioItem(enclosure, title, text, TrackType.REMOTE);
					Matcher year = YEAR.matcher(date != null ? date : "");
					track.setTags(artist, channelTitle, year.find() ? year.group(1) : null);
					tracks.add(track);
				}
			}
		}
		return tracks;
	}

	public void cancel() {
		// Takes effect at build's next check; a build already past its last check still returns
		// null through finish.
		state = TaskState.CANCELLED;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}
}
