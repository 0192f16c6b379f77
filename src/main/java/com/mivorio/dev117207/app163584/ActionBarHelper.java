/*
 * Each top screen finds its index in the R.array.activity_classes list with getActionBarMode,
 * passes it to setActionBarMode when the bar is built, and passes it to restoreActionBarMode when
 * the screen is shown again, so the list keeps pointing at itself. The list's labels come from
 * R.array.activity_labels, which is read in parallel with the class array. Picking another entry
 * goes through open, which uses reflection to start either an Activity or a plain class. Menu
 * handling inflates the shared options menu and answers two item ids.
 */
package com.mivorio.dev117207.app163584;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar every top screen shares: its navigation list over R.array.activity_classes
 * (the int a screen keeps is its index there), the common menu items and the About dialog.
 */
final class ActionBarHelper {

    private ActionBarHelper() {
    }

    /** Index of the activity's class among R.array.activity_classes, or -1. */
    static int getActionBarMode(Activity activity) {
        // The array holds class names relative to the app package, so each entry is prefixed with
        // getPackageName() before it is compared.
        String[] classNames = activity.getResources().getStringArray(R.array.activity_classes);
        String className = activity.getClass().getName();
        for (int i = 0; i < classNames.length; i++) {
            // Example: with package "a.b" and an entry "Radio", only a class named "a.b.Radio"
            // matches. The first matching entry wins.
            if (className.equals(activity.getPackageName() + "." + classNames[i])) {
                return i;
            }
        }
        // The activity is not in the list. Callers pass this -1 on, and the setActionBarMode and
        // restoreActionBarMode methods both ignore it.
        return -1;
    }

    static String getActivityLabel(Context context, int index) {
        String[] labels = context.getResources().getStringArray(R.array.activity_labels);
        // Any out-of-range index, including -1, falls back to the app name. Labels are indexed by
        // the same numbers as the classes.
        return index >= 0 && index < labels.length ? labels[index] : context.getString(R.string.app_name);
    }

    static void setupActionBar(ActionBar bar, boolean homeAsUp) {
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    static void setTitle(ActionBar bar, CharSequence title) {
        bar.setTitle(title);
    }

    /** Turns the bar into the navigation list with this screen's entry selected. */
    static void setActionBarMode(final ActionBar bar, final int index) {
        final Context context = bar.getThemedContext();
        final String[] classNames = context.getResources().getStringArray(R.array.activity_classes);
        // A screen that is not in the list keeps its plain title. So does any screen when the list
        // has fewer than two entries, because there is nothing to switch to.
        if (index < 0 || classNames.length < 2) {
            return;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                R.layout.sherlock_spinner_item,
                context.getResources().getStringArray(R.array.activity_labels));
        adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
        bar.setDisplayShowTitleEnabled(false);
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        bar.setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int position, long id) {
                // Choosing this screen's own entry does nothing. Any other choice opens that entry
                // and then sets the selection back to this screen's index, so the list still shows
                // this screen when the user comes back.
                if (position != index) {
                    open(context, context.getPackageName() + "." + classNames[position]);
                    bar.setSelectedNavigationItem(index);
                }
                return true;
            }
        });
        // This selection matches index, so the listener above treats it as a no-op.
        bar.setSelectedNavigationItem(index);
    }

    /** Starts an entry of the list: an activity, or an action class through its runIntent(Context). */
    static void open(Context context, String className) {
        try {
            Class<?> cls = Class.forName(className);
            if (Activity.class.isAssignableFrom(cls)) {
                // REORDER_TO_FRONT brings a running instance of the screen forward instead of
                // stacking a new copy.
                context.startActivity(new Intent(context, cls).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            } else {
                // A class that is not an Activity needs a public no-argument constructor and a
                // public runIntent(Context). If either is missing, or runIntent throws, the
                // failure is only logged below.
                cls.getMethod("runIntent", Context.class).invoke(cls.newInstance(), context);
            }
        } catch (Exception e) {
            Log.e("ActionBarHelper", "Unable to open " + className, e);
        }
    }

    static void restoreActionBarMode(ActionBar bar, int index) {
        // This does nothing when setActionBarMode returned early, because the bar is then not in
        // list mode.
        if (bar != null && index >= 0 && bar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
            bar.setSelectedNavigationItem(index);
        }
    }

    static void addMenuItems(MenuInflater inflater, Menu menu, boolean homeScreen) {
        inflater.inflate(R.menu.common_options_menu, menu);
    }

    static boolean handleMenuItem(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.about) {
            // showDialog(0) makes the activity build dialog id 0 through its own onCreateDialog.
            activity.showDialog(0);
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            // Home/Up closes the current screen rather than starting a parent screen.
            activity.finish();
            return true;
        }
        // Returning false leaves any other item to the caller or the framework.
        return false;
    }
}
