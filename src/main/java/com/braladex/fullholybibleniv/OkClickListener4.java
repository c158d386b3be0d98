/*
 * Clears showingTrackInfo on Audio85713 when a dialog button wired to this listener is pressed;
 * the button index is ignored.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class OkClickListener4 
		implements android.content.DialogInterface.OnClickListener {
		
	OkClickListener4(Audio85713 context) {
		activity = context;
	}
	
    public final void onClick(DialogInterface dialoginterface, int i) {	
    	activity.showingTrackInfo = false;
    }
	
	private final Audio85713  activity;
}
