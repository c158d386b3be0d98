/*
 * Holds the same four ordinal-to-case tables as PlayerSwitchMaps2, built in the same way. Each
 * array has one slot per constant of its enum, and the slots are filled once, when the class is
 * first loaded. A constant gets a number from 1 upward in the order the block assigns them, and
 * any other slot stays 0.
 */
package com.braladex.fullholybibleniv;

final class PlayerSwitchMapsAlt
{
    /**
     * One slot per PlayOrder constant: SEQUENTIAL holds 1 and SHUFFLE holds 2.
     */
    static final int[] $SwitchMap$com$niv$fullholybibleniv$PlayOrder = new int[PlayOrder.values().length];
    /**
     * The length comes from PlaylistStatus.values(), so statuses other than the three error
     * constants read 0.
     */
    static final int[] $SwitchMap$com$niv$fullholybibleniv$PlaylistError;
    static final int[] $SwitchMap$com$niv$fullholybibleniv$PlaybackState;
    static final int[] $SwitchMap$com$niv$fullholybibleniv$RepeatMode;

    static
    {
        try
        {
            // A NoSuchFieldError on one constant is caught in its own try; that slot stays 0 and
            // the following assignments still run.
            $SwitchMap$com$niv$fullholybibleniv$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (final NoSuchFieldError e) {}
        try
        {
            $SwitchMap$com$niv$fullholybibleniv$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (final NoSuchFieldError e) {}
        $SwitchMap$com$niv$fullholybibleniv$PlaylistError = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$niv$fullholybibleniv$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (final NoSuchFieldError e) {}
        try
        {
            $SwitchMap$com$niv$fullholybibleniv$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (final NoSuchFieldError e) {}
        try
        {
            $SwitchMap$com$niv$fullholybibleniv$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (final NoSuchFieldError e) {}
        $SwitchMap$com$niv$fullholybibleniv$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (final NoSuchFieldError e) {}
        try
        {
            $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (final NoSuchFieldError e) {}
        try
        {
            $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (final NoSuchFieldError e) {}
        try
        {
            $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (final NoSuchFieldError e) {}
        // Example: a lookup with RepeatMode.ONE_TRACK.ordinal() yields 2, and ALL_TRACKS yields 3.
        $SwitchMap$com$niv$fullholybibleniv$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (final NoSuchFieldError e) {}
        try
        {
            $SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (final NoSuchFieldError e) {}
        try
        {
            $SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (final NoSuchFieldError e) {}
    }
}
