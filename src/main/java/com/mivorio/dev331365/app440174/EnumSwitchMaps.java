/*
 * Each array maps an enum constant's ordinal to a case number starting at 1, and entries left
 * unset stay 0. Each assignment sits in its own try block, so a NoSuchFieldError for one missing
 * constant at run time leaves the other entries filled.
 */
package com.mivorio.dev331365.app440174;

// Ordinal lookup tables used by switch statements over these enums.
final class EnumSwitchMaps {
    /**
     * Sized by values().length so every ordinal is a valid index.
     */
    static final int[] ERROR_TYPE_MAP = new int[PlaylistResult.values().length];
    static final int[] STATE_ACTION_MAP;
    static final int[] REPEAT_MODE_MAP;

    static {
        try {
            ERROR_TYPE_MAP[PlaylistResult.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ERROR_TYPE_MAP[PlaylistResult.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ERROR_TYPE_MAP[PlaylistResult.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        // Preparing, Stopped, Playing and Paused map to 1 to 4 in that order.
        STATE_ACTION_MAP = new int[PlaybackState.values().length];

        try {
            STATE_ACTION_MAP[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            STATE_ACTION_MAP[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            STATE_ACTION_MAP[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            STATE_ACTION_MAP[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }

        // Example: RepeatMode.ONE_TRACK reads back as 2 at index ONE_TRACK.ordinal().
        REPEAT_MODE_MAP = new int[RepeatMode.values().length];

        try {
            REPEAT_MODE_MAP[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            REPEAT_MODE_MAP[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            REPEAT_MODE_MAP[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
