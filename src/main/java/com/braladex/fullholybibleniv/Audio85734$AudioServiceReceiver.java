/*
 * Receives the app's playback broadcasts and updates the Audio85734 screen. STATE_CHANGED drives
 * the play/pause buttons, the progress indicator, the seek bar and the title, then refreshes the
 * list. POSITION_CHANGED moves the seek bar and the time label. NOW_PLAYING_TEXT_CHANGED and ERROR
 * set the title text. The receiver reads the activity's fields (audioService, seekBar, statusText)
 * directly and checks each for null before use.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Forwards playback broadcasts to the activity UI; every broadcast is ignored unless the
 * activity's playlist is the one the service holds.
 */
public class Audio85734$AudioServiceReceiver extends BroadcastReceiver {

  /**
   * The activity whose views and service reference every broadcast reads and updates; it is set
   * once, at construction.
   */
  final Audio85734 activity;

  public Audio85734$AudioServiceReceiver(Audio85734 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // This check runs once per broadcast, so when it fails every action, including ERROR, is
    // dropped with no UI change.
    if (activity.isPlayingPlaylist()) {
      if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action)) {
        String state = intent.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");
        // valueOf throws if the STATE extra is missing or not a PlaybackState name.
        PlaybackState playbackState = PlaybackState.valueOf(state);
        switch (playbackState) {
          case Preparing:
            // With no service reference the title is left as it was, but the rest of the Preparing
            // reset still runs.
            if (activity.audioService != null) {
              String title = activity.audioService.getTrackTitle();
              activity.setTrackTitle(title);
            }
            activity.updatePlayPauseButtons(true);
            // Of the four states, only Paused starts the progress indicator; the other three stop
            // it.
            activity.stopProgressIndicator();
            if (activity.seekBar != null) {
              // Preparing puts the seek bar and time label back at zero, so a new track starts
              // displaying from 0:00.
              activity.seekBar.setProgress(0);
            }
            activity.setCurrentTime("0:00");
            break;
          case Stopped:
            activity.resetSeekBar();
            activity.updatePlayPauseButtons(false);
            activity.stopProgressIndicator();
            // When playback stops, a real track title is cleared, but the "no track" text is left
            // in place.
            if (activity.statusText != null
                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
              activity.setTrackTitle("");
            }
            break;
          case Playing:
            activity.updateSeekBar();
            activity.updatePlayPauseButtons(true);
            activity.stopProgressIndicator();
            break;
          case Paused:
            activity.updatePlayPauseButtons(false);
            activity.startProgressIndicator();
            break;
          default:
            break;
        }
        // The list is redrawn after every state change, including unhandled states. The cast
        // requires the activity's list adapter to be a BaseAdapter.
        BaseAdapter listAdapter =
                (BaseAdapter)activity.getListAdapter();
        if (listAdapter != null) {
          listAdapter.notifyDataSetChanged();
        }
      } else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action)) {
        if (activity.seekBar != null) {
          // A missing position extra becomes 0. The same value sets the seek bar and, through
          // TimeFormatter, the time label.
          int position = intent.getIntExtra("com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(position);
          String currentPos = TimeFormatter.format(position);
          activity.setCurrentTime(currentPos);
        }
      } else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String text =
                intent.getStringExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
        // Empty text shows "no track"; while stopped, a real title is blanked instead.
        if (text == null || text.length() == 0) {
          text = activity.getString(R.string.no_track);
        } else {
          if (activity.audioService != null) {
            PlaybackState state;
            state = activity.audioService.getState();
            if (state == PlaybackState.Stopped) {
              if (activity.statusText != null
                      && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                text = "";
              }
            }
          }
        }
        activity.setTrackTitle(text);
      } else if ("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED".equals(action)) {
      } else if ("com.braladex.fullholybibleniv.broadcast.ERROR".equals(action)) {
        String msg;
        msg = intent.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
        // A broadcast without an error message leaves the current title as it is.
        if (msg != null) {
          activity.setTrackTitle(msg);
        }
      }
    }
  }

}
