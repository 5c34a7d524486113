/*
 * A single callback that delivers a StreamInfo once it has loaded.
 */
package com.mivorio.dev331365.app440174;

/**
 * Receives the status of a live stream on the main thread.
 */
public interface MetadataCallback {

	void onStreamInfoLoaded(StreamInfo streamInfo);
}
