/*
 * Maps each constant of PlayOrder, PlaylistStatus, PlaybackState and RepeatMode from its ordinal
 * to a fixed case number starting at 1. Code can then switch on these small ints instead of on
 * ordinals. All four tables are filled once in the static initializer when the class first loads.
 */
package com.braladex.fullholybibleniv;

final class EnumSwitchMaps3 {
	/**
	 * Each table is sized by its enum's values(), so any constant with no mapping below reads as
	 * 0.
	 */
	static final int[] $SwitchMap$com$niv$fullholybibleniv$PlayOrder = new int[PlayOrder.values().length];
	/**
	 * Despite its name, this table is sized and indexed by PlaylistStatus ordinals.
	 */
	static final int[] $SwitchMap$com$niv$fullholybibleniv$StorageError;
	static final int[] $SwitchMap$com$niv$fullholybibleniv$PlaybackState;
	static final int[] $SwitchMap$com$niv$fullholybibleniv$RepeatMode;

	static {
		// Each assignment has its own try, so a constant missing at run time (NoSuchFieldError)
		// leaves just that slot at 0 instead of failing the class load.
		try {
			$SwitchMap$com$niv$fullholybibleniv$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (final NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$niv$fullholybibleniv$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (final NoSuchFieldError e) {
		}
		$SwitchMap$com$niv$fullholybibleniv$StorageError = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$niv$fullholybibleniv$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (final NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$niv$fullholybibleniv$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (final NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$niv$fullholybibleniv$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (final NoSuchFieldError e) {
		}
		// Example: Playing always maps to 3 whatever its ordinal, so reordering PlaybackState
		// keeps the case numbers.
		$SwitchMap$com$niv$fullholybibleniv$PlaybackState = new int[PlaybackState.values().length];
		try {
			$SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (final NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (final NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (final NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (final NoSuchFieldError e) {
		}
		$SwitchMap$com$niv$fullholybibleniv$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (final NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (final NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (final NoSuchFieldError e) {
		}
	}
}
