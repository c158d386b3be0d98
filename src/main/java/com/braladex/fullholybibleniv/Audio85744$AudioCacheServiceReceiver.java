/*
 * Listens for the cache service's download broadcasts. When a broadcast asks for autoplay and its
 * source URI is in the activity's current playlist, it starts that track by its playlist index.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85744$AudioCacheServiceReceiver
  extends BroadcastReceiver
{
  Audio85744 audio;

  public Audio85744$AudioCacheServiceReceiver(Audio85744 audio)
  {
    this.audio = audio;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String uri = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI");
    if (intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false)
        && this.audio.playlist != null && this.audio.playlist.indexOf(uri) != -1)
    {
      this.audio.playTrack(this.audio.playlist.indexOf(uri));
    }
  }
}
