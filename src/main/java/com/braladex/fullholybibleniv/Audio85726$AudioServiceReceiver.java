/*
 * Turns broadcasts from the audio service into updates of the activity's player controls. Nothing
 * happens unless the activity's playlist is the one the service is playing. After that check,
 * onReceive branches on the action. A state change sets the title, the play/pause buttons, the
 * blinking of the current time and the seek bar, then redraws the list rows. A position change
 * moves the seek bar and the time text. A now-playing text change or an error message replaces the
 * title. All work goes through fields and static helpers of the shared activity.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * This receiver handles communication from the audio service.
 * It updates the seek bar, the track title, and the play/pause buttons.
 */
public class Audio85726$AudioServiceReceiver extends BroadcastReceiver {
  /**
   * The activity whose fields and static helpers this receiver reads and writes; it is set once in
   * the constructor.
   */
  final Audio85726 activity;
  
  public Audio85726$AudioServiceReceiver(Audio85726 activity) {
    super();
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    // Only broadcasts about this activity's playlist are handled.
    if (activity.isPlayingThisPlaylist()) {
      if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action)) {
        String stateText = intent.getStringExtra(
            "com.braladex.fullholybibleniv.extra.STATE");
        // valueOf throws IllegalArgumentException if the STATE extra names no PlaybackState
        // constant, and NullPointerException if the extra is missing, so every STATE_CHANGED
        // broadcast must carry it.
        switch (PlaybackState.valueOf(stateText)) {
          // A new track is loading: the title comes from the service, and progress is zeroed
          // before the first position broadcast for that track arrives.
          case Preparing:
            // Update track title based on what the service tells us.
            if (activity.audioService != null) {
              activity.setTrackTitle(activity.audioService.getTrackTitle());
            }
            // Show pause button.
            Audio85726.showPlayPauseButtons(activity, true);
            Audio85726.stopBlinking(activity);
            // Reset progress time.
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }
            activity.setCurrentTimeText("0:00");
            break;
          // A stop resets the seek bar and shows the play button; the title is cleared unless it
          // currently shows the no-track string.
          case Stopped:
            Audio85726.resetSeekBar(activity);
            // Show play button.
            Audio85726.showPlayPauseButtons(activity, false);
            Audio85726.stopBlinking(activity);
            // Example: if the title reads the no-track string it stays as it is; any other title,
            // such as a track name, becomes empty.
            if ((activity.statusText != null) &&
                (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
              activity.setTrackTitle("");
            }
            break;
          // setSeekBarState reads the duration and position from the service and, while playing,
          // schedules the periodic seek bar updater.
          case Playing:
            activity.setSeekBarState();
            // Show pause button.
            Audio85726.showPlayPauseButtons(activity, true);
            Audio85726.stopBlinking(activity);
            break;
          // While paused, the current time keeps blinking until a Preparing, Stopped or Playing
          // state calls stopBlinking.
          case Paused:
            // Show play button.
            Audio85726.showPlayPauseButtons(activity, false);
            Audio85726.startBlinking(activity);
            break;
          default:
              break;
        }
        
        // Runs after every state, including unlisted ones, so rows that show playback state are
        // redrawn.
        BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action)) {
        if (activity.seekBar != null) {
          // A missing SEEK_POSITION extra is read as 0; the same value feeds both the seek bar and
          // the formatted time text.
          int val = intent.getIntExtra(
                  "com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(val);
          activity.setCurrentTimeText(Audio85726.formatTime(val));
        }
      }
      else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED"
          .equals(action)) {
        String nowPlayingText = intent.getStringExtra(
          "com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
        
        // Three outcomes: a null or empty text becomes the no-track string; a non-empty text sent
        // while the service is Stopped and the title is not the no-track string becomes empty; any
        // other text is shown as sent.
        if ((nowPlayingText != null) &&
            (nowPlayingText.length() != 0)) {            
          // If the track is already stopped, we don't update the title.
          if ((activity.audioService != null) &&
              (activity.audioService.getState() == PlaybackState.Stopped) && 
              (activity.statusText != null) &&
              (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
            nowPlayingText = "";
          }
        }
        else {
          nowPlayingText = activity.getString(R.string.no_track);
        }
        activity.setTrackTitle(nowPlayingText);
      }
      else if (!"com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED".equals(action)
          && "com.braladex.fullholybibleniv.broadcast.ERROR".equals(action)) {
        // Only the ERROR action reaches this branch, because TRACK_CHANGED fails the first test; a
        // missing message leaves the title unchanged.
        String errMsg = intent.getStringExtra(
          "com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
        if (errMsg != null) {                    
          activity.setTrackTitle(errMsg);
        }
      }
    }
  }
}
