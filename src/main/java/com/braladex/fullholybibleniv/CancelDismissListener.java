/*
 * On cancel of the dialog it is attached to, clears showingTrackInfo so Audio85713 no longer
 * treats track info as shown.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class CancelDismissListener 
		implements android.content.DialogInterface.OnCancelListener {
		
	CancelDismissListener(Audio85713 context) {
		activity = context;
	}
	
    public final void onCancel(DialogInterface dialoginterface) {	
    	activity.showingTrackInfo = false;
    }
	
	private final Audio85713  activity;
}
