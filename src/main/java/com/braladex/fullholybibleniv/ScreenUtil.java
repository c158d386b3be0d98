/*
 * Decides whether the screen counts as small from display metrics, taken from the window's default
 * display for an Activity and from the context's resources otherwise.
 */
package com.braladex.fullholybibleniv;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenUtil {
    /* True when the display is at most 500 pixels high. */
    public static boolean isSmallScreen(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (context != null) {
            if (context instanceof Activity) {
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            } else {
                Resources resources = context.getResources();
                displayMetrics = new DisplayMetrics();
                // If getResources returns null, the new empty metrics remain, with heightPixels 0,
                // so the result is true.
                if (resources != null) {
                    displayMetrics = resources.getDisplayMetrics();
                }
            }
        }
        // A null context always gives false; for example, heightPixels 480 gives true and 800
        // gives false.
        return context != null && displayMetrics != null && displayMetrics.heightPixels <= 500;
    }
}
