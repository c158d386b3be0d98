/*
 * Mirrors the player service's broadcasts into the Audio85681 screen: track title, play and pause
 * buttons, seek bar, elapsed time and the blinking time shown while paused. onReceive runs on the
 * main thread and first drops every broadcast unless the service is playing this activity's
 * playlist. It then dispatches on the action string. It writes straight to the activity's
 * package-visible fields and calls its helpers, so every view it touches is null-checked or looked
 * up again.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the controls from player broadcasts. It is registered only between onStart and onStop.
 */
public class Audio85681$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose views and fields are updated; all UI work goes through this reference.
	 */
	final Audio85681 activity;

	public Audio85681$AudioServiceReceiver(Audio85681 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action;
		String error;
		String state;
		PlaybackState playerState;
		int progress;

		// The action is read before the playlist check, but it is only compared after that check
		// passes.
		action = intent.getAction();
		// Broadcasts about another playlist are ignored, so the controls always show this list
		// only.
		if (!activity.isPlayingThisPlaylist())
			return;

		if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action))
		{
			state = intent
					.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");
			// valueOf throws if the state extra is missing or names no PlaybackState.
			playerState = PlaybackState.valueOf(state);
			// Only these four states change controls; any other value skips the switch, but the
			// adapter is still notified below.
			switch (playerState)
			{
				case Preparing:
					// The title is refreshed from the service as soon as a new track starts
					// preparing, before it plays.
					if (activity.audioService != null)
						activity.setTrackTitle(activity.audioService.getTrackTitle());
					activity.updatePlayPauseButtons(true);
					// Stopping the blinker and forcing the time visible makes the elapsed time
					// show steadily, whatever blink phase it was in.
					if (activity.progressTimer != null && activity.currentTimeView != null)
					{
						activity.progressTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setCurrentTime("0:00");
					break;

				case Stopped:
					// A Stopped broadcast can come after onStop cleared seekBar, so it is looked
					// up again and the reset to 0 still applies.
					if (activity.seekBar == null)
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.progressTimer != null && activity.currentTimeView != null)
					{
						activity.progressTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// Clear the title unless it already shows that no track is playing.
					if (activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						activity.setTrackTitle("");
					}
					break;

				case Playing:
					// updateSeekBar re-reads duration and position from the service and schedules
					// the next progress tick.
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.progressTimer != null && activity.currentTimeView != null)
					{
						activity.progressTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;

				// The blinking time marks the paused state.
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressTimer != null)
						activity.progressTimer.start();
					break;
			}

			// Let the list show whether its tracks are playing.
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}

		else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action))
		{
			if (activity.seekBar != null)
			{
				// The position is in the same units as the seek bar's range, and TimeFormatter
				// turns it into the time text. A missing extra gives 0, which resets both to the
				// start.
				progress = intent.getIntExtra(
						"com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(progress);
				activity.setCurrentTime(TimeFormatter.format(progress));
			}
		}

		else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			String text = intent
					.getStringExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
			// An empty or missing text shows the no_track placeholder instead of a blank title.
			if (text == null || text.length() == 0)
				text = activity.getString(R.string.no_track);
			else if (activity.audioService != null &&
					 activity.audioService.getState() == PlaybackState.Stopped &&
					 activity.statusText != null &&
					 !activity.statusText.equals(activity.getString(R.string.no_track)))
			{
				// Keep the title blank while the service is stopped.
				text = "";
			}
			activity.setTrackTitle(text);
		}

		else if ("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED".equals(action))
		{
		}

		else if ("com.braladex.fullholybibleniv.broadcast.ERROR".equals(action))
		{
			error = intent
					.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
			// A broadcast without a message leaves the current title unchanged.
			if (error != null)
				activity.setTrackTitle(error);
		}
	}
}
