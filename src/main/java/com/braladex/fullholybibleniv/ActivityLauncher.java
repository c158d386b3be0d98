/*
 * Starts a screen either from a ready intent or from a class name that is built from the app's
 * package name. An intent is never started directly here. Each activity launch first calls
 * AdManager.prepareInterstitial and then gives an IntentLaunchRunnable to
 * AdManager.showInterstitial. A named class that is not an Activity is created through its
 * no-argument constructor, and each declared method named runIntent is called with the activity.
 * Lookup, creation and access failures are caught and dropped, so the caller gets no signal that
 * nothing was launched.
 */
package com.braladex.fullholybibleniv;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Handles launching an activity from a class name.
 */
public final class ActivityLauncher {
    /* Launch activity from an intent */
    public static void launchActivity(final Activity activity, Intent intent){
        AdManager.prepareInterstitial();
        AdManager.showInterstitial(activity, new IntentLaunchRunnable(activity, intent));
    }

    /* Launch activity from its name */
    public static void launchActivityByName(final Activity activity, String targetActivity,
                                            String label){
        Intent intent;
        // The name is the package plus a dot plus targetActivity; for example, "Settings" becomes
        // "com.braladex.fullholybibleniv.Settings".
        String className = activity.getPackageName() + "." + targetActivity;
        try {
            Class<?> activityClass = Class.forName(className);
            /* Launching a class that extends activity? */
            if(Activity.class.isAssignableFrom(activityClass)) {
                intent = new Intent(activity, activityClass);
                // With CLEAR_TOP, if the target is already in the task, the activities above it
                // are closed rather than a second copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                AdManager.prepareInterstitial();
                AdManager.showInterstitial(activity, new IntentLaunchRunnable(activity,
                  intent));
            /* No, It'll take care of itself */
            } else {
                boolean runIntent = false;
                // This needs an accessible no-argument constructor; otherwise the exception is
                // caught below and nothing runs.
                Object obj = activityClass.newInstance();
                // getDeclaredMethods lists only the methods the class itself declares, so a
                // runIntent inherited from a superclass is not found.
                Method[] methods = activityClass.getDeclaredMethods();
                for (Method method : methods) {
                    if (method.getName().equals("runIntent"))
                        runIntent = true;
                }
                if (runIntent)
                    for (Method method : methods) {
                        if (method.getName().equals("runIntent"))
                            try {
                                // If runIntent itself throws, the exception arrives wrapped and is
                                // discarded.
                                method.invoke(obj, activity);
                            } catch (InvocationTargetException ignored) {
                            }
                    }
            }
        } catch (ClassNotFoundException e){
            // An unknown class name launches nothing, and no error reaches the caller.
        } catch (InstantiationException | IllegalAccessException e) {
        }
    }
}
