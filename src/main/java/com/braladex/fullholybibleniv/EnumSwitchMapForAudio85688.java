/*
 * Builds tables that map the ordinal of each listed PlayOrder, PlaylistStatus, PlaybackState and
 * RepeatMode constant to a fixed case number counting from 1, so a switch can branch on a stable
 * int. Each array is sized to its enum's constant count, so any constant not listed keeps the
 * default 0, a value used as no case number here. Each assignment has its own try block. If a
 * named constant is missing at run time, the NoSuchFieldError is swallowed, only that entry stays
 * 0, and the other entries still fill.
 */
package com.braladex.fullholybibleniv;

final class EnumSwitchMapForAudio85688
{
    static final int[] $SwitchMap$com$niv$fullholybibleniv$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$niv$fullholybibleniv$PlaylistError;
    static final int[] $SwitchMap$com$niv$fullholybibleniv$PlaybackState;
    static final int[] $SwitchMap$com$niv$fullholybibleniv$RepeatMode;

    static
    {
        try
        {
            // For example, if SEQUENTIAL had ordinal 0 and SHUFFLE ordinal 1, the table would be
            // {1, 2}. Reordering the enum moves the slots but keeps the case numbers.
            $SwitchMap$com$niv$fullholybibleniv$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$niv$fullholybibleniv$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError e)
        {
        }
        // This table is indexed by PlaylistStatus ordinals, and only the three error constants get
        // case numbers.
        $SwitchMap$com$niv$fullholybibleniv$PlaylistError = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$niv$fullholybibleniv$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$niv$fullholybibleniv$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$niv$fullholybibleniv$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError e)
        {
        }
        $SwitchMap$com$niv$fullholybibleniv$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError e)
        {
        }
        $SwitchMap$com$niv$fullholybibleniv$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError e)
        {
        }
    }
}
