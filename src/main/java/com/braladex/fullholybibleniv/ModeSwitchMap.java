/*
 * Tables that turn enum constants into small case numbers. Each array is indexed by a constant's
 * ordinal() and holds a 1-based number, so an int switch elsewhere can branch on PlayOrder,
 * PlaylistStatus, PlaybackState or RepeatMode values. A slot that is never assigned stays 0.
 */
package com.braladex.fullholybibleniv;

final class ModeSwitchMap {
	static final int[] $SwitchMap$com$niv$fullholybibleniv$PlayOrder = new int[PlayOrder.values().length];
	/**
	 * This table is sized and indexed by PlaylistStatus constants.
	 */
	static final int[] $SwitchMap$com$niv$fullholybibleniv$StorageError;
	static final int[] $SwitchMap$com$niv$fullholybibleniv$PlaybackState;
	static final int[] $SwitchMap$com$niv$fullholybibleniv$RepeatMode;

	static {
		// Each assignment has its own try, so a NoSuchFieldError for one constant leaves only that
		// slot at 0. The other slots and class initialisation still go ahead.
		try {
			$SwitchMap$com$niv$fullholybibleniv$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$niv$fullholybibleniv$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$com$niv$fullholybibleniv$StorageError = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$niv$fullholybibleniv$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$niv$fullholybibleniv$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$niv$fullholybibleniv$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		// For example, PlaybackState.Paused maps to 4 whatever its ordinal is, so a case 4 branch
		// handles it.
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
