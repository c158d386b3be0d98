/*
 * Holds lookup arrays that map each enum constant's ordinal to a fixed case number from 1 up. A
 * switch can then branch on these numbers instead of on ordinals. Each array is sized to the
 * enum's values().length, and any entry not assigned keeps 0. Every assignment is wrapped so that
 * a NoSuchFieldError for a missing constant leaves that entry at 0 instead of failing class
 * initialization.
 */
package com.braladex.fullholybibleniv;

/**
 * Switch tables for the play order, storage error, playback state and repeat mode enums
 */
final class EnumSwitchMaps {
    /**
     * Example: PlayOrder.SHUFFLE maps to 2, whatever its ordinal is.
     */
    static final int[] $SwitchMap$com$niv$fullholybibleniv$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$niv$fullholybibleniv$StorageError;
    static final int[] $SwitchMap$com$niv$fullholybibleniv$PlaybackState;
    static final int[] $SwitchMap$com$niv$fullholybibleniv$RepeatMode;

    static {
        try {
            $SwitchMap$com$niv$fullholybibleniv$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (final NoSuchFieldError e) {

        }
        try {
            $SwitchMap$com$niv$fullholybibleniv$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (final NoSuchFieldError e) {

        }
        // The table named StorageError is sized and indexed by PlaylistStatus constants; only the
        // three error statuses get non-zero cases.
        $SwitchMap$com$niv$fullholybibleniv$StorageError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$niv$fullholybibleniv$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (final NoSuchFieldError e) {

        }
        try {
            $SwitchMap$com$niv$fullholybibleniv$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (final NoSuchFieldError e) {

        }
        try {
            $SwitchMap$com$niv$fullholybibleniv$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (final NoSuchFieldError e) {

        }
        $SwitchMap$com$niv$fullholybibleniv$PlaybackState = new int[PlaybackState.values().length];
        try {
            // Maps PlaybackState in the order Preparing 1, Stopped 2, Playing 3, Paused 4.
            $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (final NoSuchFieldError e) {

        }
        try {
            $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (final NoSuchFieldError e) {

        }
        try {
            $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (final NoSuchFieldError e) {

        }
        try {
            $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (final NoSuchFieldError e) {

        }
        $SwitchMap$com$niv$fullholybibleniv$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (final NoSuchFieldError e) {

        }
        try {
            $SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (final NoSuchFieldError e) {

        }
        try {
            $SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (final NoSuchFieldError e) {

        }
    }
}
