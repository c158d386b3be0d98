/*
 * Mirrors audio-service broadcasts on the list activity's controls: play and pause buttons, seek
 * bar, elapsed time, title text and the time blink shown while paused. Every broadcast is dropped
 * unless the service's playlist is the one the activity shows. The receiver reads and writes the
 * activity's package-visible fields directly, and the activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio85725$AudioServiceReceiver extends BroadcastReceiver {

    public Audio85725$AudioServiceReceiver(Audio85725 audioList) {
		activity = audioList;
	}

	@Override 
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Checked once for each broadcast; when false, none of the branches below run.
        Boolean isPlaying = activity.isPlayingThisPlaylist();

        if (isPlaying) {
            if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");
                PlaybackState state = PlaybackState.valueOf(stateStr);

                switch (state)
                {
                // A new track is loading: its title comes from the service, the pause button
                // shows, and the seek bar and time restart at zero.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getTrackTitle());
                    }

                    activity.updatePlayPauseButtons(true);

                    activity.stopTimeBlink();

                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    
                    activity.setCurrentTime("0:00");

                    break;

                // Stopped clears the title unless it already shows the no-track text, so that
                // message stays visible.
                case Stopped:
                    activity.resetSeekBar();

                    activity.updatePlayPauseButtons(false);

                    activity.stopTimeBlink();

                    if (activity.statusText != null) {
                        if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                    }

                    break;

                case Playing:
                    activity.updateSeekBar();

                    activity.updatePlayPauseButtons(true);

                    activity.stopTimeBlink();

                    break;

                // Paused starts the time blink, which Preparing, Stopped and Playing each cancel.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startTimeBlink();
                    break;

                default:
                    break;
                }

                // Rows are redrawn after any state change so the list can show the new track
                // state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action)) {
                int newPos = 0;

                if (activity.seekBar == null) {
                } else {

                    // The extra defaults to 0, so a broadcast without a position moves the bar to
                    // the start; nothing updates until the seek bar view is known.
                    newPos = intent.getIntExtra("com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);

                    activity.seekBar.setProgress(newPos);
                    
                    activity.setCurrentTime(TimeFormatter.format(newPos));
                }

            } else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = 
                    intent.getStringExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");

                // A missing or empty text becomes the no-track string; a real text is blanked when
                // the service is already stopped, unless the title currently shows no-track.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService == null) {
                    } else {
                        PlaybackState playbackState = activity.audioService.getState();

                        if (playbackState == PlaybackState.Stopped) {
                            if (activity.statusText != null) {
                                if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                                    nowPlayingText = "";
                                }
                            }
                        }
                    }
                }

                activity.setTrackTitle(nowPlayingText);
            } else if (!"com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED".equals(action)) {
                if ("com.braladex.fullholybibleniv.broadcast.ERROR".equals(action)) {
                    String errorMsg = intent.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");

                    if (errorMsg != null) {
                        activity.setTrackTitle(errorMsg);
                    }
                }
            }
        }
    }

    final Audio85725 activity;
}
