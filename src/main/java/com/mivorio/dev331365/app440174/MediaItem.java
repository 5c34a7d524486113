package com.mivorio.dev331365.app440174;

import java.util.ArrayList;
import java.util.List;

final class MediaItem {
	String title;
	String artist;
	String album;
	String dataUrl;

	List tracks;
	final MediaLibrary owner;
	
	private MediaItem(MediaLibrary owner) {
		this.owner = owner;
		// non-null default values
		title = "";
		artist = "";
		album = "";
		dataUrl = "";
		tracks = new ArrayList();
	}

	/**
	 * Package-visible route to the private constructor; the byte argument is ignored.
	 */
	MediaItem(MediaLibrary owner, byte unused) {
		this(owner);
	}
}
