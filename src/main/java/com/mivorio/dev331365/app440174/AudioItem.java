/*
 * One playable track. Its URI, title, description and TrackType are fixed, and its artist, album
 * and year tags are mutable; the whole item is parcelled for intents. For playback decisions,
 * identity is isSameAs: the same TrackType and URI, with title and tags ignored.
 */
package com.mivorio.dev331365.app440174;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioItem implements Parcelable {

	private static final AudioItem EMPTY = new AudioItem("", null, null, TrackType.REMOTE);

	private final String uri;
	private final String title;
	private final String description;
	private final TrackType trackType;
	private String artist;
	private String album;
	private String year;

	public AudioItem(String uri, String title, String description, TrackType trackType) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.trackType = trackType;
	}

	public static AudioItem empty() {
		return EMPTY;
	}

	/**
	 * False when either side is null, so two nulls never count as the same.
	 */
	public static boolean isSame(AudioItem a, AudioItem b) {
		return a != null && a.isSameAs(b);
	}

	public boolean isSameAs(AudioItem other) {
		// Two null URIs match; otherwise equals decides, after the track types agree.
		return other != null && trackType == other.trackType
				&& (uri == null ? other.uri == null : uri.equals(other.uri));
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public TrackType getTrackType() {
		return trackType;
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

	void setTags(String artist, String album, String year) {
		this.artist = artist;
		this.album = album;
		this.year = year;
	}

	public boolean isAsset() {
		return trackType == TrackType.ASSET;
	}

	public boolean isDownloadable() {
		return trackType == TrackType.REMOTE;
	}

	public boolean isUriVisible() {
		return trackType != TrackType.ASSET;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		// The type goes out by name, and a null trackType would throw here. On reading, valueOf
		// throws for a name it does not know.
		out.writeString(trackType.name());
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			// Reads in write order: uri, title, description and type through the constructor, then
			// artist, album and year through setTags, so both methods must change together.
			AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(),
					TrackType.valueOf(in.readString()));
			item.setTags(in.readString(), in.readString(), in.readString());
			return item;
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
