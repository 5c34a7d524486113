package com.mivorio.dev331365.app440174;

/**
 * Maps enum ordinals to small case numbers 1..n for PlaylistResult, PlaybackState and RepeatMode.
 * A zero slot means that constant has no case. Each array is sized from values() when the class
 * loads, so added constants get zero slots.
 */
final class RadioSwitchMap {
	static final int[] $SwitchMap$com$mivorio$dev331365$app440174$PlaylistResult = new int[PlaylistResult.values().length];
	static final int[] $SwitchMap$com$mivorio$dev331365$app440174$PlaybackState;
	static final int[] $SwitchMap$com$mivorio$dev331365$app440174$RepeatMode;
	static {
		try {
			// If a listed constant no longer exists, the NoSuchFieldError is swallowed and its
			// slot stays zero, so class loading still succeeds.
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
