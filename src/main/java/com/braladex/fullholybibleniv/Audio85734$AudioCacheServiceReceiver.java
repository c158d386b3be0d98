package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A track downloaded (or already cached) for "download and play" is played if it is in this list.
 */
public class Audio85734$AudioCacheServiceReceiver extends BroadcastReceiver {

  Audio85734 activity;

  public Audio85734$AudioCacheServiceReceiver(Audio85734 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The action is not checked, so DOWNLOADED and ALREADY_IN_CACHE are handled alike. Only an
    // autoplay broadcast whose URI is in the playlist starts that track.
    String uri = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI");
    if (intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false)
        && activity.playlist != null && activity.playlist.indexOf(uri) != -1) {
      activity.playTrack(activity.playlist.indexOf(uri));
    }
  }

}
