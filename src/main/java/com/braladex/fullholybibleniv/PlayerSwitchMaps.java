/*
 * Maps enum constants to case numbers for switch statements over PlayOrder, PlaylistStatus,
 * PlaybackState and RepeatMode. Each array has one slot per constant of its enum, indexed by
 * ordinal(), and holds a case number starting at 1; slots never set stay 0. For example,
 * PlaybackState.Paused.ordinal() indexes the slot set to 4.
 */
package com.braladex.fullholybibleniv;

final class PlayerSwitchMaps {
   /**
    * Created in its declaration, while the other three arrays are created in the static block just
    * before they are filled; all four are ready once the class is loaded.
    */
   static final int[] $SwitchMap$com$niv$fullholybibleniv$PlayOrder = new int[PlayOrder.values().length];
   /**
    * Sized and indexed by PlaylistStatus: ERROR_SAVING maps to 1, ERROR_LOADING to 2 and
    * ERROR_EXPANDING to 3, and any other status stays 0.
    */
   static final int[] $SwitchMap$com$niv$fullholybibleniv$PlaylistResult;
   static final int[] $SwitchMap$com$niv$fullholybibleniv$PlaybackState;
   static final int[] $SwitchMap$com$niv$fullholybibleniv$RepeatMode;


   static {
      // Each assignment has its own try, so a constant missing from the enum at run time throws
      // NoSuchFieldError for that slot alone and the rest still fill.
      try {
         $SwitchMap$com$niv$fullholybibleniv$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
         // The empty handler leaves that slot 0 and moves on to the next constant.
         ;
      }

      try {
         $SwitchMap$com$niv$fullholybibleniv$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      $SwitchMap$com$niv$fullholybibleniv$PlaylistResult = new int[PlaylistStatus.values().length];

      try {
         $SwitchMap$com$niv$fullholybibleniv$PlaylistResult[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         $SwitchMap$com$niv$fullholybibleniv$PlaylistResult[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         $SwitchMap$com$niv$fullholybibleniv$PlaylistResult[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      $SwitchMap$com$niv$fullholybibleniv$PlaybackState = new int[PlaybackState.values().length];

      try {
         $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         $SwitchMap$com$niv$fullholybibleniv$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      $SwitchMap$com$niv$fullholybibleniv$RepeatMode = new int[RepeatMode.values().length];

      try {
         $SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         $SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         $SwitchMap$com$niv$fullholybibleniv$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {
         ;
      }
   }
}
