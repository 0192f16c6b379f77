/*
 * A Robolectric test that finds the app's launcher activity through the package manager, builds it
 * through its full lifecycle, prints its visible view tree and then drives its ActionBarSherlock
 * list navigation. The static launch() helper resolves and starts the activity, and it calls
 * print() on the window's decor view. The test checks that the launcher is entry 0 of
 * R.array.activity_classes. It then selects each later entry and checks the intent that is
 * started: a chooser wrapping a send for Email3250, a dial for Call2395, or an explicit
 * reorder-to-front intent for any other entry.
 */
package com.mivorio.dev117207.app163584;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the launcher the device would open, and its navigation list. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Launches the manifest's launcher activity and prints what its screen shows. */
    static Activity launch() throws Exception {
        // The activity comes from whichever one the manifest marks as launcher. If none is
        // declared, the intent is null and the next line throws a NullPointerException.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<?> cls = Class.forName(launch.getComponent().getClassName());
        // asSubclass throws ClassCastException if the named class is not an Activity. Passing the
        // launch intent makes getIntent() return it. setup() runs the lifecycle through resume and
        // visible.
        Activity activity = (Activity) Robolectric.buildActivity(cls.asSubclass(Activity.class), launch).setup().get();
        System.out.println("Launched " + cls.getSimpleName() + ", title: " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
        return activity;
    }

    /**
     * Recurses depth-first and adds two spaces per level. A hidden view's own line is skipped, but
     * its children are still visited, so visible children of a GONE group still print.
     */
    static void print(View view, String indent) {
        // Any TextView subclass, such as a Button, also shows its text in quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (view.getVisibility() == View.VISIBLE) {
            System.out.println(indent + view.getClass().getSimpleName() + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void launcherOpensFirstEntryAndNavigationListOpensTheOthers() throws Exception {
        // The cast fails unless the launcher extends SherlockActivity.
        SherlockActivity activity = (SherlockActivity) launch();
        String[] classes = activity.getResources().getStringArray(R.array.activity_classes);
        // The array holds simple class names, so entry 0 must name the launcher itself.
        assertEquals(classes[0], activity.getClass().getSimpleName());

        ActionBar bar = activity.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        assertEquals(classes.length, bar.getNavigationItemCount());
        assertEquals(0, bar.getSelectedNavigationIndex());

        // Starts at 1 because entry 0 is the screen already showing.
        for (int i = 1; i < classes.length; i++) {
            bar.setSelectedNavigationItem(i);
            // Consumes the queued intent, so each pass sees only the intent started by its own
            // selection. It returns null if nothing was started, and that fails at the next
            // assertion.
            Intent started = shadowOf(activity).getNextStartedActivity();
            // After starting the other screen, the list is back on index 0, the current screen.
            assertEquals(0, bar.getSelectedNavigationIndex());
            if (classes[i].equals("Email3250")) {
                assertEquals(Intent.ACTION_CHOOSER, started.getAction());
                Intent email = started.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, email.getAction());
                assertEquals(activity.getString(R.string.Email3250_address), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
                assertEquals(activity.getString(R.string.Email3250_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
                assertEquals(activity.getString(R.string.Email3250_text), email.getStringExtra(Intent.EXTRA_TEXT));
            } else if (classes[i].equals("Call2395")) {
                assertEquals(Intent.ACTION_DIAL, started.getAction());
                assertEquals("tel:15555550100", started.getDataString());
            } else {
                // The component is built from the package name plus the array entry, so every
                // other entry must be a class directly in the app's package.
                assertEquals(activity.getPackageName() + "." + classes[i], started.getComponent().getClassName());
                assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
            }
        }
    }
}
