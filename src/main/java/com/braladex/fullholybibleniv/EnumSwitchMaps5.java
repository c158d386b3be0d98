/*
 * Holds four lookup arrays, each indexed by an enum constant's ordinal. They map constants of
 * PlayOrder, PlaylistStatus, PlaybackState and RepeatMode to small case numbers starting at 1. A
 * switch can index an array with value.ordinal() and branch on the stored number, which stays
 * fixed even if the enum is reordered. The static block fills the arrays once, when the class is
 * first used.
 */
package com.braladex.fullholybibleniv;

// Ordinal lookup tables used by switch statements over these enums
final class EnumSwitchMaps5 {
	/**
	 * Sized from values().length so every ordinal is a valid index, and entries never set stay 0.
	 */
	static final int[] $SwitchMap$com$niv$fullholybibleniv$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$niv$fullholybibleniv$PlaylistError;
	static final int[] $SwitchMap$com$niv$fullholybibleniv$PlaybackState;
	static final int[] $SwitchMap$com$niv$fullholybibleniv$RepeatMode;

	static {
		// Each store has its own try, so a constant missing at run time throws NoSuchFieldError
		// and skips only that entry, leaving it 0.
		try {
			$SwitchMap$com$niv$fullholybibleniv$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$niv$fullholybibleniv$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		// Indexed by PlaylistStatus ordinals: ERROR_SAVING becomes 1, ERROR_LOADING 2 and
		// ERROR_EXPANDING 3.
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
			// For example, Playing stores 3 whatever its ordinal is, so a lookup on Playing always
			// yields 3.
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
