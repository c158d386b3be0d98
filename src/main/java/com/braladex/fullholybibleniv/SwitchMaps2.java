/*
 * Holds four tables that turn constants of PlayOrder, PlaylistStatus, PlaybackState and RepeatMode
 * into small fixed case numbers. Each table is indexed by a constant's ordinal. All four are
 * filled once, in the static initializer, when the class is first used. Entries for constants not
 * named here stay 0.
 */
package com.braladex.fullholybibleniv;

final class SwitchMaps2 {

	/**
	 * Each array is sized by values().length, so every ordinal is a valid index. This one is
	 * created at its declaration; the other three are created in the static block.
	 */
	static final int[] $SwitchMap$com$niv$fullholybibleniv$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$niv$fullholybibleniv$PlaylistError;
	static final int[] $SwitchMap$com$niv$fullholybibleniv$PlayerState;
	static final int[] $SwitchMap$com$niv$fullholybibleniv$RepeatMode;
	static {
		// A NoSuchFieldError, raised when a named constant does not exist at run time, is
		// swallowed so that the slot keeps 0 and the class still loads.
		try {
			$SwitchMap$com$niv$fullholybibleniv$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		}
		 catch (NoSuchFieldError nosuchfielderror) { }

		try {
			$SwitchMap$com$niv$fullholybibleniv$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		}
		 catch (NoSuchFieldError nosuchfielderror1) { }

		// Case numbers start at 1 in each table, so 0 can only mean an unlisted constant.
		$SwitchMap$com$niv$fullholybibleniv$PlaylistError = new int[PlaylistStatus.values().length];

		try {
			$SwitchMap$com$niv$fullholybibleniv$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		 catch (NoSuchFieldError nosuchfielderror2) { }

		try {
			$SwitchMap$com$niv$fullholybibleniv$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		 catch (NoSuchFieldError nosuchfielderror3) { }

		try {
			$SwitchMap$com$niv$fullholybibleniv$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		 catch (NoSuchFieldError nosuchfielderror4) { }

		$SwitchMap$com$niv$fullholybibleniv$PlayerState = new int[PlaybackState.values().length];

		try {
			// For example, Preparing maps to 1, Stopped to 2, Playing to 3 and Paused to 4,
			// whatever their ordinals are.
			$SwitchMap$com$niv$fullholybibleniv$PlayerState[PlaybackState.Preparing.ordinal()] = 1;
		}
		 catch (NoSuchFieldError nosuchfielderror5) { }

		try {
			$SwitchMap$com$niv$fullholybibleniv$PlayerState[PlaybackState.Stopped.ordinal()] = 2;
		}
		 catch (NoSuchFieldError nosuchfielderror6) { }

		try {
			$SwitchMap$com$niv$fullholybibleniv$PlayerState[PlaybackState.Playing.ordinal()] = 3;
		}
		 catch (NoSuchFieldError nosuchfielderror7) { }

		try {
			$SwitchMap$com$niv$fullholybibleniv$PlayerState[PlaybackState.Paused.ordinal()] = 4;
		}
		 catch (NoSuchFieldError nosuchfielderror8) { }

		$SwitchMap$com$niv$fullholybibleniv$RepeatMode = new int[RepeatMode.values().length];

		try {
			$SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		 catch (NoSuchFieldError nosuchfielderror9) { }

		try {
			$SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		 catch (NoSuchFieldError nosuchfielderror10) { }

		try {
			$SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		 catch (NoSuchFieldError nosuchfielderror11) { }
	}
}
