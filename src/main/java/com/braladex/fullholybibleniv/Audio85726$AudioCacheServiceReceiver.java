package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives messages coming from the cache service.
 */
public class Audio85726$AudioCacheServiceReceiver extends BroadcastReceiver {
  Audio85726 activity;
  
  @Override
  public void onReceive(Context context, Intent intent) {
    // The cache broadcast is ignored, because cache tracking is off.
    Audio85726.isTrackingCache();
  }
}
