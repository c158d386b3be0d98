/*
 * Turns the audio service's playback broadcasts into updates of the activity's title, seek bar,
 * time labels and play/pause buttons. Audio85679.onStart registers it for five actions and onStop
 * unregisters it. Every broadcast is ignored unless isActivePlaylist holds, so a service playing
 * another list leaves these controls alone. After each state change the list adapter is told to
 * redraw, so rows follow the new state.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio85679$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio85679 activity;

	public Audio85679$AudioServiceReceiver(Audio85679 audio)
	{
		super();
		activity = audio;
	}

	@Override
	public void onReceive(final Context unused, final Intent intent)
	{
		final String action = intent.getAction();
		if (activity.isActivePlaylist())
		{
			if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action))
			// State of playback changed
			{
				// Get the state as string enum value
				final String stateString =
						intent.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");

				// The STATE extra must name a PlaybackState constant; Enum.valueOf throws for null
				// or any other string.
				switch (PlaybackState.valueOf(stateString))
				{
					case Preparing:
						// Set the name of the track as title
						if (activity.audioService != null)
						{
							activity.setTrackTitle(activity.audioService.getTrackTitle());
						}
						// Preparing counts as playing for the buttons, so pause shows while the
						// track loads, and the position display restarts at zero.
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();
						if (activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;

					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopTimeBlink();
						// The title is cleared only when it is not already the no-track text, so
						// that message stays on screen after a stop.
						if (activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track)))
						{
							activity.setTrackTitle("");
						}
						break;

					case Playing:
					{
						// updateSeekBar re-reads duration and position from the service and
						// schedules the periodic updater while playing.
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlink();
						break;
					}

					case Paused:
						activity.updatePlayPauseButtons(false);
						// Paused is the only state that starts the blinking current time; the
						// other handled states stop it.
						activity.startTimeBlink();
						break;

					default:
						break;
				}

				final BaseAdapter adapter =
						(BaseAdapter) activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action))
			// Current part of track changed, update seek bar
			{
				if (activity.seekBar != null)
				{
					final int seekPosition =
							intent.getIntExtra(
									"com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
					// The position shares units with the seek bar maximum, which updateSeekBar
					// takes from getDuration; a missing extra moves the bar to 0.
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			// Now-playing text changed
			{
				String nowPlayingText =
						intent.getStringExtra(
								"com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
				if (nowPlayingText != null && nowPlayingText.length() != 0)
				{
					// Non-empty text is replaced by an empty title when the service is stopped and
					// the title is not the no-track text, matching the Stopped case; empty or
					// missing text shows the no-track message instead.
					if (activity.audioService != null
						&& activity.audioService.getState() == PlaybackState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						nowPlayingText = "";
					}
				}
				else
				{
					nowPlayingText = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(nowPlayingText);
			}
			else if (!"com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED".equals(action)
					&& "com.braladex.fullholybibleniv.broadcast.ERROR".equals(action))
			{
				// Only ERROR reaches this branch; TRACK_CHANGED takes no action. A missing message
				// leaves the title unchanged.
				String errorMessage =
						intent.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
				if (errorMessage != null)
				{
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
