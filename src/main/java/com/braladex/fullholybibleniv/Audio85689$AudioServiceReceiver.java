/*
 * Listens for the audio service's broadcasts and mirrors them onto the activity's controls. State
 * changes drive the play/pause buttons, the time blinking and the seek bar. Position updates move
 * the seek bar and the time label, and now-playing text or error messages replace the track title.
 * The receiver calls the activity's package-private fields and methods directly, so it only works
 * while registered between that activity's onStart and onStop.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Handles playback service-related communications with the UI
 *
 */
public class Audio85689$AudioServiceReceiver extends BroadcastReceiver
	{
		/**
		 * Activity whose views, playlist and service reference each broadcast updates. It is set
		 * once in the constructor and never replaced.
		 */
		final Audio85689 audio;
		public Audio85689$AudioServiceReceiver(Audio85689 audio){
			super();
			this.audio=audio;
		}
		/** {@inheritDoc} */
		@Override
		public void onReceive(Context context, Intent intent) {
			PlaybackState stateValue;
			String action = intent.getAction();
			// Broadcasts are ignored unless the service holds this activity's playlist.
			if (audio.isPlayingCurrentPlaylist()) {
				if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");
					// A missing or unknown state name makes valueOf throw.
					stateValue = PlaybackState.valueOf(stateName);
					switch (stateValue) {
					case Preparing:
						if (audio.audioService != null) {
							// The title is read from the service because a STATE_CHANGED broadcast
							// carries only the state name, not the text.
							audio.setTrackTitle(audio.audioService.getTrackTitle());
						}
						audio.updatePlayPauseButtons(true);
						audio.stopTimeBlink();
						if (audio.seekBar != null) {
							// A track being prepared starts at zero, so the bar and label do not
							// keep the old track's position until the first POSITION_CHANGED
							// arrives.
							audio.seekBar.setProgress(0);
						}
						audio.setCurrentTime("0:00");
						break;
					case Stopped:
						audio.resetSeekBar();
						audio.updatePlayPauseButtons(false);
						audio.stopTimeBlink();
						// On stop, the title is cleared unless it already shows "no track".
						if (audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track))) {
							audio.setTrackTitle("");
						}
						break;
					case Playing:
						audio.updateSeekBar();
						audio.updatePlayPauseButtons(true);
						audio.stopTimeBlink();
						break;
					case Paused:
						audio.updatePlayPauseButtons(false);
						audio.startTimeBlink();
						break;
					default:
						break;
					}
					// Runs after every recognised state, so rows can redraw against the new
					// playback state. The cast expects the list adapter to be a BaseAdapter.
					BaseAdapter listAdapter = (BaseAdapter) audio.getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action)) {
					if (audio.seekBar != null) {
						// A missing extra gives 0. The same value feeds both the bar and the
						// formatted label, so the two stay in step, e.g. 65000 shows as the
						// formatted form of 65000.
						int progress = intent.getIntExtra("com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
						audio.seekBar.setProgress(progress);
						audio.setCurrentTime(TimeFormatter.format(progress));
					}
				} else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String trackTitle = intent.getStringExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
					// Empty text becomes "no track". A stopped service blanks the title unless it
					// already shows "no track".
					if (trackTitle == null || trackTitle.length() == 0) {
						trackTitle = audio.getString(R.string.no_track);
					} else if (audio.audioService != null) {
						stateValue = audio.audioService.getState();
						if (stateValue == PlaybackState.Stopped &&
								audio.statusText != null && !audio.statusText.equals(
								audio.getString(R.string.no_track))) {
							trackTitle = "";
						}
					}
					audio.setTrackTitle(trackTitle);
				} else if (!"com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED".equals(action)
						&& "com.braladex.fullholybibleniv.broadcast.ERROR".equals(action)) {
					// TRACK_CHANGED is registered in onStart but falls through with no action;
					// only ERROR reaches this line. A missing message leaves the current title
					// unchanged.
					String errorMessage = intent.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						// Display the error message
						audio.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}
