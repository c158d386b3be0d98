/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity, which
 * registers it in onStart and unregisters it in onStop; onReceive only inspects the action name.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85726$SetRingtoneReceiver extends BroadcastReceiver {
  final Audio85726 activity;
  
  public Audio85726$SetRingtoneReceiver(Audio85726 activity) {
    super();
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    if (!"com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action);
    }
  }
}
