package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The receive handler is empty, so broadcasts delivered here have no effect.
 */
public class Audio85735$AudioCacheServiceReceiver extends BroadcastReceiver {

  Audio85735 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
  }

}
