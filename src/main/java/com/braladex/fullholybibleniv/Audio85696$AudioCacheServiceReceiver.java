package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered nowhere in this activity; it ignores every broadcast.
 */
public class Audio85696$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Audio85696 activity;		
	
  @Override  			
  public void onReceive(Context context, Intent intent)     			
  {    				
	  // Cache service broadcasts need no handling here.
  }  
}
