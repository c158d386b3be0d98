/*
 * Contract for objects that are attached to an activity's view and later released.
 */
package com.braladex.fullholybibleniv;

import android.app.Activity;
import android.view.View;

public interface ActivityViewHook
{
	void release();
	
	void attachToView(final Activity act, final View view);
}
