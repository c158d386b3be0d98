/*
 * Receives the ringtone service's result broadcasts for the audio activity. onReceive only reads
 * the action and compares it with the success and error actions, so both outcomes end with no
 * change to the activity.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85696$SetRingtoneReceiver extends BroadcastReceiver
{
	
    final Audio85696 activity;
    
    public Audio85696$SetRingtoneReceiver(Audio85696 activity)    			
    {    				
      this.activity = activity;    			
    }    		

    @Override
	public void onReceive(Context context, Intent intent)    			
    {
      String action = intent.getAction();    				
      if (!"com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action)) {
        // No feedback is shown for ringtone errors.
        "com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action);
      }
    }
}
