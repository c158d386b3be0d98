/*
 * Builds four static tables, one each for PlayOrder, PlaylistStatus, PlaybackState and RepeatMode,
 * that map a constant's ordinal() to a fixed number starting at 1. They are filled once, when the
 * class is first loaded. Each table is sized to its enum's constant count at run time, so unlisted
 * ordinals keep 0. Every assignment has its own try catching NoSuchFieldError, so a constant
 * absent at run time leaves just its slot at 0 while the other slots still fill.
 */
package com.braladex.fullholybibleniv;

final class SwitchMapHolder2 {
	/**
	 * Indexed by PlayOrder ordinal: SEQUENTIAL gives 1 and SHUFFLE gives 2.
	 */
	static final int[] $SwitchMap$com$niv$fullholybibleniv$PlayOrder;
	static final int[] $SwitchMap$com$niv$fullholybibleniv$PlaylistStatus;
	static final int[] $SwitchMap$com$niv$fullholybibleniv$PlaybackState;
	static final int[] $SwitchMap$com$niv$fullholybibleniv$RepeatMode;

	static {
		$SwitchMap$com$niv$fullholybibleniv$PlayOrder = new int[PlayOrder.values().length];
		
		try {
			$SwitchMap$com$niv$fullholybibleniv$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		
		try {
			$SwitchMap$com$niv$fullholybibleniv$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		
		// ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING give 1, 2 and 3; any other
		// PlaylistStatus stays 0.
		$SwitchMap$com$niv$fullholybibleniv$PlaylistStatus = new int[PlaylistStatus.values().length];
		
		try {
			$SwitchMap$com$niv$fullholybibleniv$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		
		try {
			$SwitchMap$com$niv$fullholybibleniv$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		
		try {
			$SwitchMap$com$niv$fullholybibleniv$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
		
		// Example: Paused maps to 4, whatever its position in the enum's declaration order.
		$SwitchMap$com$niv$fullholybibleniv$PlaybackState = new int[PlaybackState.values().length];
		
		try {
			$SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		
		try {
			$SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		
		try {
			$SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
		
		try {
			$SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError ignored) {
		}
		
		// OFF, ONE_TRACK and ALL_TRACKS give 1, 2 and 3.
		$SwitchMap$com$niv$fullholybibleniv$RepeatMode = new int[RepeatMode.values().length];
		
		try {
			$SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		
		try {
			$SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		
		try {
			$SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
	}
}
