package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts; nothing is handled.
 */
public class Audio85744$AudioCacheServiceReceiver
  extends BroadcastReceiver
{
  Audio85744 audio;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Cache broadcasts need no handling here.
  }
}
