/*
 * Holds four lookup tables, one each for PlayOrder, PlaylistStatus, PlaybackState and RepeatMode.
 * Each table turns an enum constant's ordinal into a fixed case number from 1 upward. Each array
 * is sized to its enum's values() and filled once, when the class is initialised. Switches can
 * then use case numbers that stay the same however the constants are declared. An ordinal without
 * an entry keeps the default 0, which matches no case.
 */
package com.braladex.fullholybibleniv;

final class PlayerStateSwitchMap {

    static final int[] $SwitchMap$com$niv$fullholybibleniv$PlayOrder = new int[PlayOrder.values().length];
    /**
     * This table is sized and indexed by PlaylistStatus. ERROR_SAVING maps to 1, ERROR_LOADING to
     * 2 and ERROR_EXPANDING to 3.
     */
    static final int[] $SwitchMap$com$niv$fullholybibleniv$StorageError;
    static final int[] $SwitchMap$com$niv$fullholybibleniv$PlaybackState;
    static final int[] $SwitchMap$com$niv$fullholybibleniv$RepeatMode;

    static {
        // Each assignment has its own try block. A constant missing from its enum at run time then
        // raises NoSuchFieldError for that entry alone, and the remaining entries and tables are
        // still filled.
        try {
            $SwitchMap$com$niv$fullholybibleniv$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$niv$fullholybibleniv$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$niv$fullholybibleniv$StorageError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$niv$fullholybibleniv$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$niv$fullholybibleniv$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$niv$fullholybibleniv$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$niv$fullholybibleniv$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$niv$fullholybibleniv$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }

    PlayerStateSwitchMap() {
        super();
    }
}
