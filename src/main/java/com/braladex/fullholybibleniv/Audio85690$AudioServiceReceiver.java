/*
 * Turns playback-service broadcasts into updates of the owning activity's player controls. State
 * changes switch the play and pause buttons, start or stop the time blink, move the seek bar and
 * redraw the list. Position broadcasts move the seek bar and the time label, and now-playing text
 * and error broadcasts replace the track title. Every broadcast is dropped unless the activity's
 * playlist is the one the service is playing, so events from another playlist never alter this
 * screen.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio85690$AudioServiceReceiver
    extends BroadcastReceiver {
    final Audio85690 activity;

    public Audio85690$AudioServiceReceiver(Audio85690 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingPlaylist is false while the service is unbound or the activity has no playlist,
        // so nothing below runs in those cases.
        if (activity.isPlayingPlaylist()) {
            if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action)) {
                String stateValue = intent.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");
                // valueOf throws on a null or unrecognised name, so the STATE extra must carry the
                // exact name of a PlaybackState constant.
                PlaybackState state = PlaybackState.valueOf(stateValue);
                switch (state) {
                // A new track is being prepared: show the service's title if bound, show the pause
                // button, and rewind the bar and label to zero before any position arrives.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getTrackTitle());
                    }
                    activity.updatePlayButtons(true);
                    activity.stopTimeBlink();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;
                case Playing:
                    activity.refreshSeekBar();
                    activity.updatePlayButtons(true);
                    activity.stopTimeBlink();
                    break;
                case Paused:
                    activity.updatePlayButtons(false);
                    activity.startTimeBlink();
                    break;
                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayButtons(false);
                    activity.stopTimeBlink();
                    // When playback stops, the title is blanked unless it already shows the
                    // no-track text, which is then left alone.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                default:
                    break;
                }
                // Rows are redrawn after every state change so each row is drawn against the new
                // playback state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing position extra defaults to 0, which rewinds the bar and shows the
                    // start time.
                    int position = intent.getIntExtra("com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
                // Empty or absent text becomes the no-track string; otherwise the text is blanked
                // only when the service has stopped and the title is not already the no-track
                // string.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else {
                    // Clear out top text view if it should be.
                    if (activity.audioService != null &&
                        activity.audioService.getState() == PlaybackState.Stopped &&
                        activity.statusText != null &&
                        !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.braladex.fullholybibleniv.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
                // A null error message leaves the current title as it was.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
