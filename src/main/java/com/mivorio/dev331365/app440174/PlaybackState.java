/*
 * The four states a playlist's playback can be in.
 */
package com.mivorio.dev331365.app440174;

public enum PlaybackState {
	Preparing, Playing, Paused, Stopped
}
