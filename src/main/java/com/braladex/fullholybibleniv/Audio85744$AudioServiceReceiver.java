/*
 * Turns playback broadcasts from the audio service into updates of the activity's seek bar, time
 * text, title and play/pause buttons. Each broadcast is ignored unless the activity's playlist is
 * the one the service is playing, so playback of another playlist never changes this screen. State
 * changes also redraw the list, so the row markers follow the current track. The receiver reads
 * and writes the activity's package-visible fields directly, and those fields are shared with the
 * activity's own methods.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * Receives playback broadcasts from the audio service and updates the
 * player controls of the activity.
 */
public class Audio85744$AudioServiceReceiver extends BroadcastReceiver {
	final Audio85744 audio;
	
	public Audio85744$AudioServiceReceiver(Audio85744 audio) {
		this.audio = audio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (this.audio.isPlayingPlaylist()) {
			// The STATE extra must hold the exact name of a PlaybackState constant, because
			// valueOf accepts nothing else.
			if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");
				PlaybackState state = PlaybackState.valueOf(stateName);  
                switch (state) {
                // Once playback runs, the seek bar takes over and the blinking time ticker is
                // stopped.
                case Playing: {
                	this.audio.updateSeekBar();
					this.audio.updatePlayPauseButtons(true);

					// Turn off 'stopped' status bar widget.
					this.audio.stopProgressTicker();
			        break;
				}
				// While paused, the ticker blinks the current time to show that playback is held.
				case Paused:
					this.audio.updatePlayPauseButtons(false);
					
					if (this.audio.progressTicker != null) {
						this.audio.progressTicker.start();
					}
					break;
				// A new track is loading, so the title comes from the service and progress is
				// reset to zero before any position broadcast arrives.
				case Preparing: {
					if (this.audio.audioService != null) {
						this.audio.setTrackTitle(this.audio.audioService.getTrackTitle());
					}
					this.audio.updatePlayPauseButtons(true);
					this.audio.stopProgressTicker();
					if (this.audio.seekBar != null) {
						this.audio.seekBar.setProgress(0);
					}
					this.audio.setCurrentTime("0:00");
					break;
				}
				// The ticker is stopped only when the time view exists, and that view is then made
				// visible again.
				case Stopped: {
					this.audio.resetSeekBar();
					this.audio.updatePlayPauseButtons(false);
					
					// Hide the 'progress ticker' (playing status bar widget):
					if (this.audio.progressTicker != null) {
						if (audio.currentTimeView != null) {
							this.audio.progressTicker.stop();
							audio.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					// The title is cleared unless it is unset or already shows the no-track text.
					if (this.audio.statusText == null ||
							this.audio.statusText.equals(this.audio.getString(R.string.no_track))) {
					} else {
						this.audio.setTrackTitle("");
					}
					break;
				}
				default:
					break;
				}

				// The list is redrawn after every state change so that the play markers in the
				// rows match the new state.
				BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action)) {
				if (this.audio.seekBar == null) {
            	} else {
            		// The extra defaults to 0 when it is missing. The same value drives both the
            		// slider and the formatted time text, so the two stay in step.
            		int position = intent.getIntExtra("com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
        			this.audio.seekBar.setProgress(position);
        			this.audio.setCurrentTime(TimeFormatter.format(

        				position));
            	}
			} else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
				// A null or empty text is replaced with the no-track string.
				if (text == null || text.length() == 0) {
					// Show "No Track".
					text = this.audio.getString(R.string.no_track);
				} else {
					// A non-empty text is blanked when the service is stopped and the title does
					// not already show no-track, so a stopped player shows no stale track name.
					if (this.audio.audioService != null && this.audio.audioService.getState() ==
							PlaybackState.Stopped && this.audio.statusText != null &&
							!this.audio.statusText.equals(this.audio.getString(R.string.no_track))) {
						text = "";
					}
				}
				this.audio.setTrackTitle(text);
			} else if ("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.braladex.fullholybibleniv.broadcast.ERROR".equals(action)) {
				// An error occurred.
				String msg = intent.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
				// A null message leaves the title unchanged.
				if (msg != null) {
					this.audio.setTrackTitle(msg);
				}
			}
		}
	}
}
