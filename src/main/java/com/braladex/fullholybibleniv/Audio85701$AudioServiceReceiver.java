/*
 * Mirrors the audio service's broadcasts onto the activity's player controls. State changes switch
 * the play and pause buttons, the progress indicator, the seek bar and the time; position updates
 * move the seek bar; text and error broadcasts set the title line. It writes straight into the
 * activity's package-private fields and methods. registerReceiver, called in Audio85701.onStart
 * without a handler, delivers these broadcasts on the main thread. Every broadcast is ignored
 * unless the service is playing this activity's playlist.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio85701$AudioServiceReceiver extends BroadcastReceiver {

	final Audio85701 activity;

	public Audio85701$AudioServiceReceiver(Audio85701 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts about another playlist, or arriving while no service is connected, leave the
		// controls untouched.
		if (activity.isPlayingPlaylist()) {
			if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");
				// valueOf throws if the STATE extra is missing or is not a constant name.
				PlaybackState audioState = PlaybackState.valueOf(stateName);
				switch (audioState) {
				// Paused is the only state that starts the progress indicator here. Playing,
				// Preparing and Stopped stop it and show the current time again, when the time
				// view exists.
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressIndicator != null) {
						activity.progressIndicator.start();
					}
					break;

				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.progressIndicator != null && 
							activity.currentTimeView != null) {
						activity.progressIndicator.stop();
						activity.currentTimeView.setVisibility (View.VISIBLE);
					}
					break;

				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getTrackTitle());
					}
					// Show the pause button
					activity.updatePlayPauseButtons(true);
					if (activity.progressIndicator != null && 
							activity.currentTimeView != null) {
						activity.progressIndicator.stop();
						activity.currentTimeView.setVisibility (View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;

				case Stopped:
					// onStop clears seekBar, so it is looked up again here before it is reset.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity
								.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.progressIndicator != null && 
							activity.currentTimeView != null) {
						activity.progressIndicator.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// The title is blanked only when it does not already read no_track.
					if (activity.statusText != null && 
							!activity.statusText.equals (
							activity.getString (R.string.no_track))) {
						activity.setTrackTitle ("");
					}
					break;

				default:
					break;
				}
				// Update the adapter so the correct icon will be shown in the
				// list.
				BaseAdapter adapter = (BaseAdapter) activity
						.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int position = intent.getIntExtra(
							"com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity
							.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent
						.getStringExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
				// An empty or missing text falls back to no_track. A real text is replaced by an
				// empty one while the service is stopped and the title is not no_track.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null 
							&& activity.audioService.getState() == PlaybackState.Stopped) {
						if (activity.statusText != null && 
							!activity.statusText.equals (
									activity.getString (R.string.no_track))) {
							nowPlaying = "";
						}
					}
				}
				activity.setTrackTitle (nowPlaying);
			} else if ("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.braladex.fullholybibleniv.broadcast.ERROR".equals(action)) {
				String message = intent
						.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
