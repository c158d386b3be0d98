/*
 * Copies the playback service's broadcasts into the controls of the one activity it was built
 * with. Every broadcast is dropped unless isPlaybackActive reports that the service holds that
 * activity's playlist, and that includes errors. A state change sets the buttons, the blinking,
 * the seek bar and the title, and then redraws the list. A position change moves the seek bar and
 * the current time, a now-playing change sets the title, and an error message replaces the title.
 * The receiver keeps no state of its own and reaches the activity only through its fields and
 * static helpers.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Mirrors the service's broadcasts into the UI. It ignores everything while a different playlist
 * is playing.
 */
public class Audio85716$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The activity whose views are updated. It is fixed at construction, so each receiver serves
     * exactly one activity instance.
     */
    final Audio85716 activity;

    public Audio85716$AudioServiceReceiver(Audio85716 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // This check runs before the action is matched, so position, now-playing and error
        // broadcasts for another playlist are dropped too, not only state changes.
        if (!activity.isPlaybackActive()) {
            return;
        }

        if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");
            // valueOf throws when the state extra is missing or unknown.
            switch (PlaybackState.valueOf(state)) {
            case Preparing:
                // A new track has no position yet. The title is taken from the service when it is
                // bound, the pause button is shown, and the bar and the time are zeroed.
                if (activity.audioService != null) {
                    activity.setTrackTitle(activity.audioService.getTrackTitle());
                }
                Audio85716.showPlayButtons(activity, true);
                Audio85716.stopBlinking(activity);
                if (activity.seekBar != null) {
                    activity.seekBar.setProgress(0);
                }
                activity.setCurrentTime("0:00");
                break;
            case Stopped:
                Audio85716.resetSeekBar(activity);
                Audio85716.showPlayButtons(activity, false);
                Audio85716.stopBlinking(activity);
                // A stopped track clears the title, except when it already shows the "no track"
                // text.
                if (activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    activity.setTrackTitle("");
                }
                break;
            case Playing:
                // updateSeekBar pulls position and duration from the service. While the track
                // plays it also schedules its own next tick.
                Audio85716.seekLoggingEnabled();
                activity.updateSeekBar();
                Audio85716.showPlayButtons(activity, true);
                Audio85716.stopBlinking(activity);
                break;
            case Paused:
                Audio85716.showPlayButtons(activity, false);
                // Only Paused starts the blinking time display. Every other recognised state stops
                // it, so the time never stays hidden after playback resumes.
                Audio85716.startBlinking(activity);
                break;
            default:
                break;
            }

            // The list is redrawn after every state broadcast so that the rows pick up the new
            // state.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
                // The position uses the same units as the bar's max, which updateSeekBar sets from
                // the duration. A missing extra gives 0.
                int seekPosition = intent.getIntExtra("com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(seekPosition);
                activity.setCurrentTime(Audio85716.formatTime(seekPosition));
            } else {
                // With no seek bar the position is dropped, and neither the time text nor the bar
                // is updated.
                Audio85716.positionLoggingEnabled();
            }
        } else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            Audio85716.nowPlayingLoggingEnabled();
            String nowPlayingText = intent.getStringExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
            // Empty text becomes "no track". While stopped, a real status is cleared to empty, the
            // same as the Stopped case.
            if (nowPlayingText == null || nowPlayingText.length() == 0) {
                nowPlayingText = activity.getString(R.string.no_track);
            } else if (activity.audioService != null
                    && activity.audioService.getState() == PlaybackState.Stopped
                    && activity.statusText != null
                    && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                nowPlayingText = "";
            }
            activity.setTrackTitle(nowPlayingText);
        } else if ("com.braladex.fullholybibleniv.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
            // A broadcast without a message leaves the current title as it is.
            if (errorMessage != null) {
                activity.setTrackTitle(errorMessage);
            }
        }
    }
}
