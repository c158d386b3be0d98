/*
 * Handles the playlist manager service's broadcasts for the activity. A loaded or expanded
 * playlist is taken from the manager's static cache and given the repeat and order modes held in
 * preferences. It is then aligned with whatever the bound audio service is playing, shown in the
 * list and handed back to the service. When no saved playlist exists, a fresh expansion is
 * requested, and the refresh spinner is hidden once expansion finishes or fails. isSynced is
 * always computed before activity.playlist is replaced, so it compares the service against the
 * previous playlist.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85690$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio85690 activity;

	public Audio85690$PlaylistManagerReceiver(Audio85690 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	    final String action = intent.getAction();
        if ("com.braladex.fullholybibleniv.Audio85690.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

	        // Synchronize with audio service
	        boolean isSynced = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
	        // Preference-stored modes are read before the swap and written into the cached
	        // playlist so it matches the indicators the activity shows.
	        final RepeatMode repeatMode = activity.getRepeatMode();
	        final PlayOrder playOrder = activity.getPlaylistMode();

	        // The broadcast carries no playlist itself; it is read from the manager's static
	        // cache, and a null cache leaves the activity's playlist and views unchanged.
	        Playlist playlist = Audio85690_PlaylistManager.getCachedPlaylist();
	        if (playlist != null) {
	            activity.playlist = playlist;
	            
	            activity.playlist.setRepeatMode(repeatMode);
	            activity.playlist.setPlayOrder(playOrder);
	            
	            sync(activity.playlist, isSynced);

	            // The adapter is pointed at the new playlist here, and the saved list scroll
	            // position is restored by updateListAdapter.
	            activity.updateListAdapter(activity.getListView());
	            activity.updateModeIndicators();
	            // Only the load path saves back; expansion requests already ask the manager to
	            // save after expanding.
	            activity.savePlaylist();
	            // isSynced is true when the service had no playlist or had one matching the old
	            // playlist, so only then is the new instance pushed again here.
	            if (isSynced) {
	                activity.audioService.setPlaylist(activity.playlist);
	                activity.audioService.updatePlaylist();
	            }
	            // Re-enables and fills the seek bar now that the playlist may match the service's.
	            activity.refreshSeekBar();
	            // A service that is paused on this playlist gets the time blink started, since a
	            // fresh screen shows a steady time otherwise.
	            if (activity.audioService != null &&
	                    activity.isPlayingPlaylist() &&
	                    activity.audioService.getState() == PlaybackState.Paused) {
	                activity.startTimeBlink();
	            }
	        }
        } else if ("com.braladex.fullholybibleniv.Audio85690.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist so expand a new one
            activity.expandPlaylist();
        } else if ("com.braladex.fullholybibleniv.Audio85690.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            // Synchronize with audio service
            boolean isSynced = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlayOrder playOrder = activity.getPlaylistMode();

	        // Same steps as the load path, except that nothing is saved here and the seek bar is
	        // not refreshed.
	        Playlist playlist = Audio85690_PlaylistManager.getCachedPlaylist();
	        if (playlist != null) {
	            activity.playlist = playlist;
	            
	            activity.playlist.setRepeatMode(repeatMode);
	            activity.playlist.setPlayOrder(playOrder);

	            sync(activity.playlist, isSynced);

	            activity.updateListAdapter(activity.getListView());
	            activity.updateModeIndicators();
	            
	            if (isSynced) {
	                activity.audioService.setPlaylist(activity.playlist);
	                activity.audioService.updatePlaylist();
	            }
	        }
	        // Reached whether or not the cache held a playlist, so the spinner stops after every
	        // expansion broadcast.
	        activity.hideProgressAction();
        } else if ("com.braladex.fullholybibleniv.Audio85690.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusValue = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
            if (statusValue != null) {
                // valueOf throws if the status is not a PlaylistStatus name; only ERROR_EXPANDING
                // has any effect, stopping the spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideProgressAction();
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Copies the service's current position and playback state into the new playlist when both
     * describe the same list, then hands the new playlist to the service. If the service holds a
     * list that isSamePlaylist rejects, it returns without touching the service. When the service
     * has no playlist, the new one is handed over with its own index and state.
     */
    private void sync(Playlist playlist, boolean synced) {
      // Synchronize the playlist with the audio service
	        if (activity.audioService != null && playlist != null) {
	            Playlist servicePlaylist = activity.audioService.getPlaylist();
	            if (servicePlaylist != null) {
	                if (!servicePlaylist.isSameInstance(activity.playlist)) {
	                    if (!servicePlaylist.isSamePlaylist(playlist)) {
	                        return;
	                    }
	                    int itemIndex = servicePlaylist.getCurrentIndex();
	                    // The service's index is kept only when it points at the service's current
	                    // item in the new playlist too; otherwise the index is searched for again.
	                    if (itemIndex == -1 || !AudioItem.isSame(playlist.getItem(itemIndex), activity.audioService.getCurrentItem())) {
	                        AudioItem item = activity.audioService.getCurrentItem();
	                        if (item != null) {
                                // The item is matched first, then its URI. For example, with
                                // service index 4 where the new list's item 4 is not the service's
                                // current item, finding that item at 6 makes 6 current.
                                int index = playlist.indexOf(item);
                                if (index == -1) {
	                                // Fall back to URL search
	                                index = playlist.indexOf(item.getUri());
                                }
                                itemIndex = index;
                            } else {
                                // No old track selected
                                itemIndex = -1;
                            }
                        }
	                    // -1 or an out-of-range result is ignored, so the playlist keeps its own
	                    // current index.
	                    if (playlist.isValidIndex(itemIndex)) {
	                        playlist.setCurrentIndex(itemIndex);
	                    }
                    }
                    // Also reached when the service already holds this very instance, so the state
                    // is copied in that case too.
                    playlist.setPlaybackState(activity.audioService.getState());
                }
	            // Reached also when the service had no playlist, which gives the bound service the
	            // new one.
	            activity.audioService.setPlaylist(playlist);
	            activity.audioService.updatePlaylist();
            }
    }
}
