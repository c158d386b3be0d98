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
      // The binder is expected to be a ServiceBinder; any other binder makes this cast throw.
      this.activity.audioService = (AudioService)((ServiceBinder)service).getService();
      this.activity.serviceBound = true;
      this.activity.updateSeekBar();
      Audio85738.refreshPlaybackUi();
      if(this.activity.audioService.getState() == PlaybackState.Paused) {
         Audio85738.handlePausedState(this.activity);
      }

      // The service's playlist is only synced when this activity has its own playlist.
      if(this.activity.playlist != null && this.activity.audioService != null) {
         Playlist servicePlaylist = this.activity.audioService.getPlaylist();
         // When the service has a non-empty playlist that matches, the activity and adapter switch
         // to the service's instance so both share one object.
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            if(this.activity.playlist.matches(servicePlaylist)) {
               this.activity.playlist = servicePlaylist;
               this.activity.audioService.refresh();
               this.activity.audioService.setStartPosition(Audio85738.getSavedPosition());
               Audio85738.getSavedPosition();
               PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            // When the service has no playlist or an empty one, it gets the activity's playlist
            // along with the saved start position.
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.refresh();
            this.activity.audioService.setStartPosition(Audio85738.getSavedPosition());
         }

         Audio85738.getSavedPosition();
         // The list view is reloaded and its position restored only when autoplayPending is set.
         if(this.activity.autoplayPending) {
            Audio85738.reloadPlaylistView(this.activity);
            Audio85738.restoreListPosition(this.activity);
         }
      }

      Audio85738.updatePlayerControls(this.activity);
   }

   public final void onServiceDisconnected(ComponentName className) {
      this.activity.serviceBound = false;
   }
}
