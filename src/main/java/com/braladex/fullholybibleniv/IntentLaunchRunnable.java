/*
 * Defers starting an activity. The context and intent are captured at construction, and
 * startActivity is called only when run executes, for example after being posted to a handler.
 */
package com.braladex.fullholybibleniv;

import android.content.Context;
import android.content.Intent;

public final class IntentLaunchRunnable implements Runnable
{
	private final Intent intent;
	private final Context context;

	public IntentLaunchRunnable(Context context, Intent intent)
	{
		this.context = context;
		this.intent = intent;
	}

	@Override
	public final void run()
	{
		context.startActivity(intent);
	}
}
