/*
 * Builds four static int tables, each indexed by an enum constant's ordinal, that turn constants
 * of PlayOrder, PlaylistStatus, PlaybackState and RepeatMode into case numbers counted from 1. Any
 * constant that is not listed keeps the default 0. Each store sits in its own catch of
 * NoSuchFieldError, so a constant that cannot be resolved at run time leaves only its own entry at
 * 0 and the class still loads.
 */
package com.braladex.fullholybibleniv;

final class EnumSwitchMapHolderAlt {
    /**
     * This table is sized from PlayOrder.values(): SEQUENTIAL maps to 1 and SHUFFLE maps to 2.
     */
    static final int [] $SwitchMap$com$niv$fullholybibleniv$PlaylistMode = new int[PlayOrder.values().length];
    static final int [] $SwitchMap$com$niv$fullholybibleniv$StorageError;
    static final int [] $SwitchMap$com$niv$fullholybibleniv$PlaybackState;
    static final int [] $SwitchMap$com$niv$fullholybibleniv$PlaybackRepeatMode;

    static {
        try {
            $SwitchMap$com$niv$fullholybibleniv$PlaylistMode[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored1) { }
        try {
            $SwitchMap$com$niv$fullholybibleniv$PlaylistMode[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored2) { }
        // This table is sized from PlaylistStatus: ERROR_SAVING maps to 1, ERROR_LOADING to 2 and
        // ERROR_EXPANDING to 3; every other status reads 0.
        $SwitchMap$com$niv$fullholybibleniv$StorageError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$niv$fullholybibleniv$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored3) { }
        try {
            $SwitchMap$com$niv$fullholybibleniv$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored4) { }
        try {
            $SwitchMap$com$niv$fullholybibleniv$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored5) { }
        // Paused always maps to 4, whatever its ordinal; for example, if Paused had ordinal 3, the
        // entry at index 3 would hold 4.
        $SwitchMap$com$niv$fullholybibleniv$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored6) { }
        try {
            $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored7) { }
        try {
            $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored8) { }
        try {
            $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored9) { }
        // OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
        $SwitchMap$com$niv$fullholybibleniv$PlaybackRepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$niv$fullholybibleniv$PlaybackRepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored10) { }
        try {
            $SwitchMap$com$niv$fullholybibleniv$PlaybackRepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored11) { }
        try {
            $SwitchMap$com$niv$fullholybibleniv$PlaybackRepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored12) { }
    }
}
