package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio85743$AudioServiceReceiver extends BroadcastReceiver {
	final Audio85743 activity;
	
	public Audio85743$AudioServiceReceiver(Audio85743 ba) {
		activity = ba;
	}

	/**
	 * Unknown or missing state names yield null, and the broadcast is then ignored.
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
		final Audio85743 ba = activity;
		String action = intent.getAction();
		
		// Every broadcast is ignored unless the service is playing this activity's list, so
		// another list's playback never changes this screen.
		if (ba.isPlayingPlaylist()) {
			if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");
				intent.getIntExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);

				// Update the play/stop buttons.
				final PlaybackState state = parseState(stateName);
				// An unknown state returns here, so the list rows are not redrawn either.
				if (state == null) {
					return;
				}
				switch (state) {
				case Paused: {
					ba.updatePlayButtons(false);
					
					if (ba.progressIndicator != null) {
						ba.progressIndicator.start();
					}

					break;
				}

				case Stopped: {				
					// The seek bar may not be bound yet, so it is looked up here and a stop still
					// resets it to zero.
					if (ba.seekBar == null) {
						ba.seekBar = (SeekBar) ba.findViewById(R.id.seekbar);
					}
					if (ba.seekBar != null) {
						ba.seekBar.setProgress(0);
					}
					ba.setCurrentTime("0:00");
					ba.updatePlayButtons(false);

					if (ba.progressIndicator != null && ba.currentTimeView != null) {
						ba.progressIndicator.stop();
						ba.currentTimeView.setVisibility(View.VISIBLE);
					}

					// Clears the title after a stop unless it already shows the "no track" text.
					if (ba.statusText != null && ! ba.statusText.equals(ba.getString(R.string.no_track))) {
						ba.setTrackTitle("");
					}
					break;
				}

				case Playing: {						
					ba.updateSeekBar();
					ba.updatePlayButtons(true);

					if (ba.progressIndicator != null && ba.currentTimeView != null) {
						ba.progressIndicator.stop();
						ba.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				}

				// Preparing takes the title from the service and rewinds the bar and time to zero
				// for the new track.
				case Preparing: {
					if (ba.audioService != null) {
						ba.setTrackTitle(ba.audioService.getTrackTitle());
					}
					ba.updatePlayButtons(true);
					
					if (ba.progressIndicator != null && ba.currentTimeView != null) {
						ba.progressIndicator.stop();
						ba.currentTimeView.setVisibility(View.VISIBLE);
					}
					
					if (ba.seekBar != null) {
						ba.seekBar.setProgress(0);
					}
					ba.setCurrentTime("0:00");
					break;
				}
				
				default: {
					break;
				}
				}
				
				// Redrawn so the rows reflect the new player state.
				BaseAdapter ts = (BaseAdapter) ba.getListAdapter();
				if (ts != null) {
					ts.notifyDataSetChanged();
				}
			} else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action)) {
				if (ba.seekBar != null) {
					// A missing position extra reads as 0. Position updates are dropped entirely
					// while the seek bar is unbound.
					int seekPosition = intent.getIntExtra(
							"com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);

					ba.seekBar.setProgress(seekPosition);
					ba.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			} else if ("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no handling here.
			} else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra(
						"com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
				// Missing or empty text falls back to the "no track" text. While stopped, other
				// text is blanked unless the title already shows "no track", the same rule the
				// stop case applies.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = ba.getString(R.string.no_track);
				} else if (ba.audioService != null && ba.audioService.getState() == PlaybackState.Stopped
) {
					if (ba.statusText != null && !ba.statusText.equals(
							ba.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
				ba.setTrackTitle(nowPlayingText);
			} else if ("com.braladex.fullholybibleniv.broadcast.ERROR".equals(action)) {
				String teTitle = intent.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
				// An error without a message leaves the current title in place.
				if (teTitle != null) {
					ba.setTrackTitle(teTitle);
				}
			}
		}
	}
}
