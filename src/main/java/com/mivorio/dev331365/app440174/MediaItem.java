/*
 * Mutable media entry tied to its owning MediaLibrary; its text fields start empty and tracks
 * starts as an empty ArrayList.
 */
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
	
	MediaItem(MediaLibrary owner) {
		this.owner = owner;
		// non-null default values
		title = "";
		artist = "";
		album = "";
		dataUrl = "";
		tracks = new ArrayList();
	}
}
