/*
 * Receives AudioService broadcasts for an Audio85695 and mirrors them in its music controls.
 * onReceive first checks hasPlaylistPlaying and then dispatches on the action. STATE_CHANGED
 * switches on the PlaybackState name to set the buttons, the progress blinking, the seek bar and
 * the title, then redraws the list rows. POSITION_CHANGED moves the seek bar and the time label,
 * NOW_PLAYING_TEXT_CHANGED and ERROR replace the title, and TRACK_CHANGED changes nothing. Every
 * value it reads or writes lives on the activity and is reached through its fields and static
 * helpers.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * BroadcastReceiver for state, position, now-playing and error broadcasts from AudioService.
 */
public class Audio85695$AudioServiceReceiver extends BroadcastReceiver {
  /**
   * The activity whose playlist, service reference and views every broadcast is applied to; the
   * receiver keeps no state of its own.
   */
  final Audio85695 activity;

  public Audio85695$AudioServiceReceiver(Audio85695 audio85695) {
    this.activity = audio85695;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // Broadcasts are ignored unless the service holds this activity's playlist, so another list's
    // playback never changes these controls.
    if (activity.hasPlaylistPlaying()) {
      // These action strings must match the IntentFilter built in the activity's onStart, or the
      // broadcast is never delivered here.
      if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action)) {
        String stateName = intent.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");

        // valueOf throws on a null or unknown state name, so senders must use PlaybackState
        // constant names.
        switch (PlaybackState.valueOf(stateName)) {
          // Preparing already shows the pause button and resets the position to 0:00 before any
          // audio starts.
          case Preparing:
            // audioService is null while unbound, so the title is refreshed from the service only
            // when one is bound.
            if (activity.audioService != null) {
              activity.setTrackTitle(activity.audioService.getTrackTitle());
            }

            Audio85695.showPlayPauseButtons(activity, true);
            Audio85695.stopProgressIndicator(activity);

            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }

            activity.setCurrentTime("0:00");
            break;
          case Playing:
            // refreshPlayerControls reads the duration and position from the service and enables
            // the seek bar, so the bar is rebuilt for the track that has just started.
            activity.refreshPlayerControls();
            Audio85695.showPlayPauseButtons(activity, true);
            Audio85695.stopProgressIndicator(activity);
            break;
          case Paused:
            Audio85695.showPlayPauseButtons(activity, false);
            // Paused starts the progress indicator; the other states stop it.
            Audio85695.startProgressIndicator(activity);
            break;
          case Stopped:
            // resetSeekBar puts the bar back to 0 and the current-time label to "0:00", looking
            // the bar up again first if onStop cleared it.
            Audio85695.resetSeekBar(activity);
            Audio85695.showPlayPauseButtons(activity, false);
            Audio85695.stopProgressIndicator(activity);

            // The title is blanked unless it already shows the no_track text.
            if (activity.statusText != null 
            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
              activity.setTrackTitle("");
            }

            break;
          default:
            break;
        }
        // The rows are redrawn after every state change, so each row's state stays current.
        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action)) {
        // A position is dropped while the seek bar has not been found yet.
        if (activity.seekBar != null) {
          // A missing extra reads as 0, so the bar and label fall back to the start of the track.
          int seekPosition = intent.getIntExtra("com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(seekPosition);
          activity.setCurrentTime(Audio85695.formatTime(seekPosition));
        }
      }

      else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String nowPlayingText = intent.getStringExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");

        // Empty text is replaced by the no_track string.
        if (nowPlayingText == null || nowPlayingText.length() == 0) {
          nowPlayingText = activity.getString(R.string.no_track);
        } else {
          // While stopped, blank the text unless the title currently shows "no track".

          if (activity.audioService != null) {
            PlaybackState playbackState = activity.audioService.getState();

            if (playbackState == PlaybackState.Stopped) {
              if (activity.statusText != null 
              && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                nowPlayingText = "";
              }
            }
          }
        }

        // Every branch ends here, including the blanked case, so statusText is updated through
        // setTrackTitle as well.
        activity.setTrackTitle(nowPlayingText);
      }
      else if ("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED".equals(action)) {
      }

      else if ("com.braladex.fullholybibleniv.broadcast.ERROR".equals(action)) {
        String audioError = intent.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
        // A non-null error message replaces the track title.
        if (audioError != null) {
          activity.setTrackTitle(audioError);
        }
      }
    }
  }
}
