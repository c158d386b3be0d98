/*
 * Binds Audio85738 to the audio service and syncs the two on connect. It stores the service,
 * updates the seek bar and starts the progress blink when the player is paused. It then reuses the
 * service's playlist if it matches the activity's, or gives the activity's playlist to a service
 * holding none. An autoplay request plays track 0, and the mode indicators are updated at the end.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionCopy implements ServiceConnection {
   final Audio85738 activity;

   PlayerServiceConnectionCopy(Audio85738 activity) {
      this.activity = activity;
   }

   public final void onServiceConnected(ComponentName className, IBinder service) {
      this.activity.audioService = (AudioService)((ServiceBinder)service).getService();
      this.activity.serviceBound = true;
      this.activity.updateSeekBar();
      if(this.activity.audioService.getState() == PlaybackState.Paused) {
         this.activity.startProgressBlink();
      }

      if(this.activity.playlist != null && this.activity.audioService != null) {
         Playlist servicePlaylist = this.activity.audioService.getPlaylist();
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            // If the lists differ, nothing is adopted: the service keeps its playlist and the
            // activity keeps its own.
            if(this.activity.playlist.matches(servicePlaylist)) {
               // Sharing the service's instance keeps activity and service on one object; the
               // adapter is repointed to match.
               this.activity.playlist = servicePlaylist;
               this.activity.audioService.updatePlaylist();
               this.activity.audioService.setAutoResume(false);
               PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            // When the service has no playlist or an empty one, it gets the activity's playlist
            // and playback does not resume on its own.
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.updatePlaylist();
            this.activity.audioService.setAutoResume(false);
         }
         // The first track is played, once, only when autoplayPending is set.
         if(this.activity.autoplayPending) {
            this.activity.playTrack(0);
            this.activity.autoplayPending = false;
         }
      }

      this.activity.updateModeIndicators();

   }

   public final void onServiceDisconnected(ComponentName className) {
      // Just the bound flag is cleared here; the audioService reference is left in place.
      this.activity.serviceBound = false;
   }
}
