/*
 * Turns the audio service's broadcasts into updates on the Audio85708 activity passed to the
 * constructor. Each action is routed to the activity's own helpers and fields: seek bar, play and
 * pause buttons, blink indicator and track title. The activity registers this receiver in onStart
 * and unregisters it in onStop, so it only runs while the activity is started.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio85708$AudioServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Read on every broadcast. Its audioService and seekBar can be null between binds, which is
	 * why each use is checked.
	 */
	final Audio85708 activity;
	
	public Audio85708$AudioServiceReceiver(Audio85708 act) {
		activity = act;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String message;
		// Broadcasts are ignored unless the service is playing this activity's list.
		if (activity.isPlaybackActive()) {
			if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action)) {
				message = intent.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");
				// valueOf throws if STATE is missing or unknown.
				PlaybackState state = PlaybackState.valueOf(message);
				switch (state) {
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopLoadingIndicator();
						break;
					// Only STATE is read from this broadcast, so the new title is taken from the
					// service itself.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getTrackTitle());
						}
						activity.updatePlayPauseButtons(true);
						activity.stopLoadingIndicator();
						if (activity.seekBar != null) {
							// Preparing puts the bar and the time text back to zero for the
							// incoming track.
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						// Paused starts the blink indicator, and the states that resume or end
						// playback stop it.
						activity.startLoadingIndicator();
						break;
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopLoadingIndicator();
						// The title is blanked only when it is not already the no_track
						// placeholder, so that placeholder stays visible after a stop.
						if (activity.statusText != null &&
								!activity.statusText.equals(activity.getString(
										R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					default:
						break;
				}
				// Every state change redraws the list, so rows can show the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing SEEK_POSITION counts as 0. The same value drives both the bar and
					// the time text, so they stay in step.
					int position = intent.getIntExtra(
							"com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					message = TimeFormatter.format(position);
					activity.setCurrentTimeText(message);
				}
			} else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				message = intent.getStringExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
				// An empty now-playing text shows no_track. While stopped, a real title is blanked
				// instead of being replaced.
				if (message == null || message.length() == 0) {
					message = activity.getString(R.string.no_track);
				} else if (activity.audioService != null) {
					PlaybackState state = activity.audioService.getState();
					if (state == PlaybackState.Stopped) {
						if (activity.statusText != null && !activity.statusText.equals(
								activity.getString(R.string.no_track))) {
							message = "";
						}
					}
				}
				activity.setTrackTitle(message);
			} else if (!"com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED".equals(action)
					&& "com.braladex.fullholybibleniv.broadcast.ERROR".equals(action)) {
				// TRACK_CHANGED is in the activity's filter but matches no branch here, so it
				// changes nothing. For ERROR, a null message leaves the title as it was.
				message = intent.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
