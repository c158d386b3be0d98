/*
 * Receiver that plays the broadcast's FROM_URI track from the activity playlist when AUTOPLAY is
 * true and the URI is found there.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for broadcasts from the audio cache service.
 */
public class Audio85695$AudioCacheServiceReceiver extends BroadcastReceiver {
  Audio85695       activity;

  public Audio85695$AudioCacheServiceReceiver(Audio85695 audio85695) {
    this.activity = audio85695;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String uri = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI");
    // The && order keeps a null playlist from being searched; the playlist is then searched twice,
    // once to test for -1 and again for the index passed to playTrack.
    if (intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false)
        && activity.playlist != null && activity.playlist.indexOf(uri) != -1) {
      activity.playTrack(activity.playlist.indexOf(uri));
    }
  }
}
