package com.mivorio.dev331365.app440174;

/**
 * Maps enum ordinals to case numbers 1..n for PlaylistResult, PlaybackState and RepeatMode. Zero
 * marks a constant with no case. Arrays are sized from values() when the class loads, so later
 * constants get zero slots.
 */
final class RadioSwitchMapAlt {
	static final int[] $SwitchMap$com$mivorio$dev331365$app440174$PlaylistResult = new int[PlaylistResult.values().length];
	static final int[] $SwitchMap$com$mivorio$dev331365$app440174$PlaybackState;
	static final int[] $SwitchMap$com$mivorio$dev331365$app440174$RepeatMode;
	static {
		try {
			// A missing constant raises NoSuchFieldError, which is ignored. Its slot stays zero
			// and class loading does not fail.
			$SwitchMap$com$mivorio$dev331365$app440174$PlaylistResult[PlaylistResult.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex) {
			// ignore
		}
		try {
			$SwitchMap$com$mivorio$dev331365$app440174$PlaylistResult[PlaylistResult.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex) {
			// ignore
		}
		try {
			$SwitchMap$com$mivorio$dev331365$app440174$PlaylistResult[PlaylistResult.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex) {
			// ignore
		}
		$SwitchMap$com$mivorio$dev331365$app440174$PlaybackState = new int[PlaybackState.values().length];
		try {
			$SwitchMap$com$mivorio$dev331365$app440174$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex) {
			// ignore
		}
		try {
			$SwitchMap$com$mivorio$dev331365$app440174$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex) {
			// ignore
		}
		try {
			$SwitchMap$com$mivorio$dev331365$app440174$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex) {
			// ignore
		}
		try {
			$SwitchMap$com$mivorio$dev331365$app440174$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError ex) {
			// ignore
		}
		$SwitchMap$com$mivorio$dev331365$app440174$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$mivorio$dev331365$app440174$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex) {
			// ignore
		}
		try {
			$SwitchMap$com$mivorio$dev331365$app440174$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex) {
			// ignore
		}
		try {
			$SwitchMap$com$mivorio$dev331365$app440174$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex) {
			// ignore
		}
	}
}
