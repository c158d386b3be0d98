/*
 * Copies audio service broadcasts onto the Audio85704 screen, but only while the activity reports
 * that it is playing its playlist. STATE_CHANGED sets the play/pause buttons, the progress blink
 * and the title for each PlaybackState, then redraws the list. POSITION_CHANGED moves the progress
 * bar and the time text. NOW_PLAYING_TEXT_CHANGED and ERROR set the title. Broadcasts that arrive
 * while the playlist is not playing are dropped.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** Receives intents from the audio service and modifies this activity's UI accordingly */
public class Audio85704$AudioServiceReceiver extends BroadcastReceiver {

	final Audio85704 activity;

	public Audio85704$AudioServiceReceiver(Audio85704 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if (activity.isPlayingPlaylist()) {
			
			if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action)) {
				
				String stateString = intent.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");
				// valueOf throws if the STATE extra is missing or not a PlaybackState name.
				PlaybackState state = PlaybackState.valueOf(stateString);
				
				switch (state) {

				// Preparing takes the title from the service only when it is bound. It shows the
				// playing-state buttons and resets progress to 0 and "0:00" before any
				// POSITION_CHANGED arrives.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getTrackTitle());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopProgressBlink();
					if (activity.progressBar != null) {
						activity.progressBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					break;

				case Stopped:
					activity.resetProgress();
					activity.updatePlayPauseButtons(false);
					activity.stopProgressBlink();
					// Clears the title on stop unless it already shows the "no track" text.
					if (activity.statusText != null && activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
						activity.setTrackTitle("");
					}
					break;

				// Playing redraws the whole player UI and stops any blink left over from Paused.
				case Playing:
					activity.refreshPlayerUi();
					activity.updatePlayPauseButtons(true);
					activity.stopProgressBlink();
					break;

				// The blink started here goes on until a Preparing, Stopped or Playing state stops
				// it.
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startProgressBlink();
					break;

				default:
					break;
				}
				// The list is notified after every state change so that rows redraw. The cast
				// throws if the adapter is not a BaseAdapter.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				
			} else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action)) {
				
				if (activity.progressBar != null) {
					// A missing SEEK_POSITION extra reads as 0, which resets both the bar and the
					// time text to the start.
					int progress = intent.getIntExtra("com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
					activity.progressBar.setProgress(progress);
					activity.setCurrentTimeText(TimeFormatter.format(progress));
				}
				
			} else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				
				String s = intent.getStringExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
				// A null or empty text falls back to no_track. For example, an empty extra shows
				// no_track even while stopped, because that case is checked before the Stopped
				// case.
				if (s == null || s.length() == 0) {
					s = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
					// When stopped, don't overwrite status text other than the "no track" text
					if (activity.statusText != null && activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
						s = "";
					}
				}
				activity.setTrackTitle(s);
				
			} else if ("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED".equals(action)) {
				
				// Nothing to do
				
			} else if ("com.braladex.fullholybibleniv.broadcast.ERROR".equals(action)) {
				
				String errorMsg = intent.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
				// A null error message leaves the current title as it was.
				if (errorMsg != null) {
					activity.setTrackTitle(errorMsg);
				}
			}
		}
	}
}
