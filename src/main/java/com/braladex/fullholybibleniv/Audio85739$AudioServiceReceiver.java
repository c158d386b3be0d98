/*
 * Turns playback-service broadcasts into updates of the owning activity's controls: button
 * visibility, the loading indicator, the seek bar, the elapsed time and the track title. Every
 * broadcast is ignored unless the activity's playlist is the one the service is playing, so
 * playback of another list never changes this screen. State changes also refresh the list adapter,
 * so the rows can follow the new state.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio85739$AudioServiceReceiver extends BroadcastReceiver {
	final Audio85739 activity;
	
	public Audio85739$AudioServiceReceiver(Audio85739 audioActivity) {
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingPlaylist()) {
			BaseAdapter adapter;
			if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action)) {
				String stateStr = intent.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");
				// The STATE extra carries an enum constant name, which valueOf turns back into the
				// constant.
				PlaybackState state = PlaybackState.valueOf(stateStr);
				switch (state) {
				// Paused starts the indeterminate progress indicator. Stopped, Preparing and
				// Playing stop it again through stopLoadingIndicator.
				case Paused:
					Audio85739.showPlayingButtons(activity, false);
					if (activity.indeterminateProgress != null) {
						activity.indeterminateProgress.start();				
					}
					break;
				case Stopped:
					Audio85739.resetSeekBar(activity);
					Audio85739.showPlayingButtons(activity, false);
					Audio85739.stopLoadingIndicator(activity);
					if (activity.statusText != null) {
						// The title is blanked only while it holds real text. An existing no-track
						// message is left in place.
						if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
					}
					break;
				// A new track is starting, so the title comes from the service and the position
				// shows 0:00 before any POSITION_CHANGED arrives.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getTrackTitle());
					}
					Audio85739.showPlayingButtons(activity, true);
					Audio85739.stopLoadingIndicator(activity);
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				// updateSeekBar reads the duration and position directly from the service.
				case Playing:
					activity.updateSeekBar();
					Audio85739.showPlayingButtons(activity, true);
					Audio85739.stopLoadingIndicator(activity);
					break;
				default:
					break;
				}
				adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position defaults to 0. The same int is used as the seek bar progress
					// and, through formatTime, as the elapsed-time text.
					int seekPosition = intent.getIntExtra("com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(Audio85739.formatTime(seekPosition));
				}
			} else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
				// An empty title becomes the no-track string. Otherwise a Stopped service blanks
				// any title that is not already the no-track string.
				if ((title == null) || (title.length() == 0)) {
					title = activity.getString(R.string.no_track);
				} else if (activity.audioService != null) {
					if (activity.audioService.getState() == PlaybackState.Stopped
) {
						if (activity.statusText != null) {
							if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
								title = "";
							}
						}
					}
				}
				activity.setTrackTitle(title);
			} else if ("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.braladex.fullholybibleniv.broadcast.ERROR".equals(action)) {
				String msg = intent.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
				if (msg != null) {
					activity.setTrackTitle(msg);
				}
			}
		}
	}
}
