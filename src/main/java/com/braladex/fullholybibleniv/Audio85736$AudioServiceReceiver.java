/*
 * Keeps the activity's playback controls in step with broadcasts from the audio service, and acts
 * only while the service holds the same playlist as the activity. A state change sets the play and
 * pause buttons, the blinking of the current time, the seek bar and the title, then redraws the
 * list rows so each row's state indicator is current. Position broadcasts move the seek bar and
 * time label, now-playing broadcasts set the title line, and error broadcasts show their message
 * there.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio85736$AudioServiceReceiver extends BroadcastReceiver {
	final Audio85736 activity;

	public Audio85736$AudioServiceReceiver(Audio85736 activity) {
		super();
		this.activity = activity;
	}

	@Override 
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts that arrive while the service plays a different playlist, or while either
		// side is missing, are dropped, so another list's progress never shows here.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");
				// The STATE extra must be the exact name of a PlaybackState constant; valueOf
				// throws for null or for any other string.
				switch (PlaybackState.valueOf(state)) {
				case Preparing:
					// The service can still be unbound when the first broadcast arrives, so the
					// title is read from it only when the reference exists.
					if (activity.audioService != null) { 
						activity.setTrackTitle(activity.audioService.getTrackTitle());
					}
					Audio85736.updatePlayPause(activity, true);
					Audio85736.stopProgressBlink(activity);
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					Audio85736.resetSeekBar(activity);
					Audio85736.updatePlayPause(activity, false);
					Audio85736.stopProgressBlink(activity);
					// On stop the title is blanked unless it already shows the no-track text, so
					// that text stays up.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.updateSeekBar();
					Audio85736.updatePlayPause(activity, true);
					Audio85736.stopProgressBlink(activity);
					break;
				case Paused:
					Audio85736.updatePlayPause(activity, false);
					Audio85736.startProgressBlink(activity);
					break;
				default:
					break;
				}
				// Runs after every state change, whatever the state, so list rows redraw their
				// per-track state.
				BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing SEEK_POSITION extra counts as 0, which rewinds the bar and shows
					// "0:00".
					int position = intent.getIntExtra("com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(Audio85736.formatTime(position));
				}
			} else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
						&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					// keep a message the user may have been shown
					nowPlaying = "";
				}
				activity.setTrackTitle(nowPlaying);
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
