/*
 * Fluent builder for TrackInfo. Each setter stores one tag and returns the same builder for
 * chaining, and tags that are never set stay null.
 */
package com.mivorio.dev331365.app440174;

public final class TrackInfoBuilder {
	private String title;
	private String artist;
	private String album;
	private String year;
	private String duration;
	private String genre;

	public TrackInfoBuilder title(String title) {
		this.title = title;
		return this;
	}

	public TrackInfoBuilder artist(String artist) {
		this.artist = artist;
		return this;
	}

	public TrackInfoBuilder album(String album) {
		this.album = album;
		return this;
	}

	public TrackInfoBuilder year(String year) {
		this.year = year;
		return this;
	}

	public TrackInfoBuilder duration(String duration) {
		this.duration = duration;
		return this;
	}

	public TrackInfoBuilder genre(String genre) {
		this.genre = genre;
		return this;
	}

	/**
	 * Each call makes a new TrackInfo from the current values, so later setter calls do not change
	 * objects already built.
	 */
	public TrackInfo build() {
		return new TrackInfo(title, artist, album, year, duration, genre);
	}
}
