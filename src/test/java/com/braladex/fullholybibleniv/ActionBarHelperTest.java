package com.braladex.fullholybibleniv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActionBarHelperTest {
    /** Builds dialog 0 as every book screen does. */
    public static class BookScreen extends SherlockListActivity {
        @Override
        protected Dialog onCreateDialog(int id) {
            return id == 0 ? AboutDialogFactory.createAboutDialog(this) : super.onCreateDialog(id);
        }
    }

    private final BookScreen screen = Robolectric.buildActivity(BookScreen.class).setup().get();

    @Test
    public void aboutItemOpensTheAboutDialog() {
        MenuBuilder menu = new MenuBuilder(screen);
        screen.getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);

        assertTrue(ActionBarHelper.handleOptionsItem(screen, menu.findItem(R.id.about)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.about_dialog_title, screen.getString(R.string.app_name)),
                shadowOf(dialog).getTitle().toString());
        assertFalse(ActionBarHelper.handleOptionsItem(screen, menu.findItem(R.id.refresh)));
    }

    @Test
    public void homeGoesUpToTheLauncher() {
        assertTrue(ActionBarHelper.handleOptionsItem(screen,
                new ActionMenuItem(screen, 0, android.R.id.home, 0, 0, null)));
        Intent up = shadowOf(screen).getNextStartedActivity();
        assertEquals(screen.getPackageName() + ".LauncherActivity", up.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
