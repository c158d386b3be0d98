package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class CancelTaskListener7 
		implements android.content.DialogInterface.OnCancelListener {
	CancelTaskListener7(Audio85713 context) {
		activity = context;
	}
	
    public final void onCancel(DialogInterface dialoginterface) {	
    	// Without a running track info task nothing is torn down, and dialog 3 stays.
    	if (activity.trackInfoTask != null) {
    		activity.trackInfoTask.cancel(true);
    		activity.trackInfoTask = null;
			activity.pendingItem = null;
			activity.removeDialog(3);
    	}
		
    }
	
	private final Audio85713  activity;
}
