/*
 * Holds four int tables, one per enum, indexed by a constant's ordinal. Each table gives every
 * listed constant a fixed case number starting at 1 that does not depend on its ordinal, and
 * constants not listed keep 0. The table named for PlaylistError is sized and indexed by
 * PlaylistStatus.
 */
package com.braladex.fullholybibleniv;

/**
 * Ordinal lookup tables for switches over enums.
 */
final class EnumSwitchMap {

  /**
   * Each array gets one slot per constant of its enum. For example, PlayOrder.SHUFFLE's slot holds
   * 2 whatever its ordinal is.
   */
  static final int[]      $SwitchMap$com$niv$fullholybibleniv$PlayOrder     = new int[PlayOrder.values().length];
  static final int[]      $SwitchMap$com$niv$fullholybibleniv$PlaylistError;
  static final int[]      $SwitchMap$com$niv$fullholybibleniv$PlaybackState;
  static final int[]      $SwitchMap$com$niv$fullholybibleniv$RepeatMode;

  static {
    // Each store is wrapped on its own. A constant missing from the loaded enum raises
    // NoSuchFieldError, which is swallowed, so that slot stays 0 and the remaining stores still
    // run.
    try {
      $SwitchMap$com$niv$fullholybibleniv$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$niv$fullholybibleniv$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    $SwitchMap$com$niv$fullholybibleniv$PlaylistError = new int[PlaylistStatus.values().length];
    try {
      $SwitchMap$com$niv$fullholybibleniv$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$niv$fullholybibleniv$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$niv$fullholybibleniv$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    $SwitchMap$com$niv$fullholybibleniv$PlaybackState = new int[PlaybackState.values().length];
    try {
      $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }
    $SwitchMap$com$niv$fullholybibleniv$RepeatMode = new int[RepeatMode.values().length];
    try {
      $SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
  }
}
