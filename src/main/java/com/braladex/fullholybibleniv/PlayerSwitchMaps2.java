/*
 * Builds four lookup tables for PlayOrder, PlaylistStatus, PlaybackState and RepeatMode. Each
 * table is an int array indexed by the enum's ordinal and maps a constant to a case number counted
 * from 1. All the work happens once, in the static initializer, when the class is first used. Any
 * slot left unassigned reads as 0, which matches no case number.
 */
package com.braladex.fullholybibleniv;

final class PlayerSwitchMaps2
{
    /**
     * Sized at its declaration from PlayOrder.values(); the other three arrays are created inside
     * the static block just before their entries are filled.
     */
    static final int[] $SwitchMap$com$niv$fullholybibleniv$PlayOrder = new int[PlayOrder.values().length];
    /**
     * Indexed by PlaylistStatus ordinals. Only ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING get
     * numbers (1, 2, 3), so every other status reads 0.
     */
    static final int[] $SwitchMap$com$niv$fullholybibleniv$PlaylistError;
    static final int[] $SwitchMap$com$niv$fullholybibleniv$PlaybackState;
    static final int[] $SwitchMap$com$niv$fullholybibleniv$RepeatMode;

    static
    {
        try
        {
            // Each assignment has its own try, so a NoSuchFieldError for a missing constant skips
            // only that slot, leaving it 0, while the rest of the table is still filled.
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
