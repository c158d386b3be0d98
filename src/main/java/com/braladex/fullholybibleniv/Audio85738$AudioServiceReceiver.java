/*
 * Mirrors the audio service's broadcasts onto the activity's player controls. State changes set
 * the play and pause buttons, the blinking time and the seek bar, and position updates move the
 * seek bar and time. Now-playing text and error messages replace the track title. A broadcast is
 * dropped unless the service is playing the same playlist the activity shows, so playback started
 * from another playlist leaves these controls alone.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio85738$AudioServiceReceiver extends BroadcastReceiver {
	final Audio85738 activity;

	public Audio85738$AudioServiceReceiver(Audio85738 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!activity.isPlayingCurrentPlaylist()) {
			return;
		}
		if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = intent.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");
			// valueOf throws on a missing or unknown state name, and there is no fallback here.
			PlaybackState state = PlaybackState.valueOf(stateName);
			switch (state) {
			// A new track is starting: show its title, show the pause button, stop any pause blink
			// and put the seek bar and elapsed time back to zero.
			case Preparing:
				if (activity.audioService != null) {
					activity.setTrackTitle(activity.audioService.getTrackTitle());
				}
				activity.updatePlayPauseButtons(true);
				activity.stopProgressBlink();
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setCurrentTime("0:00");
				break;
			// The title is blanked unless it already reads the no-track text, so that message
			// stays visible after stopping.
			case Stopped:
				activity.resetSeekBar();
				activity.updatePlayPauseButtons(false);
				activity.stopProgressBlink();
				if (activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					activity.setTrackTitle("");
				}
				break;
			case Playing:
				activity.updateSeekBar();
				activity.updatePlayPauseButtons(true);
				activity.stopProgressBlink();
				break;
			// Paused playback shows the play button and blinks the elapsed time until another
			// state arrives.
			case Paused:
				activity.updatePlayPauseButtons(false);
				activity.startProgressBlink();
				break;
			default:
				break;
			}
			// After every state change the list rows are redrawn so they reflect the new playback
			// state.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				// The position shares units with the seek bar's maximum, which updateSeekBar takes
				// from the service's duration; a missing extra gives 0.
				int position = intent.getIntExtra("com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position);
				activity.setCurrentTime(TimeFormatter.format(
position));
			}
		} else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String text = intent.getStringExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
			// Empty or missing text becomes the no-track string; non-empty text is blanked when
			// the service is stopped and the title does not already read no-track.
			if (text != null && text.length() != 0) {
				if (activity.audioService != null
						&& activity.audioService.getState() == PlaybackState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					text = "";
				}
			} else {
				text = activity.getString(R.string.no_track);
			}
			activity.setTrackTitle(text);
		} else if ("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED".equals(action)) {
			// a track change needs no handling here
		} else if ("com.braladex.fullholybibleniv.broadcast.ERROR".equals(action)) {
			// A null error message leaves the current title in place.
			String msg = intent.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
			if (msg != null) {
				activity.setTrackTitle(msg);
			}
		}
	}
}
