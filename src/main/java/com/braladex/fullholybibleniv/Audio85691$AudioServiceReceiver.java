/*
 * Copies the audio service's broadcasts onto the activity's player controls. State changes switch
 * the play and pause buttons, reset the seek bar and start or stop the blinking time. Position
 * broadcasts move the seek bar, and text and error broadcasts set the title line. Every broadcast
 * is ignored unless isPlayingPlaylist reports that the service holds the activity's own playlist,
 * so events from another playlist never change this screen.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio85691$AudioServiceReceiver extends BroadcastReceiver {
	final Audio85691 activity;

	public Audio85691$AudioServiceReceiver(final Audio85691 activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Note: this Receiver is registered in onStart() and unregistered in onStop().
		final String action = intent.getAction();
		
		if (this.activity.isPlayingPlaylist()) {
			if("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action)) {

				final String stateStr = intent.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");
				// The STATE extra must hold the exact name of a PlaybackState constant, because
				// valueOf rejects any other string.
				final PlaybackState state = PlaybackState.valueOf(stateStr);
				switch (state) {

				// A new track is loading. The title comes from the service when it is bound,
				// progress goes back to 0:00, and any pause blink stops.
				case Preparing: {
					if (this.activity.audioService != null) {
						this.activity.setTrackTitle(this.activity.audioService.getTrackTitle());
					}
					this.activity.updatePlayPauseButtons(true);
					this.activity.stopTimeBlink();
					if (this.activity.seekBar != null) this.activity.seekBar.setProgress(0);
					this.activity.setCurrentTimeText("0:00");
					break;
				}

				case Stopped: {
					this.activity.resetSeekBar();
					this.activity.updatePlayPauseButtons(false);
					this.activity.stopTimeBlink();
					// The title is cleared on stop unless it already shows the no_track text, so a
					// "no track" message stays after stopping.
					if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
						this.activity.setTrackTitle("");
					}
					break;				
				}

				case Playing: {
					this.activity.updateSeekBar();			
					this.activity.updatePlayPauseButtons(true);
					this.activity.stopTimeBlink();
					break;
				}

				case Paused: {
					this.activity.updatePlayPauseButtons(false);
					// A pause starts the time blink, and the next Preparing, Stopped or Playing
					// state stops it.
					this.activity.startTimeBlink();
					break;
				}
				default: {
					break;
				}

				}
				// Every state change refreshes the list rows, so the row marks follow the service.
				final BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();	
			} else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action)) {

				if (this.activity.seekBar != null) {
					// The seek bar's max is set from the service duration in updateSeekBar, so the
					// position uses the same units. A missing extra counts as 0.
					final int position = intent.getIntExtra("com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(position);
					this.activity.setCurrentTimeText(TimeFormatter.format(position));
				}

			} else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

				String stationName = intent.getStringExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
				// An empty or missing text becomes no_track. While the service is stopped, real
				// text is blanked, unless the title already reads no_track.
				if (stationName == null || stationName.length() == 0) {
					stationName = this.activity.getString(R.string.no_track);
				} else if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped) {
					if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
						stationName = "";
					}
				}
				this.activity.setTrackTitle(stationName);			

			} else if ("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("com.braladex.fullholybibleniv.broadcast.ERROR".equals(action)) {

				final String errorMessage = intent.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					this.activity.setTrackTitle(errorMessage);
				}
			}
		}
	}	
}
