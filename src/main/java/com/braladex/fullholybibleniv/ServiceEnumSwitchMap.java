package com.braladex.fullholybibleniv;

/**
 * Holds lookup tables that turn an enum constant's ordinal into a fixed case number, one each for
 * PlayOrder, PlaylistStatus (under the PlaylistErrorType name), PlaybackState and RepeatMode, with
 * the same numbering as the player tables. Each table is as long as its enum's values() array and
 * is filled once when the class initializes. Constants get 1, 2, 3 and so on in the order written,
 * and unset slots stay 0.
 */
final class ServiceEnumSwitchMap {
	// ordinal lookup tables for switches over the player enums
	static final int[] $SwitchMap$com$niv$fullholybibleniv$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$niv$fullholybibleniv$PlaylistErrorType;
	static final int[] $SwitchMap$com$niv$fullholybibleniv$PlaybackState;
	static final int[] $SwitchMap$com$niv$fullholybibleniv$RepeatMode;

	static {
		// Every assignment is wrapped on its own, so a NoSuchFieldError for a constant absent at
		// run time leaves just that slot at 0 and the rest are still filled. Example: if Paused
		// had ordinal 3, slot 3 of the PlaybackState table would hold 4.
		try {
			$SwitchMap$com$niv$fullholybibleniv$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$niv$fullholybibleniv$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$com$niv$fullholybibleniv$PlaylistErrorType = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$niv$fullholybibleniv$PlaylistErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$niv$fullholybibleniv$PlaylistErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$niv$fullholybibleniv$PlaylistErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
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
