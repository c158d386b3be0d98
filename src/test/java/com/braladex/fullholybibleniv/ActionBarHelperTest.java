/*
 * Checks under Robolectric that a book screen's options menu reaches ActionBarHelper. The About
 * item opens an AlertDialog titled with the app name, an item ActionBarHelper does not handle
 * returns false, and Home starts LauncherActivity and finishes the screen.
 */
package com.braladex.fullholybibleniv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActionBarHelperTest {
    /** A book screen, whose menu handler passes the shared items on to ActionBarHelper. */
    private final Audio85679 screen = bookScreen();

    /**
     * Declaring both services unbindable makes the screen's bindService calls fail, so setup()
     * builds the activity without a running audio or cache service.
     */
    private static Audio85679 bookScreen() {
        // Its services stay unbound: only the menu is under test.
        for (Class<?> service : new Class<?>[] { AudioService.class, AudioCacheService.class }) {
            shadowOf(RuntimeEnvironment.getApplication())
                    .declareComponentUnbindable(new ComponentName(RuntimeEnvironment.getApplication(), service));
        }
        return Robolectric.buildActivity(Audio85679.class).setup().get();
    }

    @Test
    public void aboutItemOpensTheAboutDialog() {
        MenuBuilder menu = new MenuBuilder(screen);
        // Inflating into a MenuBuilder gives real menu items to select without showing an action
        // bar.
        screen.getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);

        assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.about)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.about_dialog_title, screen.getString(R.string.app_name)),
                shadowOf(dialog).getTitle().toString());
        // Refresh is not handled by ActionBarHelper, so it reports the item unhandled.
        assertFalse(ActionBarHelper.handleOptionsItem(screen, menu.findItem(R.id.refresh)));
    }

    @Test
    public void homeGoesUpToTheLauncher() {
        // android.R.id.home is the id the action bar's up button sends.
        assertTrue(screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, android.R.id.home, 0, 0, null)));
        Intent up = shadowOf(screen).getNextStartedActivity();
        assertEquals(screen.getPackageName() + ".LauncherActivity", up.getComponent().getClassName());
        // Going up also finishes the book screen.
        assertTrue(screen.isFinishing());
    }
}
