/*
 * Copies the audio service's broadcasts onto the activity's screen: the play and pause buttons,
 * the seek bar, the elapsed time, the track title and the list rows. Every broadcast is dropped
 * unless the activity's playlist is the one the service is playing, so news about another list
 * never reaches this screen. The receiver reads and writes the activity's package-visible fields
 * directly. The activity registers it in onStart and unregisters it in onStop, while those fields
 * are set up.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio85741$AudioServiceReceiver extends BroadcastReceiver {
	final Audio85741 activity;
	
	public Audio85741$AudioServiceReceiver(Audio85741 activity) {
		this.activity = activity;
	}

	/**
	 * Turns the state extra into a PlaybackState and gives null for a missing or unknown name, so
	 * onReceive returns instead of throwing. For example, "Paused" gives Paused, but "paused"
	 * gives null because valueOf is case-sensitive.
	 */
	private static PlaybackState parseState(final String name) {
		if (name == null) {
			return null;
		}
		try {
			return PlaybackState.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		
		if (activity.isPlayingPlaylist()) {
			if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");

				// Update the play/stop buttons.
				final PlaybackState state = parseState(stateName);
				if (state == null) {
					return;
				}
				switch (state) {
				// While paused, the play button comes back and the progress indicator starts,
				// which makes the current time blink through ProgressBlinkRunnable.
				case Paused: {
					activity.updatePlayButtons(false);
					
					if (activity.progressIndicator != null) {
						activity.progressIndicator.start();
					}

					break;
				}

				// The seek bar is looked up again here because onStop clears the field. The title
				// is blanked only when it is not already the no-track text, so that message stays
				// on screen.
				case Stopped: {				
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayButtons(false);

					if (activity.progressIndicator != null && activity.currentTimeView != null) {
						activity.progressIndicator.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				}

				// updateSeekBar reloads duration, position and title from the service, and it
				// schedules the once-a-second updater while the service plays. Any blinking left
				// over from a pause is stopped.
				case Playing: {						
					activity.updateSeekBar();
					activity.updatePlayButtons(true);

					if (activity.progressIndicator != null && activity.currentTimeView != null) {
						activity.progressIndicator.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				}

				// The new track's title is read straight from the service. The position display is
				// reset to zero before playback begins.
				case Preparing: {
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getTrackTitle());
					}
					activity.updatePlayButtons(true);
					
					if (activity.progressIndicator != null && activity.currentTimeView != null) {
						activity.progressIndicator.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				}
				
				default: {
					break;
				}
				}
				
				// The list adapter is refreshed after every recognised state, so rows that depend
				// on playback state redraw.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action)) {
				// A position is applied only once a seek bar has been found. The extra defaults to
				// 0, so a broadcast without it rewinds the display.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra(
							"com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);

					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			} else if ("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no handling here.
			} else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra(
						"com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
				// Missing or empty text falls back to the no-track string. When the service is
				// stopped, a title other than that string is blanked rather than replaced, which
				// matches the Stopped case above.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
) {
					if (activity.statusText != null && !activity.statusText.equals(
							activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.braladex.fullholybibleniv.broadcast.ERROR".equals(action)) {
				// A missing message leaves the current title as it is.
				String teTitle = intent.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
				if (teTitle != null) {
					activity.setTrackTitle(teTitle);
				}
			}
		}
	}
}
