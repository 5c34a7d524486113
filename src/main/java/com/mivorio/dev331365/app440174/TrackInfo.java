/*
 * Immutable set of tags, built by TrackInfoBuilder or taken from empty(). Only artist, album and
 * year are exposed through getters.
 */
package com.mivorio.dev331365.app440174;

/**
 * Tags of one audio file; any of them may be null.
 */
public final class TrackInfo {
	/**
	 * empty() returns this one shared instance with every tag null, so callers must handle null
	 * from the getters.
	 */
	private static final TrackInfo EMPTY = new TrackInfo(null, null, null, null, null, null);

	private final String title;
	private final String artist;
	private final String album;
	private final String year;
	private final String duration;
	private final String genre;

	TrackInfo(String title, String artist, String album, String year, String duration, String genre) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.duration = duration;
		this.genre = genre;
	}

	public static TrackInfo empty() {
		return EMPTY;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}
}
