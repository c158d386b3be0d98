/*
 * Static lookup tables that turn the ordinals of PlayOrder, PlaylistStatus, PlaybackState and
 * RepeatMode constants into fixed case numbers starting at 1, so code can switch on an int. Each
 * array is sized to its enum's constant count, so any constant not listed keeps the default 0.
 */
package com.braladex.fullholybibleniv;

final class PlaybackSwitchMaps
{
    /**
     * Indexed by ordinal, with a fixed value per constant. For example, SHUFFLE always yields 2,
     * whatever its position in the enum.
     */
    static final int[] PLAY_ORDER_MAP = new int[ PlayOrder.values().length ];
    static final int[] PLAYLIST_STATUS_MAP;
    static final int[] MAP;
    static final int[] REPEAT_MODE_MAP;
    
    static
    {
        // Each entry has its own try. If a constant no longer exists at run time, the
        // NoSuchFieldError is swallowed, that slot stays 0, and the other entries are still
        // filled.
        try
        {
            PLAY_ORDER_MAP[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            PLAY_ORDER_MAP[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        PLAYLIST_STATUS_MAP = new int[ PlaylistStatus.values().length ];
        try
        {
            PLAYLIST_STATUS_MAP[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            PLAYLIST_STATUS_MAP[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            PLAYLIST_STATUS_MAP[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        // PlaybackState mapping: Preparing 1, Stopped 2, Playing 3, Paused 4.
        MAP = new int[ PlaybackState.values().length ];
        try
        {
            MAP[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            MAP[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            MAP[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            MAP[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e)
        {
        }
        // RepeatMode mapping: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
        REPEAT_MODE_MAP = new int[ RepeatMode.values().length ];
        try
        {
            REPEAT_MODE_MAP[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            REPEAT_MODE_MAP[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            REPEAT_MODE_MAP[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
