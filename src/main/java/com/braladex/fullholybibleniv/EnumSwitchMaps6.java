/*
 * Holds four tables that map enum ordinals to case numbers starting at 1, filled once by the
 * static initializer when the class loads. A switch reads table[value.ordinal()] and branches on
 * that number, so its case labels keep their meaning if the enum's constants are reordered. Any
 * slot not written stays 0, which matches no case.
 */
package com.braladex.fullholybibleniv;

// Ordinal lookup tables used by switch statements over these enums.
final class EnumSwitchMaps6 {
    
    /**
     * Only this table is allocated at its declaration; the other three are allocated inside the
     * static block, each just before its first write.
     */
    static final int[] $SwitchMap$com$niv$fullholybibleniv$PlayOrder = new int[PlayOrder.values().length];
    /**
     * This table is sized and filled with PlaylistStatus constants, not with a type of its own
     * name.
     */
    static final int[] $SwitchMap$com$niv$fullholybibleniv$FileError;
    static final int[] $SwitchMap$com$niv$fullholybibleniv$PlaybackState;
    static final int[] $SwitchMap$com$niv$fullholybibleniv$RepeatMode;
    
    static {
        // Each store has its own try, so if a constant is missing when the code runs, only that
        // slot stays 0 and the rest still fill. For example, SHUFFLE maps to 2 whatever its
        // ordinal is.
        try {
            $SwitchMap$com$niv$fullholybibleniv$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$niv$fullholybibleniv$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        // The array must exist before the stores below, or each store would throw a
        // NullPointerException that these catches do not handle.
        $SwitchMap$com$niv$fullholybibleniv$FileError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$niv$fullholybibleniv$FileError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$niv$fullholybibleniv$FileError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$niv$fullholybibleniv$FileError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
        // Allocated before its four stores for the same reason. Preparing through Paused map to 1
        // through 4.
        $SwitchMap$com$niv$fullholybibleniv$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {
        }
        // Allocated before its stores. OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
        $SwitchMap$com$niv$fullholybibleniv$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
    }
}
