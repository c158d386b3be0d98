/*
 * Builds four static lookup tables that map enum constants to small case numbers, so code can
 * branch on PlayOrder, PlaylistStatus, PlaybackState and RepeatMode through a plain int. Each
 * array is sized to its enum's values() length and indexed by ordinal(). The static block fills
 * all four once, when the class is first used. A constant that is not written stays 0. Each store
 * sits in its own try block, so a NoSuchFieldError for one constant that is absent at run time
 * skips only that entry and leaves the rest of the table filled.
 */
package com.braladex.fullholybibleniv;

final class AudioEnumMap {
    static final int[] $SwitchMap$com$niv$fullholybibleniv$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$niv$fullholybibleniv$PlaylistError;
    static final int[] $SwitchMap$com$niv$fullholybibleniv$PlaybackState;
    static final int[] $SwitchMap$com$niv$fullholybibleniv$RepeatMode;

    static {
        try {
            // Example: SEQUENTIAL maps to 1 and SHUFFLE to 2 whatever their ordinals are, so
            // reordering the enum keeps these case numbers.
            $SwitchMap$com$niv$fullholybibleniv$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$niv$fullholybibleniv$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$niv$fullholybibleniv$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$niv$fullholybibleniv$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$niv$fullholybibleniv$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$niv$fullholybibleniv$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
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
}
