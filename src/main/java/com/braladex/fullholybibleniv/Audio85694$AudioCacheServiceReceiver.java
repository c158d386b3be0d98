package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for broadcasts from the audio cache service.
 */
public class Audio85694$AudioCacheServiceReceiver extends BroadcastReceiver {
  Audio85694       activity;

  /**
   * The intent is not read; onReceive only queries a static activity flag and changes no state.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    Audio85694.logsPlaylistEvents();
  }
}
