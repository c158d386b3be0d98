/*
 * Builds, once at class load, one int table per enum that maps each constant's ordinal to a fixed
 * case number starting at 1, for switch statements to use. Each table has one slot per constant,
 * and a slot left unassigned stays 0. For example, playbackState[PlaybackState.Paused.ordinal()]
 * holds 4, so a switch keyed on that table takes case 4 for Paused.
 */
package com.braladex.fullholybibleniv;

/**
 * Ordinal lookup tables used by switch statements over the app's enums.
 */
final class EnumSwitchMaps9 {

    /**
     * Sized from values().length, so every ordinal has a slot.
     */
    static final int[] playOrder = new int[PlayOrder.values().length];
    static final int[] playlistError;
    static final int[] playbackState;
    static final int[] repeatMode;

    static {
        // Each assignment sits in its own try: if a constant is absent at run time and
        // NoSuchFieldError is thrown, only that slot stays 0 and the rest still fill.
        try {
            playOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            playOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }
        // The remaining tables are created inside the static block, each just before its own
        // entries are filled.
        playlistError = new int[PlaylistStatus.values().length];
        try {
            playlistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            playlistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }
        try {
            playlistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }
        playbackState = new int[PlaybackState.values().length];
        try {
            playbackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            playbackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }
        try {
            playbackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }
        try {
            playbackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) { }
        repeatMode = new int[RepeatMode.values().length];
        try {
            repeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }
        try {
            repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }
    }
}
