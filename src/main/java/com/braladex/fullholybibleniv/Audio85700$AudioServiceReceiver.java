/*
 * Turns the playback service's broadcasts into updates of the activity's controls. State changes
 * switch the play and pause buttons, the progress indicator and the seek bar; position changes
 * move the seek bar and time text; now-playing text and errors set the title line. It reads and
 * writes the activity's package-private fields directly and calls its static helpers. The activity
 * registers it in onStart and unregisters it in onStop.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio85700$AudioServiceReceiver extends BroadcastReceiver {

	final Audio85700 activity;

	public Audio85700$AudioServiceReceiver(Audio85700 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Every broadcast is dropped unless the service is playing this activity's playlist, so
		// updates about another playlist never touch these controls.
		if (activity.isPlayingPlaylist()) {
			if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");
				// Enum valueOf throws if the STATE extra is missing or names no PlaybackState
				// constant.
				switch (PlaybackState.valueOf(stateName)) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getTrackTitle());
					}
					// Passing true shows the pause button here, because the guard above already
					// holds.
					Audio85700.setPlayPauseButtons(activity, true);
					Audio85700.stopProgress(activity);
					if (activity.mSeekBar != null) {
						activity.mSeekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					break;
				case Stopped:
					Audio85700.resetSeekBar(activity);
					Audio85700.setPlayPauseButtons(activity, false);
					Audio85700.stopProgress(activity);
					// Don't change a message that isn't the track name
					if (activity.mStatusText != null && !activity.mStatusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.updateSeekBar();
					Audio85700.setPlayPauseButtons(activity, true);
					Audio85700.stopProgress(activity);
					break;
				// Only the paused state starts the progress indicator; the other handled states
				// stop it, which also forces the current-time text visible again.
				case Paused:
					Audio85700.setPlayPauseButtons(activity, false);
					Audio85700.startProgress(activity);
					break;
				default:
					break;
				}
				// The rows are redrawn after every state change so the list reflects the new
				// playback state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.mSeekBar != null) {
					// The position is in the same units as the seek bar maximum, which
					// updateSeekBar sets from the service's duration, and it is formatted the same
					// way.
					int position = intent.getIntExtra("com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
					activity.mSeekBar.setProgress(position);
					activity.setCurrentTimeText(Audio85700.formatTime(position));
				}
			} else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
				if (text != null && text.length() != 0) {
					// The status text was set before the service stopped
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
							&& activity.mStatusText != null && !activity.mStatusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
				} else {
					// Clear track name
					text = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(text);
			} else if (!"com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED".equals(action)
					&& "com.braladex.fullholybibleniv.broadcast.ERROR".equals(action)) {
				String msg = intent.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
				if (msg != null) {
					activity.setTrackTitle(msg);
				}
			}
		}
	}
}
