/*
 * A single callback that delivers a TrackInfo once it has loaded.
 */
package com.mivorio.dev331365.app440174;

/**
 * Receives the tags of a file on the main thread.
 */
public interface MetadataListener {

	void onTrackInfoLoaded(TrackInfo trackInfo);
}
