package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class CancelTaskListener7 
		implements android.content.DialogInterface.OnCancelListener {
	CancelTaskListener7(Audio85713 context) {
		activity = context;
	}
	
    public final void onCancel(DialogInterface dialoginterface) {	
    	// Without a running refresh task nothing is torn down, and dialog 3 stays.
    	if (activity.refreshTask != null) {
    		activity.refreshTask.cancel(true);
    		activity.onInitInfoScroll();
			activity.onRemoveTrackInfo();
			activity.removeDialog(3);
    	}
		
    }
	
	private final Audio85713  activity;
}
