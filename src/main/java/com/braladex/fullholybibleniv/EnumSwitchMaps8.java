/*
 * Builds static tables that map enum constants to case numbers for switch statements. Each array
 * is sized by its enum and indexed by ordinal, and a constant left unset reads 0, which matches no
 * case. The tables fill once, when the class is first used.
 */
package com.braladex.fullholybibleniv;

final class EnumSwitchMaps8
{
  /**
   * PlayOrder table: SEQUENTIAL 1, SHUFFLE 2. Unlike the other three, this table is created in its
   * declaration.
   */
  static final int $SwitchMap$com$niv$fullholybibleniv$ShuffleMode[] = new int[PlayOrder.values().length];
  static final int $SwitchMap$com$niv$fullholybibleniv$PlaylistError[];
  static final int $SwitchMap$com$niv$fullholybibleniv$PlaybackState[];
  static final int $SwitchMap$com$niv$fullholybibleniv$RepeatMode[];
  
  static
  {
    // Each entry has its own try, so a constant missing at run time raises NoSuchFieldError and
    // leaves only its own slot at 0 while the rest still fill.
    try
    {
      $SwitchMap$com$niv$fullholybibleniv$ShuffleMode[PlayOrder.SEQUENTIAL.ordinal()] = 1;
    }
    catch (NoSuchFieldError ignore) {}
    try
    {
      $SwitchMap$com$niv$fullholybibleniv$ShuffleMode[PlayOrder.SHUFFLE.ordinal()] = 2;
    }
    catch (NoSuchFieldError ignore) {}
    
    // PlaylistStatus table: ERROR_SAVING 1, ERROR_LOADING 2, ERROR_EXPANDING 3.
    $SwitchMap$com$niv$fullholybibleniv$PlaylistError = new int[PlaylistStatus.values().length];
    try
    {
      $SwitchMap$com$niv$fullholybibleniv$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError ignore) {}
    try
    {
      $SwitchMap$com$niv$fullholybibleniv$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError ignore) {}
    try
    {
      $SwitchMap$com$niv$fullholybibleniv$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError ignore) {}
    
    // PlaybackState table: Preparing 1, Stopped 2, Playing 3, Paused 4.
    $SwitchMap$com$niv$fullholybibleniv$PlaybackState = new int[PlaybackState.values().length];
    try
    {
      $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError ignore) {}
    try
    {
      $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError ignore) {}
    try
    {
      $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError ignore) {}
    try
    {
      $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError ignore) {}
    
    // RepeatMode table: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
    $SwitchMap$com$niv$fullholybibleniv$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError ignore) {}
    try
    {
      $SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError ignore) {}
    try
    {
      $SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError ignore) {}
  }
}
