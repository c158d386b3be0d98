/*
 * Mirrors AudioService broadcasts into the activity's controls, but only while the activity's
 * playlist is the one the service holds, which isPlayingPlaylist checks on each broadcast. A state
 * change switches the play and pause buttons, starts or stops the blinking time, and resets or
 * refreshes the seek bar, then redraws the list rows. A position change moves the seek bar and the
 * time text. Now-playing text and error messages replace the track title.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio85697$AudioServiceReceiver extends BroadcastReceiver {

	final Audio85697 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingPlaylist()) {
			if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action)) {
				String newStateString = intent.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");
				// valueOf throws if the STATE extra is missing or names no PlaybackState constant.
				PlaybackState newState = PlaybackState.valueOf(newStateString);

				switch (newState) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getTrackTitle());
					}

					Audio85697.showPlayPause(activity, true);
					Audio85697.stopBlinking(activity);

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;

				// A stop blanks the title unless the no-track placeholder is showing, so that
				// placeholder survives the stop.
				case Stopped:
					Audio85697.resetSeekBar(activity);
					Audio85697.showPlayPause(activity, false);
					Audio85697.stopBlinking(activity);

					if (activity.statusText != null) {
						if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
					}
					break;

				// updateSeekBar reads the new duration and position and, while the service plays,
				// schedules the one-second ticker.
				case Playing:
					activity.updateSeekBar();
					Audio85697.showPlayPause(activity, true);
					Audio85697.stopBlinking(activity);
					break;

				case Paused:
					Audio85697.showPlayPause(activity, false);
					Audio85697.startBlinking(activity);
					break;

				default:
					break;
				}

				// Rows depend on playback state, so every STATE_CHANGED broadcast redraws them,
				// whichever case matched.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int newPosition = intent.getIntExtra("com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(newPosition);
					String positionText = Audio85697.formatPosition(newPosition);
					activity.setCurrentTime(positionText);
				}
			}
			else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String newNowPlayingText = intent.getStringExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
				if (newNowPlayingText == null || newNowPlayingText.length() == 0) {
					newNowPlayingText = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
					// With the service stopped, a non-empty text is dropped unless the title
					// already shows the no-track string. For example, title "Psalm 1" with text
					// "Psalm 1" gives an empty title, while a title of no_track takes the new
					// text.
					if (activity.statusText != null &&
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
						newNowPlayingText = "";
					}
				}
				activity.setTrackTitle(newNowPlayingText);
			}
			else if (!"com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED".equals(action)
					&& "com.braladex.fullholybibleniv.broadcast.ERROR".equals(action)) {
				// Only ERROR reaches here, because the condition above excludes TRACK_CHANGED, so
				// that broadcast changes nothing. The title changes only when an error message is
				// present.
				String errorMessage = intent.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}

	public Audio85697$AudioServiceReceiver(Audio85697 audio85697) {
		super();
		activity = audio85697;
	}
}
