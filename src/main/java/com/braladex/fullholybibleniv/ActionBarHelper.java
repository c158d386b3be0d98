package com.braladex.fullholybibleniv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The book screens' action bar: the theme a screen keeps, the bar's home and title, its colour,
 * the name that stands for the app, and the options items the screens leave to it (About and up).
 */
final class ActionBarHelper {
    /** Action bar colour per theme index; the app has one theme, index 0. */
    private static final int[] ACTION_BAR_COLORS = { 0xff333333 };

    /**
     * Static helpers only; no instances are made.
     */
    private ActionBarHelper() {
    }

    /** The theme index; the screens keep -1 until they have read it. */
    static int getThemeId(Context context) {
        // Always 0, the only index ACTION_BAR_COLORS holds, so the lookup in updateTheme stays in
        // range.
        return 0;
    }

    /** Shows the icon as up when homeAsUp is set, and the title only when showTitle is. */
    static void setupActionBar(ActionBar actionBar, boolean showTitle, boolean homeAsUp) {
        actionBar.setDisplayShowTitleEnabled(showTitle);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /** Styles the bar for the theme when the screen is created. */
    static void applyTheme(Context context, ActionBar actionBar, int theme) {
        updateTheme(actionBar, theme);
    }

    /** Styles the bar again in onStart, for a theme that changed while the screen was stopped. */
    static void updateTheme(ActionBar actionBar, int theme) {
        // A screen without an action bar is skipped. Any theme other than 0 would throw
        // ArrayIndexOutOfBoundsException on the lookup.
        if (actionBar != null)
            actionBar.setBackgroundDrawable(new ColorDrawable(ACTION_BAR_COLORS[theme]));
    }

    /** The name the share text falls back to when nothing is playing. */
    static String getAppTitle(Context context, int theme) {
        // The theme argument is ignored; every theme shares the app_name string.
        return context.getString(R.string.app_name);
    }

    /**
     * Handles the items the screens leave unhandled: About opens dialog 0, which every screen
     * builds, and the action bar's home goes up to the launcher. Other items return false.
     */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.about:
                activity.showDialog(0);
                return true;
            case android.R.id.home:
                Intent upIntent = findUpTarget(activity);
                if (upIntent == null)
                    return false;
                // CLEAR_TOP closes the screens above the launcher when it is already in the task,
                // and finish drops this screen too, so up does not stack a second launcher.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(upIntent);
                activity.finish();
                return true;
            default:
                return false;
        }
    }

    /** The up target: the launcher, the app's MAIN/LAUNCHER screen; null if there is none. */
    static Intent findUpTarget(Activity activity) {
        return activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
    }
}
