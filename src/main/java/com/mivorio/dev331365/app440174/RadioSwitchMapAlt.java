/*
 * Maps playlist-result, playback-state and repeat-mode constants to case numbers by ordinal.
 * Listed constants get 1 upward in the order written, and unlisted ones stay 0.
 */
package com.mivorio.dev331365.app440174;

final class RadioSwitchMapAlt {
	/**
	 * The array is sized from values(), so every PlaylistResult has a slot; only ERROR_SAVING,
	 * ERROR_LOADING and ERROR_EXPANDING become nonzero.
	 */
	static final int[] ERROR_TYPE_MAP = new int[PlaylistResult.values().length];
	static final int[] STATE_ACTION_MAP;
	static final int[] REPEAT_MODE_MAP;
	static {
		// A NoSuchFieldError from a missing constant is swallowed, leaving that slot at 0 so the
		// remaining entries are still filled.
		try {
			ERROR_TYPE_MAP[PlaylistResult.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex) {
			// ignore
		}
		try {
			ERROR_TYPE_MAP[PlaylistResult.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex) {
			// ignore
		}
		try {
			ERROR_TYPE_MAP[PlaylistResult.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex) {
			// ignore
		}
		// Preparing, Stopped, Playing and Paused map to 1 through 4; anything else reads 0.
		STATE_ACTION_MAP = new int[PlaybackState.values().length];
		try {
			STATE_ACTION_MAP[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex) {
			// ignore
		}
		try {
			STATE_ACTION_MAP[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex) {
			// ignore
		}
		try {
			STATE_ACTION_MAP[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex) {
			// ignore
		}
		try {
			STATE_ACTION_MAP[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError ex) {
			// ignore
		}
		// The repeat modes OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
		REPEAT_MODE_MAP = new int[RepeatMode.values().length];
		try {
			REPEAT_MODE_MAP[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex) {
			// ignore
		}
		try {
			REPEAT_MODE_MAP[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex) {
			// ignore
		}
		try {
			REPEAT_MODE_MAP[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex) {
			// ignore
		}
	}
}
