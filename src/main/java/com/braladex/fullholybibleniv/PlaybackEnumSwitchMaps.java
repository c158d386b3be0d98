/*
 * Builds lookup tables that turn the ordinal of a PlayOrder, PlaylistStatus, PlaybackState or
 * RepeatMode constant into a small case number starting at 1.
 */
package com.braladex.fullholybibleniv;

final class PlaybackEnumSwitchMaps
{
	/**
	 * Each table has one slot per enum constant; any constant not set below keeps 0, which matches
	 * none of the numbered cases.
	 */
	static final int[] shuffleModeMap = new int[PlayOrder.values().length];
	static final int[] errorStateMap;
	static final int[] playbackStateMap;
	static final int[] repeatModeMap;
	
	static
	{
		// NoSuchFieldError is swallowed so that a constant missing at run time leaves its slot at
		// 0 instead of failing class initialization.
		try
		{
			shuffleModeMap[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		}
		catch( NoSuchFieldError e )
		{
		}
		
		try
		{
			shuffleModeMap[PlayOrder.SHUFFLE.ordinal()] = 2;
		}
		catch( NoSuchFieldError e )
		{
		}
		
		errorStateMap = new int[PlaylistStatus.values().length];
		
		try
		{
			errorStateMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch( NoSuchFieldError e )
		{
		}
		
		try
		{
			errorStateMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch( NoSuchFieldError e )
		{
		}
		
		try
		{
			errorStateMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch( NoSuchFieldError e )
		{
		}
		
		playbackStateMap = new int[PlaybackState.values().length];
		
		try
		{
			playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch( NoSuchFieldError e )
		{
		}
		
		try
		{
			playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch( NoSuchFieldError e )
		{
		}
		
		try
		{
			playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
		}
		catch( NoSuchFieldError e )
		{
		}

		try
		{
			// Example: playbackStateMap[PlaybackState.Paused.ordinal()] is 4, whatever ordinal
			// Paused has.
			playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
		}
		catch( NoSuchFieldError e )
		{
		}
		
		repeatModeMap = new int[RepeatMode.values().length];
		
		try
		{
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		}
		catch( NoSuchFieldError e )
		{
		}
		
		try
		{
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch( NoSuchFieldError e )
		{
		}
		
		try
		{
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch( NoSuchFieldError e )
		{
		}
	}
}
