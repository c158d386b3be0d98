/*
 * Mirrors audio service broadcasts onto the activity's player controls. State changes set the
 * title, the play and pause buttons, the blinking time and the seek bar; position updates move the
 * seek bar and time text; now-playing text and error messages go into the title line. Every
 * broadcast is ignored unless isPlayingPlaylist() holds, so news about a playlist other than the
 * one on screen never touches the UI. After each state change the list adapter is told to redraw
 * so its rows follow the new state.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio85711$AudioServiceReceiver extends BroadcastReceiver
{
  final Audio85711 activity;

  public Audio85711$AudioServiceReceiver(Audio85711 activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (this.activity.isPlayingPlaylist())
    {
      if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action))
      {
        String stateStr = intent.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");
        // The STATE extra must name a PlaybackState constant: a null or unknown string makes
        // valueOf throw.
        switch (PlaybackState.valueOf(stateStr))
        {
        case Preparing:
          if (this.activity.audioService != null)
            this.activity.setTrackTitleText(this.activity.audioService.getTrackTitle());
          this.activity.updatePlayPauseButtons(true);
          this.activity.stopBlinking();
          if (this.activity.seekBar != null)
            this.activity.seekBar.setProgress(0);
          this.activity.setCurrentTimeText("0:00");
          break;
        case Stopped:
          this.activity.resetSeekBar();
          this.activity.updatePlayPauseButtons(false);
          this.activity.stopBlinking();
          // The title is blanked on stop unless it currently shows the no-track message, which is
          // left in place.
          if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
            this.activity.setTrackTitleText("");
          break;
        case Playing:
          this.activity.refreshSeekBar();
          this.activity.updatePlayPauseButtons(true);
          this.activity.stopBlinking();
          break;
        case Paused:
          this.activity.updatePlayPauseButtons(false);
          this.activity.startBlinking();
          break;
        default:
          break;
        }
        BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
      else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action))
      {
        if (this.activity.seekBar != null)
        {
          // The position is in the same unit as the seek bar maximum, which refreshSeekBar sets
          // from the service duration; a missing extra moves the bar to 0.
          int position = intent.getIntExtra("com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
          this.activity.seekBar.setProgress(position);
          this.activity.setCurrentTimeText(TimeFormatter.format(position));
        }
      }
      else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String nowPlayingText = intent.getStringExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
        if ((nowPlayingText != null) && (nowPlayingText.length() != 0))
        {
          // Non-empty text is still blanked while the service is stopped, unless the title already
          // reads as the no-track message; null or empty text shows that message instead.
          if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlaybackState.Stopped) && (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
            nowPlayingText = "";
        }
        else
        {
          nowPlayingText = this.activity.getString(R.string.no_track);
        }
        this.activity.setTrackTitleText(nowPlayingText);
      }
      else if (!"com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED".equals(action)
          && "com.braladex.fullholybibleniv.broadcast.ERROR".equals(action))
      {
        // Only ERROR broadcasts get here; a TRACK_CHANGED broadcast matches no branch and changes
        // nothing. A null message leaves the title as it was.
        String errorMessage = intent.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
        if (errorMessage != null)
          this.activity.setTrackTitleText(errorMessage);
      }
    }
  }
}
