/*
 * Robolectric test that the about menu item on Facebook15965 opens an AlertDialog. It checks that
 * the dialog's title and text views carry the expected about texts, and that clicking the logo
 * starts an activity whose data is the developer page.
 */
package com.mivorio.dev117207.app163584;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

    @Test
    public void aboutMenuItemOpensTheAboutDialog() {
        Facebook15965 activity = Robolectric.buildActivity(Facebook15965.class).setup().get();
        assertTrue(activity.onOptionsItemSelected(WebPageTest.item(R.id.about)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("About " + activity.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
        assertEquals("Version 4.0.6", text(dialog, R.id.app_version));
        assertEquals("Developed by Sample Studio", text(dialog, R.id.app_developer));
        assertEquals("Build 4.0.6/296", text(dialog, R.id.build_version));
        assertEquals("Copyright © 2014", text(dialog, R.id.copyright));

        dialog.findViewById(R.id.mivorio_logo).performClick();
        assertEquals("http://developer.example/profile", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Reads a dialog text view by id; a wrong id gives null, and getText then throws
     * NullPointerException instead of failing an assertion.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
