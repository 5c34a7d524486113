/*
 * Kinds of audio items; isLiveStream is true only for STREAM.
 */
package com.mivorio.dev331365.app440174;

public enum TrackType {
	STREAM, ASSET, REMOTE, FEED;

	public boolean isLiveStream() {
		return this == STREAM;
	}
}
