package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** Receives messages posted back to the activity from the AudioService. 
 * 
 * The incoming Intent indicates an updated playback state, position, 
 * now playing text or error for the running AudioService.
 */
public class Audio85740$AudioServiceReceiver extends BroadcastReceiver {

	final Audio85740 activity;
	
	public Audio85740$AudioServiceReceiver(Audio85740 activity) {
		this.activity = activity;
	}

	/**
	 * Every broadcast is ignored unless the service is playing this activity's list, so another
	 * playlist's updates never touch this screen.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Get the action from the intent
		String action = intent.getAction();

		// Only update the UI if this activity's playlist is playing
		boolean isActive = this.activity.isPlayingPlaylist();
		
		if (isActive) {
			
			if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action)) {
				
				String stateName = intent.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");

				// valueOf throws if the extra is missing or unknown; the service must always send
				// a valid state name.
				switch (PlaybackState.valueOf(stateName)) {
				case Preparing:
					if (this.activity.audioService != null) {
						this.activity.setTrackTitle(
							this.activity.audioService.getTrackTitle());
					}
					this.activity.updatePlayPauseButtons(true);
					Audio85740.stopTimeBlink(this.activity);
					if (this.activity.seekBar != null) {
						this.activity.seekBar.setProgress(0);
					}
					this.activity.setCurrentTime("0:00");
					break;
					
				case Stopped:
					Audio85740.resetSeekBar(this.activity);
					this.activity.updatePlayPauseButtons(false);
					// The time display stops blinking after a stop as well as while preparing or
					// playing; only Paused makes it blink.
					Audio85740.stopTimeBlink(this.activity);

					// Clear the track title unless it already says there is no track
					if (this.activity.statusText != null && 
						!this.activity.statusText.equals(activity.getString(R.string.no_track))) {

						String text = "";
						this.activity.setTrackTitle(text);
					}
					break;
					
				case Playing:
					this.activity.updatePlaybackUi();
					this.activity.updatePlayPauseButtons(true);
					Audio85740.stopTimeBlink(this.activity);
					break;
					
				case Paused:
					this.activity.updatePlayPauseButtons(false);
					Audio85740.startTimeBlink(this.activity);
					break;

				default:
					break;
				}

				// Notify the playlist view to regenerate its "current" image
				BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}

			} else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action)) {
				
				// Refresh the seek bar
				if (this.activity.seekBar != null) {
					int position = intent.getIntExtra("com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);

					this.activity.seekBar.setProgress(position);
					
					// Refresh the display of the current time
					String timeDisplay = TimeFormatter.format(position);
					this.activity.setCurrentTime(timeDisplay);
				}

			} else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				
				// Set the text shown in the view to match the 
				// status value sent from the AudioService.
				String nowPlayingText = intent.getStringExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");

				// An empty text shows no_track; while stopped any other text is blanked so an old
				// title does not return.
				if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
					nowPlayingText = this.activity.getString(R.string.no_track);
				} else if ((this.activity.audioService != null) &&
					(this.activity.audioService.getState() == PlaybackState.Stopped) &&

					(this.activity.statusText != null) && (
					!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {

					// Keep the title cleared while the service is stopped
					nowPlayingText = "";
				}
				this.activity.setTrackTitle(nowPlayingText);

			} else if ("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED".equals(action)) {

				// Nothing to do when the track changes

			} else if ("com.braladex.fullholybibleniv.broadcast.ERROR".equals(action)) {
				
				String message = intent.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");

				if (message != null) {
					this.activity.setTrackTitle(message);
				}

			}
		}
	}
}
