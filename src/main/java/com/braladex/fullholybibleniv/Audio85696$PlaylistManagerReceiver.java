package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles Audio85696_PlaylistManager results. Loaded and expanded playlists replace the activity's
 * playlist but keep the repeat and shuffle settings from the preferences.
 */
public class Audio85696$PlaylistManagerReceiver extends BroadcastReceiver
{
  final Audio85696 activity;
  
  public Audio85696$PlaylistManagerReceiver(Audio85696 activity)
  {  			
	  this.activity = activity;
  }
  
  @Override  			
  public void onReceive(Context context, Intent intent)     			
  {    				
	  String action = intent.getAction();    			
	  
	  if ("com.braladex.fullholybibleniv.Audio85696.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
		  // This is decided before the playlist is replaced. A service with no playlist counts as
		  // playing this one.
		  boolean thisPlayListPlaying = false;
		  if (activity.audioService != null) {
			  Playlist servicePlaylist = activity.audioService.getPlaylist();
			  if (servicePlaylist == null || servicePlaylist.matches(activity.playlist)) {
				  thisPlayListPlaying = true;
			  }
		  }
  
		  // Preserve the playback settings that were loaded from the settings.
		  RepeatMode repeat = activity.getRepeatMode();
		  PlayOrder playOrder = activity.getPlaylistMode();

		  Playlist newPlaylist = Audio85696_PlaylistManager.getCurrentPlaylist();
		  if (newPlaylist != null) {
			  activity.playlist = newPlaylist;
			  activity.playlist.setRepeatMode(repeat);
			  activity.playlist.setPlayOrder(playOrder);

			  // Assign the new playlist to the audioService, if necessary. 
			  updateService(activity.playlist);    				

			  // Update the list adapter with the loaded playlist.    				
			  activity.updateListAdapter(activity.getListView());
		
			  activity.updateModeIndicators();
			  
			  // Save the playlist in case it is needed again.
			  activity.savePlaylist();

			  // Continue playing if the service is playing the new playlist.
			  if (thisPlayListPlaying) {
				  activity.audioService.setPlaylist(activity.playlist);
				  activity.audioService.updatePlaylist();
			  }
			  
			  // Update the seekbar to reflect the latest playlist and title.
			  activity.updateSeekBar();
			
			  // Blink the current time if the service is paused on this playlist.
			  if (activity.audioService != null
					  && activity.isServicePlayingPlaylist()
					  && activity.audioService.getState() == PlaybackState.Paused) {
				  activity.startTimeBlink();
			  }
		  }
	  }
	  else if ("com.braladex.fullholybibleniv.Audio85696.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {  	    	    	  
		  // The saved playlist could not be loaded, so expand it.
		  activity.expandPlaylist();  	    	    	        			
	  }
	  else if ("com.braladex.fullholybibleniv.Audio85696.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {  	    	    	
			  boolean thisPlayListPlaying = false;    				
			  if (activity.audioService != null) {
				  Playlist servicePlaylist = activity.audioService.getPlaylist();
				  if (servicePlaylist == null || servicePlaylist.matches(activity.playlist)) {
					  thisPlayListPlaying = true;
				  }
			  }    			
			  // Preserve the playback settings that were loaded from the settings.
			  RepeatMode repeat = activity.getRepeatMode();
			  PlayOrder playOrder = activity.getPlaylistMode();

			  Playlist expandedPlaylist = Audio85696_PlaylistManager.getCurrentPlaylist();
			  if (expandedPlaylist != null) {
				  activity.playlist = expandedPlaylist;   
				  activity.playlist.setRepeatMode(repeat);
				  activity.playlist.setPlayOrder(playOrder);

				  // Assign the new playlist to the audioService, if necessary.
				  updateService(activity.playlist);

				  // Update the list adapter with the loaded playlist.
				  activity.updateListAdapter(activity.getListView());
				
				  activity.updateModeIndicators();
				  
				  // Continue playing if the service is playing the new playlist.
				  if (thisPlayListPlaying) {
					  activity.audioService.setPlaylist(activity.playlist);
					  activity.audioService.updatePlaylist();    				  
				  }
			  }    			
			  activity.hideRefreshProgress();    			
	  }
	  else if ("com.braladex.fullholybibleniv.Audio85696.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved.
	  }
	  else if ("com.braladex.fullholybibleniv.Audio85696.PlaylistManager.broadcast.ERROR".equals(action)) {  	    	    	
			String statusValue = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
			if (statusValue != null) {
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusValue);
				switch (playlistStatus) {    					
				case ERROR_EXPANDING:    						
					activity.hideRefreshProgress();						
					break;    					
				default:   						
					break;    				
				}    			
			}    		
	  }    		    	    		       		
  }  		
  
  /**
   * Moves the service onto the new playlist while keeping its current track: the track is found by
   * item, then by URI, and kept only if the index is valid. If the content differs and the
   * playlists do not match, the service keeps its own playlist.
   */
  private void updateService(Playlist playlist) {
	  
	  if (activity.audioService != null && playlist != null) {    				
		  Playlist servicePlaylist = activity.audioService.getPlaylist();
		  if (servicePlaylist != null) {
			  if (!servicePlaylist.isSameInstance(activity.playlist)) {
				  // Only a playlist that matches the service's one keeps the
				  // service's current track.
				  if (!servicePlaylist.matches(playlist)) {
					  return;
				  }

				  int index = servicePlaylist.getCurrentIndex();

				  // Make sure the item wasn't replaced.
				  if (index == -1 || !AudioItem.isSame(playlist.getItem(index), activity.audioService.getCurrentItem())) {
					  AudioItem audio = activity.audioService.getCurrentItem();
					  if (audio != null) {
						  // Try to identify the new index of this item.
						  index = playlist.indexOf(audio);
						  if (index == -1) {
							  // Try using the URI instead.
							  index = playlist.indexOf(audio.getUri());
						  }    		
					  }    					
					  else {
						  index = -1;
					  }    				
				  }    				

				  if (playlist.isValidIndex(index)) {
					  playlist.setCurrentIndex(index);
				  }
			  }

			  // Keep the previous playing state.
			  playlist.setPlaybackState(activity.audioService.getState());
		  }    			
		  
		  // Assign the new playlist to the audioService.  		
		  activity.audioService.setPlaylist(playlist);    			
		  activity.audioService.updatePlaylist();    				
	  }    		
	}  
}
