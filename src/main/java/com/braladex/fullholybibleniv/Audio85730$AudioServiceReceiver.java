/*
 * Turns the service's state, position, now-playing text, track-change and error broadcasts into
 * changes to the activity's title, play and pause buttons, seek bar, current time and list rows.
 * The receiver holds no state of its own and reads and writes the activity's fields directly. It
 * is created and registered in the activity's onStart and unregistered in onStop, so it only runs
 * while the activity is started. A state change also redraws the list adapter so the rows show the
 * new state, while a position change touches only the bar and the time.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Turns the audio service broadcasts into UI updates. Each one is ignored unless the service plays
 * this activity's playlist.
 */
public class Audio85730$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose fields and methods each broadcast changes; this receiver works only on
     * that instance.
     */
    final Audio85730 activity;

    public Audio85730$AudioServiceReceiver(Audio85730 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio85730 activity = this.activity;
        String action = intent.getAction();
        // isPlayingPlaylist already requires mAudio to be set, so the branches below can reach the
        // service through mAudio, although some still check it for null.
        if (activity.isPlayingPlaylist()) {
            if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra(
                        "com.braladex.fullholybibleniv.extra.STATE");
                // A missing or unknown state name makes valueOf throw.
                PlaybackState currentState = PlaybackState.valueOf(stateName);
                switch (currentState) {
                // While a track is preparing, the pause button shows and the time resets to 0:00
                // before playback starts.
                case Preparing:
                    if (activity.mAudio != null) {
                        activity.setTrackTitle(activity.mAudio.getTrackTitle());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlink();
                    // mSeekBar is null after the activity's onStop until updateSeekBar or
                    // resetSeekBar looks it up again, so a Preparing broadcast can leave the bar
                    // alone and still reset the time text.
                    if (activity.mSeekBar != null) {
                        activity.mSeekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;
                case Stopped:
                    // resetSeekBar looks up the bar again when it is missing and sets both the bar
                    // and the current time to zero, so Stopped always shows 0:00.
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTimeBlink();
                    // After a stop the title is cleared unless it already shows the "no track"
                    // text.
                    if (activity.mStatusText != null
                            && !activity.mStatusText.equals(activity
                                    .getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                case Playing:
                    // Playing asks updateSeekBar to read the position and duration from the
                    // service again, enable the bar and post the next progress update one second
                    // later.
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlink();
                    break;
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    // While paused the current time blinks until play or stop.
                    activity.startTimeBlink();
                    break;
                default:
                    break;
                }
                // Update the list view so that it shows the new state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.mSeekBar != null) {
                    // A broadcast without the extra moves the bar to 0. The same value goes both
                    // to the bar and, formatted by TimeFormatter, to the current time, so the two
                    // never disagree.
                    int position = intent.getIntExtra(
                            "com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
                    activity.mSeekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                StringBuilder titleText = null;
                String extra = intent.getStringExtra(
                        "com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
                // Example: a missing or empty text shows the no_track string, while a non-empty
                // text shows as given unless the stopped check below clears it.
                if (extra != null && extra.length() != 0) {
                    titleText = new StringBuilder(extra);

                    // Clear the status line when playback is stopped and the
                    // status line has other text.
                    AudioService audioService = activity.mAudio;
                    if (audioService != null
                            && audioService.getState() == PlaybackState.Stopped
                            && activity.mStatusText != null
                            && !activity.mStatusText.equals(activity
                                    .getString(R.string.no_track))) {
                        // An empty title replaces the new text while the service is stopped,
                        // matching what the STATE_CHANGED Stopped case does.
                        titleText = new StringBuilder(0);
                    }
                } else {
                    titleText = new StringBuilder(
                            activity.getString(R.string.no_track));
                }

                // titleText is never null here, because every branch above assigns it before this
                // call.
                activity.setTrackTitle(titleText.toString());
            } else if ("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do for a track change.
            } else if ("com.braladex.fullholybibleniv.broadcast.ERROR".equals(action)) {
                // A broadcast with no message leaves the current title unchanged rather than
                // clearing it.
                String errorMessage = intent.getStringExtra(
                        "com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
