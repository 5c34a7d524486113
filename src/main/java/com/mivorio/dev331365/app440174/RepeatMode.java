/*
 * How playback continues after a track: stop at the end, replay it, or wrap the list.
 */
package com.mivorio.dev331365.app440174;

public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
