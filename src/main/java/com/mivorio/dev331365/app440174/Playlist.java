/*
 * Keeps an ordered copy of a playlist's tracks, the current index and the playback, shuffle,
 * repeat and load modes, and moves the index with moveToNext and moveToPrevious. After
 * construction and navigation the index is -1 or a track position, but setCurrentTrack accepts any
 * value, so readers go through getItem, which returns null out of range. PlaylistBuilder and
 * PlaylistStore fill the package-private fields and the load mode.
 */
package com.mivorio.dev331365.app440174;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Playlist {

	/**
	 * Shared by all playlists for shuffle picks.
	 */
	private static final Random random = new Random();

	private final String id;
	private final String folder;
	private final List<AudioItem> tracks;
	private int currentIndex;
	private PlaybackState playbackState = PlaybackState.Stopped;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
	String description;
	String link;
	String imageUrl;
	String category;
	String author;

	Playlist(String id, String folder, List<AudioItem> tracks) {
		this.id = id;
		this.folder = folder;
		// Copied, so later changes to the caller's list do not alter the playlist.
		this.tracks = new ArrayList<AudioItem>(tracks);
		currentIndex = this.tracks.isEmpty() ? -1 : 0;
	}

	public static boolean isExpandable(Context context, int typesRes, int filesRes) {
		Resources res = context.getResources();
		String[] types = res.getStringArray(typesRes);
		String[] files = res.getStringArray(filesRes);
		// Pairs the two arrays by position and stops at the shorter one; an entry counts only when
		// its type is FEED and its file is not empty. An unknown type string throws from
		// parseType.
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (PlaylistBuilder.parseType(types[i]) == TrackType.FEED && files[i].length() > 0) {
				return true;
			}
		}
		return false;
	}

	public String getId() {
		return id;
	}

	public String getFolder() {
		return folder;
	}

	public String getName() {
		// Returns the same value as getFolder.
		return folder;
	}

	public List<AudioItem> getTracks() {
		// A read-only view of the live list, not a snapshot.
		return Collections.unmodifiableList(tracks);
	}

	public int getSize() {
		return tracks.size();
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < tracks.size();
	}

	public AudioItem getItem(int index) {
		return isValidIndex(index) ? tracks.get(index) : null;
	}

	public String getTrackUri(int index) {
		return isValidIndex(index) ? tracks.get(index).getUri() : null;
	}

	public int indexOfItem(AudioItem item) {
		for (int i = 0; i < tracks.size(); i++) {
			if (tracks.get(i).isSameAs(item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < tracks.size(); i++) {
			if (tracks.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	public int getCurrentTrackIndex() {
		return currentIndex;
	}

	public void setCurrentTrack(int index) {
		// The index is not checked against the size; getItem and getCurrentItem give null for an
		// out-of-range index.
		currentIndex = index;
	}

	public boolean isCurrentTrack(int index) {
		return index == currentIndex;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/**
	 * Moves to the next track: a random other one when shuffling, otherwise the following one,
	 * wrapping to the first at the end unless repeat is OFF. Returns false when there is none.
	 */
	public boolean moveToNext(AdvanceMode mode) {
		int size = tracks.size();
		if (size == 0) {
			return false;
		}
		// A single track is never shuffled; it falls through to the sequential steps.
		if (playlistMode == PlaylistMode.SHUFFLE && size > 1) {
			boolean valid = isValidIndex(currentIndex);
			// With a valid current index, draws from the other size - 1 positions and shifts picks
			// at or above it up by one. For size 5 and current 2, the draw is 0..3, so 2 becomes 3
			// and 3 becomes 4, and the current track never repeats.
			int next = random.nextInt(valid ? size - 1 : size);
			currentIndex = valid && next >= currentIndex ? next + 1 : next;
			return true;
		}
		if (currentIndex + 1 < size) {
			currentIndex++;
			return true;
		}
		// Any repeat mode other than OFF wraps to the first track.
		if (repeatMode == RepeatMode.OFF) {
			return false;
		}
		currentIndex = 0;
		return true;
	}

	/**
	 * Moves to the preceding track, wrapping to the last one only when repeating all tracks.
	 * Returns false when there is none.
	 */
	public boolean moveToPrevious() {
		// An index equal to the size, as setCurrentTrack allows, steps back to the last track;
		// index 0 or -1 falls through to the wrap check.
		if (currentIndex > 0 && currentIndex <= tracks.size()) {
			currentIndex--;
			return true;
		}
		// Only ALL_TRACKS wraps here, while moveToNext wraps for any mode but OFF.
		if (repeatMode == RepeatMode.ALL_TRACKS && !tracks.isEmpty()) {
			currentIndex = tracks.size() - 1;
			return true;
		}
		return false;
	}

	public boolean isSamePlaylist(Object other) {
		// Identity only: two playlists with the same tracks are not the same playlist.
		return this == other;
	}

	public boolean hasSameTracks(Playlist other) {
		if (other == null || other.tracks.size() != tracks.size()) {
			return false;
		}
		for (int i = 0; i < tracks.size(); i++) {
			// Compares by position, so the same tracks in another order do not match.
			if (!tracks.get(i).isSameAs(other.tracks.get(i))) {
				return false;
			}
		}
		return true;
	}

	public PlaybackState getPlaybackState() {
		return playbackState;
	}

	public void setPlaybackState(PlaybackState state) {
		playbackState = state;
	}

	public PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	public void setPlaylistMode(PlaylistMode mode) {
		playlistMode = mode;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
	}

	public PlaylistLoadMode getLoadMode() {
		return loadMode;
	}

	void setLoadMode(PlaylistLoadMode mode) {
		loadMode = mode;
	}

	public String getDescription() {
		return description;
	}

	public String getLink() {
		return link;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getCategory() {
		return category;
	}

	public String getAuthor() {
		return author;
	}
}
