/*
 * Copies the audio service's broadcasts onto the activity's player controls, choosing the update
 * by the broadcast action. All actions are ignored unless the service holds a playlist matching
 * the activity's, so another playlist playing in the service leaves this screen untouched. State
 * changes set the title, play/pause buttons, seek bar, time text and blinking, then redraw the
 * list. Position changes move the seek bar and time text, now-playing text replaces the title, and
 * errors show their message as the title.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio85696$AudioServiceReceiver extends BroadcastReceiver
{
  final Audio85696 activity;
  
  public Audio85696$AudioServiceReceiver(Audio85696 activity)
  {  			
	  this.activity = activity;
  }
  
  @Override  			
  public void onReceive(Context context, Intent intent)     			
  {    				
	  String action = intent.getAction();  		
	  
	  if (activity.isServicePlayingPlaylist()) {    	  	    	        			
		  if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action)) {    				
			  String state = intent.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");    				
			  // valueOf throws IllegalArgumentException for a name that is not a PlaybackState
			  // constant, and NullPointerException when the state extra is missing.
			  PlaybackState playerState = PlaybackState.valueOf(state);  			
			  switch (playerState) {
			  // Preparing counts as playing for the buttons, so pause shows while a track loads,
			  // and the position display restarts at zero.
			  case Preparing:
				  if (activity.audioService != null) {
					  activity.setTrackTitleText(activity.audioService.getTrackTitle());  				
				  }    				
				  
				  activity.updatePlayPauseButtons(true);
				    				
				  activity.stopTimeBlink();
				  
				  if (activity.seekBar != null) {    				
					  activity.seekBar.setProgress(0);    				
				  }    				
				  
				  activity.setCurrentTimeText("0:00");    				
		        				
				  break;    
			  case Stopped:
				  // Reset the seekbar and current time.
				  activity.resetSeekBar();
				  
				  activity.updatePlayPauseButtons(false);

				  activity.stopTimeBlink();
				  
				  // The title is blanked after a stop only when it holds something other than the
				  // no-track string, so that placeholder stays visible.
				  if (activity.statusText != null
					&& !activity.statusText.equals(activity.getString(R.string.no_track)))				
				  {

					  activity.setTrackTitleText("");
				  }
				  break;
			  case Playing:
				  activity.updateSeekBar();  				
  				
				  activity.updatePlayPauseButtons(true);

				  activity.stopTimeBlink();
				  break;
			  // A paused track blinks its current time; Preparing, Playing and Stopped end the
			  // blink, which also makes the time visible again.
			  case Paused:
				  activity.updatePlayPauseButtons(false);
				  
				  activity.startTimeBlink();
				  break;
			  default:    				 
				  break;
			  }
			  
			  // Refresh the list to reflect the new state.
			  BaseAdapter ba = (BaseAdapter) activity.getListAdapter();
			  if (ba != null) {    				
				  ba.notifyDataSetChanged();
			  }    			
		  }    			
		  else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action)) {		        		  
			  // Update the seekbar.    				
			  if (activity.seekBar != null) {
				  // A missing position extra reads as 0, which puts the bar back at its start.
				  int seekPosition = intent.getIntExtra("com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
				  activity.seekBar.setProgress(seekPosition);
				  activity.setCurrentTimeText(TimeFormatter.format(seekPosition));    				
			  }
		  }    			
		  else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		      String text = intent.getStringExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
		      // Missing or empty text falls back to the no-track string. Non-empty text is
		      // replaced by an empty title when the service has stopped and the title already
		      // shows something other than that string.
		      if ((text == null) || (text.length() == 0)) {
		        text = activity.getString(R.string.no_track);
		      } else if ((activity.audioService != null) && 
		        		(activity.audioService.getState() == PlaybackState.Stopped) && 				
		        		(activity.statusText != null) && 				
		        		(!activity.statusText.equals(activity.getString(R.string.no_track)))) {				
		        text = "";    				
		      }    				
		      activity.setTrackTitleText(text);
		  }    			
		  else if ("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED".equals(action)) {	        
			  // Nothing to update for a track change.
		  }    			
		  else if ("com.braladex.fullholybibleniv.broadcast.ERROR".equals(action)) {    				
			  String errorMessage = intent.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");        
			  if (errorMessage != null) {
				  activity.setTrackTitleText(errorMessage);
			  }
		  }	    		
	  }    		
  }  
}
