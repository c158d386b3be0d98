/*
 * Turns the player service's broadcasts into changes on the Audio85713 screen. onReceive branches
 * on the action, reads that action's extra, and calls the activity's helpers for the title, the
 * play and pause buttons, the seek bar, the time labels and the blinking progress. Its only state
 * is the activity reference. It reads that activity's audioService, seekBar and statusText fields
 * directly, and it receives broadcasts only between the activity's onStart, which registers it,
 * and onStop, which unregisters it.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// Processing broadcasts and state changes from player service
public class Audio85713$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Set once by the constructor; every branch of onReceive reads or updates this activity.
	 */
	final Audio85713 activity;
	
	public Audio85713$AudioServiceReceiver(Audio85713 activity) {
		this.activity = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
        // Each comparison below calls equals on the constant, so a broadcast with a null action
        // matches none of them and is ignored.
        String action = intent.getAction();        
        // Every broadcast is dropped unless the service is playing this activity's playlist.
        if (this.activity.isPlayingPlaylist()) {
	        if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action)) {		
				// Update UI - play/pause button and track text
				String state = intent.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");
					// valueOf throws when the state extra is missing or names an unknown constant.
					switch (PlaybackState.valueOf(state)) {
					// Preparing already shows the pause button and zeroes the bar and the time
					// before the service reports any position; the title is read from the service
					// only while it is bound.
					case Preparing:
						if (this.activity.audioService != null) {
							String nowPlaying = this.activity.audioService.getTrackTitle();
							this.activity.setTrackTitle(nowPlaying);
						}
						this.activity.updatePlayPauseButtons(true);
						this.activity.stopProgressBlinking();
						if (this.activity.seekBar != null) {
							this.activity.seekBar.setProgress(0);
						}
						this.activity.setCurrentTime("0:00");
						break;
					// resetSeekBar also writes 0:00, so stopping leaves both the bar and the
					// current time at the start.
					case Stopped:
						this.activity.resetSeekBar();
						this.activity.updatePlayPauseButtons(false);
						this.activity.stopProgressBlinking();
						// A stopped player clears the title unless the no_track placeholder is
						// showing.
						if (this.activity.statusText != null && 
							!this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
							this.activity.setTrackTitle("");
						}
						break;
					// updateControls reloads the duration, position and total time from the
					// service and schedules the one-second progress tick.
					case Playing:
						this.activity.updateControls();
						this.activity.updatePlayPauseButtons(true);
						this.activity.stopProgressBlinking();
						break;
					// Paused keeps the last position on screen and makes it blink until a later
					// Preparing, Stopped or Playing state stops it.
					case Paused:
						this.activity.updatePlayPauseButtons(false);
						this.activity.startProgressBlinking();
						break;
					default:
						break;
					}
					// The list is redrawn after every state change, so the row markers follow
					// playback.
					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
	        } else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action)) {
				if (this.activity.seekBar != null) {
					// A missing extra reads as 0 and sends the bar back to the start; the value
					// uses the same units as the bar's max, which updateControls takes from the
					// service's duration.
					int seekPos = intent.getIntExtra("com.braladex.fullholybibleniv.extra.SEEK_POSITION",
							0);
					this.activity.seekBar.setProgress(seekPos);
					this.activity.setCurrentTime(TimeFormatter.format(seekPos));
				}
	        } else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {		
				String nowPlaying = intent.getStringExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
				// Empty text shows the no_track placeholder. A stopped service's text is blanked
				// while we show our own status.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = this.activity.getString(R.string.no_track);
				} else {
					// If the service is stopped and we already show our own
					// status, don't show the service's text
					if (this.activity.audioService != null &&
						this.activity.audioService.getState() == PlaybackState.Stopped &&
						this.activity.statusText != null && 
						!this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
						nowPlaying = "";
					}
				}
				this.activity.setTrackTitle(nowPlaying);
	        } else if (!"com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED".equals(action)
	        		&& "com.braladex.fullholybibleniv.broadcast.ERROR".equals(action)) {
				// A broadcast without a message leaves the current title unchanged.
				String msg = intent.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
				if (msg != null) {
					this.activity.setTrackTitle(msg);
				}
	        }
        }
    }
}
