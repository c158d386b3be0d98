/*
 * Mirrors the playback service's broadcasts onto an Audio85719 activity's buttons, title text,
 * seek bar and list. Every broadcast is ignored unless the activity reports that the service is
 * playing its playlist. A state change updates the buttons, progress timer and seek bar, then
 * refreshes the list adapter. Position, now-playing text and error broadcasts each update only
 * their own part of the screen. The receiver keeps no state of its own and reads the activity's
 * fields directly, so fields that may be null are checked first.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Passes playback broadcasts on to the activity's controls, but only while the service is playing
 * this activity's playlist.
 */
public class Audio85719$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Set once in the constructor; every branch reads and updates this activity's fields.
	 */
	final Audio85719 activity;
	
	 public Audio85719$AudioServiceReceiver(Audio85719 audio) {
		super();
		this.activity = audio;
	}

	@Override
	 public void onReceive(Context context, Intent intent) {
		 String action = intent.getAction();

		// The check runs before the action is read, so broadcasts from another playlist leave the
		// screen untouched.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action)) {
				PlaybackState state;
				String typeString = intent
						.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");
				// valueOf throws if the STATE extra is missing or not a PlaybackState name.
				state = PlaybackState.valueOf(typeString);

				switch (state) {
				case Preparing:

					// The title is read from the service only while a service reference is held.
					if (activity.audioService != null) {
						// Early notification.
						activity.setTrackTitle(activity.audioService
								.getTrackTitle());
					}

					activity.updatePlayPauseButtons(true);
					activity.stopProgressTimer();

					// The seek bar may be absent, so only the time text is reset then.
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}

					activity.setCurrentTime("0:00");
					break;

				case Playing:
					activity.updatePlayerUi(); // Change Title text

					// PLAY button is hidden, PAUSE button is shown
					activity.updatePlayPauseButtons(true);
					activity.stopProgressTimer();
					break;

				case Paused:
					// PAUSE button is hidden, PLAY button is shown
					activity.updatePlayPauseButtons(false);
					activity.startProgressTimer();
					break;

				case Stopped:
					activity.resetProgress();

					// PAUSE button is hidden, PLAY button is shown
					activity.updatePlayPauseButtons(false);
					activity.stopProgressTimer();

					// On stop, a "no track" message stays; any other title is cleared.
					if (activity.statusText != null) {
						final String noTrack = activity.getString(R.string.no_track);

						if (!activity.statusText.equals(noTrack)) {
							activity.setTrackTitle("");
						}
					}

					break;

				default:
					break;
				}

				// Refresh ListView to affect change.
				final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

				// The list adapter is cast to BaseAdapter and refreshed only when one is set.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (activity.seekBar != null) {
					// A missing position extra reads as 0, which moves the seek bar back to the
					// start.
					int position = intent.getIntExtra(
							"com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String text = intent
						.getStringExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");

				// Empty text shows "no track". When playback is stopped, new text is blanked
				// unless "no track" is already showing.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else {
					// If playback is stopped and the existing message is not
					// "No track", go to blank instead.

					if (activity.audioService != null) {
						// For example, with text "Genesis 1", the service Stopped and a status
						// text other than "no track", the title becomes "".
						final PlaybackState state = activity.audioService
								.getState();

						if (state == PlaybackState.Stopped) {
							if (activity.statusText != null) {
								final String noTrack = activity
										.getString(R.string.no_track);

								if (!activity.statusText.equals(noTrack)) {
									// Go to blank instead.
									text = "";
								}
							}
						}
					}
				}

				activity.setTrackTitle(text);
			} else if ("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED"
					.equals(action)) {
				// Nothing to do.
			} else if ("com.braladex.fullholybibleniv.broadcast.ERROR"
					.equals(action)) {
				String statusText = intent
						.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");

				// A broadcast without a message leaves the current title as it is.
				if (statusText != null) {
					activity.setTrackTitle(statusText);
				}
			}
		}
	}

}
