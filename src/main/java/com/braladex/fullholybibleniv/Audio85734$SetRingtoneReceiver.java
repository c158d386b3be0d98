/*
 * Receives the ringtone service's result broadcasts for the screen given to its constructor, and
 * compares each action with the set and error actions; calling equals on the constant makes a null
 * action match neither.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85734$SetRingtoneReceiver extends BroadcastReceiver {

  final Audio85734 activity;

  public Audio85734$SetRingtoneReceiver(Audio85734 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action)) {
    } else if ("com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action)) {
    }
  }

}
