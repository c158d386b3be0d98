/*
 * Keeps the activity's player controls in step with audio-service broadcasts. State changes set
 * the play/pause buttons, seek bar, loading indicator and title. Position changes move the seek
 * bar and elapsed time. Title and error broadcasts set the title text. Every broadcast is ignored
 * unless the service plays a playlist equivalent to the one the activity shows, so events from
 * another list never touch this screen.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio85699$AudioServiceReceiver extends BroadcastReceiver {
	final Audio85699 activity;

	public Audio85699$AudioServiceReceiver(Audio85699 audio85699) {
		this.activity = audio85699;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (this.activity.isPlayingThisPlaylist()) {
			if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent
						.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");
				// Enum valueOf throws IllegalArgumentException for a string that is not a
				// PlaybackState name, and NullPointerException when the STATE extra is missing.
				PlaybackState state = PlaybackState
						.valueOf(stateName);
				switch (state) {
				case Stopped:
					this.activity.resetSeekBar();
					this.activity.updatePlayPauseButtons(false);
					this.activity.stopLoadingIndicator();
					// Blanks the title only when it shows something other than the no-track
					// string, so that string stays visible after a stop.
					if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
						this.activity.setTrackTitle("");
					}
					break;
				case Preparing:
					if (this.activity.audioService != null) {
						this.activity.setTrackTitle(this.activity.audioService.getTrackTitle());
					}
					this.activity.updatePlayPauseButtons(true);
					this.activity.stopLoadingIndicator();
					if (this.activity.seekBar != null) {
						this.activity.seekBar.setProgress(0);
					}
					// A preparing track always starts from 0:00 on the seek bar and the
					// elapsed-time label.
					this.activity.setTimeCurrent("0:00");
					break;
				case Playing:
					this.activity.updatePlaybackUi();
					this.activity.updatePlayPauseButtons(true);
					this.activity.stopLoadingIndicator();
					break;
				case Paused:
					this.activity.updatePlayPauseButtons(false);
					// The loading indicator runs while paused; the Stopped, Preparing and Playing
					// cases stop it again.
					this.activity.startLoadingIndicator();
					break;
				default:
					break;
				}
				// Runs after every state, including unlisted ones, so the list rebinds its rows to
				// the new playback state.
				BaseAdapter listAdapter = (BaseAdapter) this.activity
						.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (this.activity.seekBar != null) {
					// A missing SEEK_POSITION extra reads as 0, which moves the seek bar to its
					// start.
					final int position = intent.getIntExtra(
							"com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(position);
					this.activity.setTimeCurrent(TimeFormatter
							.format(position));
				}
			} else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String newTrackTitle = intent
						.getStringExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
				// An empty or missing title shows the no-track string. If the service has already
				// stopped and the title shows something else, a blank title replaces the new text;
				// the existing comment below explains why.
				if ((newTrackTitle == null)
						|| (newTrackTitle.length() == 0)) {
					newTrackTitle = this.activity
							.getString(R.string.no_track);
				} else if ((this.activity.audioService != null)
						&& (this.activity.audioService.getState() == PlaybackState.Stopped)
						&& (this.activity.statusText != null)
						&& (!this.activity.statusText
								.equals(this.activity.getString(R.string.no_track)))) {
					// Don't override an error after audio has stopped,
					// but make sure the title is blank if an error wasn't
					// reported.
					newTrackTitle = "";
				}
				this.activity.setTrackTitle(newTrackTitle);
			} else if ("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED"
					.equals(action)) {
			} else if ("com.braladex.fullholybibleniv.broadcast.ERROR".equals(action)) {
				final String newTrackTitle = intent
						.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
				// A null ERROR_MESSAGE leaves the current title as it is.
				if (newTrackTitle != null) {
					this.activity.setTrackTitle(newTrackTitle);
				}
			}
		}

	}

}
