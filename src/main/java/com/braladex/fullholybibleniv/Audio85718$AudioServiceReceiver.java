/*
 * Mirrors the playback service's broadcasts onto the activity's controls. State changes reset or
 * restart the seek bar, the time label, the blink indicator and the play/pause buttons. Position
 * updates move the seek bar, and text or error broadcasts replace the track title. Everything is
 * skipped unless the activity's playlist is the one the service holds, so playback of another
 * playlist never touches this screen. The activity registers it in onStart and unregisters it in
 * onStop, and it reads and writes the activity's package-visible fields directly.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio85718$AudioServiceReceiver extends BroadcastReceiver
{
    final Audio85718 activity;

    public Audio85718$AudioServiceReceiver(final Audio85718 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        // isPlaylistActive needs a bound service holding the same playlist, so while the service
        // is unbound every broadcast is dropped, errors included.
        if (activity.isPlaylistActive()) {
            if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent
                        .getStringExtra("com.braladex.fullholybibleniv.extra.STATE");

                // The STATE extra must be the exact name of a PlaybackState constant; Enum.valueOf
                // throws for any other value, including a missing extra.
                switch (PlaybackState.valueOf(state)) {
                    // Preparing means a new track is loading, so the title comes from the service,
                    // the pause button is shown, blinking stops and the time restarts at 0:00.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getTrackTitle());
                        }
                        activity.updatePlayPauseButtons(true);
                        if ((activity.progressIndicator != null) && (activity.timeCurrentView != null)) {
                            activity.progressIndicator.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");
                        break;
                    case Playing:
                        // Playing: updateSeekBar sets the range and, while the service plays,
                        // posts the progress updater that keeps the bar moving.
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if ((activity.progressIndicator != null) && (activity.timeCurrentView != null)) {
                            activity.progressIndicator.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        // Paused: the blink indicator starts flashing the current-time label while
                        // playback is held.
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressIndicator != null) {
                            activity.progressIndicator.start();
                        }
                        break;
                    case Stopped:
                        // The seek bar is looked up again here because onStop sets the field to
                        // null.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");
                        activity.updatePlayPauseButtons(false);
                        if ((activity.progressIndicator != null) && (activity.timeCurrentView != null)) {
                            activity.progressIndicator.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // statusText holds the last text given to setTrackTitle. Unless it already
                        // reads the no_track text, the title is blanked; a title such as "Psalm
                        // 23" becomes "", while "no track" is left as it is.
                        if ((activity.statusText != null)
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }

                // Every state change redraws the rows, so each row's playing marker follows the
                // service.
                final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                if (activity.seekBar != null) {
                    // The position uses the same units as the seek bar's maximum, which
                    // updateSeekBar takes from the service duration; TimeFormatter turns it into
                    // the label text.
                    final int position = intent.getIntExtra(
                            "com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent(TimeFormatter.format(position));
                }
            } else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String trackTitle = intent
                        .getStringExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
                // Empty text falls back to the no_track string. Non-empty text that arrives while
                // the service is stopped is blanked instead, which matches the Stopped case above.
                if ((trackTitle == null) || (trackTitle.length() == 0)) {
                    trackTitle = activity.getString(R.string.no_track);
                } else if ((activity.audioService != null)
                        && (activity.audioService.getState() == PlaybackState.Stopped)) {
                    if ((activity.statusText != null)
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        trackTitle = "";
                    }
                }
                activity.setTrackTitle(trackTitle);
            } else if (!"com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED".equals(action)
                    && "com.braladex.fullholybibleniv.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches this branch; TRACK_CHANGED is part of the filter in onStart
                // but gets no handling here. A null message leaves the title as it was.
                final String message = intent
                        .getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
