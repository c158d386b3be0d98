/*
 * Turns playback broadcasts from the audio service into updates of the activity's controls. It
 * handles state changes, seek position, now-playing text and error messages, and writes straight
 * into the activity's package-private fields and final helper methods. Every action is ignored
 * unless the service is currently playing the playlist this activity shows. The activity registers
 * this receiver in onStart and unregisters it in onStop, so updates arrive only while the activity
 * is visible.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio85683$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio85683 activity;


	public Audio85683$AudioServiceReceiver(Audio85683 activity)
	{
		this.activity = activity;
	}


	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// The check compares the service's playlist with the activity's playlist. Broadcasts for
		// some other playlist would otherwise overwrite this screen's title and seek bar.
		if (activity.isPlayingThisPlaylist())
		{
			if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = intent.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");

				// valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException for a missing STATE extra, so the sender must always supply
				// a valid PlaybackState name.
				switch (PlaybackState.valueOf(stateName))
				{
					// A new track is starting, so the title comes from the service, the pause
					// button is shown and the position display is reset to zero.
					case Preparing:
						if (activity.audioService != null)
						{
							activity.setTrackTitle(activity.audioService.getTrackTitle());
						}
						activity.updatePlayPauseButtons(true);
						activity.stopProgressIndicator();
						if (activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					// The title is cleared on stop unless it already reads the no_track text, so
					// that placeholder survives a stop.
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopProgressIndicator();
						if (!(activity.statusText == null))
						{
							if (!(activity.statusText.equals(activity.getString(R.string.no_track))))
							{
								activity.setTrackTitle("");
							}
						}
						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopProgressIndicator();
						break;
					// Paused shows the play button and starts the progress indicator. The
					// Preparing, Stopped and Playing cases stop it again.
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.startProgressIndicator();
						break;
					default:
						break;
				}

				// After any state change the list is redrawn so that each row can show the new
				// playback state of its track.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					// The position extra goes into both the seek bar and the time label. A missing
					// extra counts as 0, shown as "0:00".
					int pos = intent.getIntExtra("com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(pos);
					activity.setCurrentTime(TimeFormatter.format(pos));
				}
			}
			else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText = intent.getStringExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
				// Empty or missing text falls back to the no_track string. Otherwise, while the
				// service is stopped and the title is not already no_track, the text is replaced
				// by an empty title.
				if (nowPlayingText == null || nowPlayingText.length() == 0)
				{
					nowPlayingText = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null)
				{
					if (activity.audioService.getState() == PlaybackState.Stopped)
					{
						if (!(activity.statusText == null))
						{
							if (!(activity.statusText.equals(activity.getString(R.string.no_track))))
							{
								nowPlayingText = "";
							}
						}
					}
				}
				activity.setTrackTitle(nowPlayingText);
			}
			else if ("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.braladex.fullholybibleniv.broadcast.ERROR".equals(action))
			{
				// A null error message leaves the current title unchanged.
				String message = intent.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
				if (message != null)
				{
					activity.setTrackTitle(message);
				}
			}
		}
	}

}
