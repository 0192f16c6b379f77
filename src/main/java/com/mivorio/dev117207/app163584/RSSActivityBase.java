/*
 * Base of the feed list screens: on create it keys the feed by its URL's hash, queries that
 * channel's rows in id order, hands them to the subclass's adapter and listens for RssService's
 * broadcasts. Subclasses supply the URL, layout, list and refresh indicator through the abstract
 * methods. openItem passes the same channel id and a cursor position on to the entry screen, so
 * both screens must order the rows the same way.
 */
package com.mivorio.dev117207.app163584;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * A list screen over one feed's rows in FeedProvider. RssService fetches the feed; its
 * FEED_STARTING and FEED_PROCESSED broadcasts drive the refresh indicator and the list.
 */
public abstract class RSSActivityBase extends SherlockActivity {
    static final String FEED_STARTING = "com.mivorio.dev117207.app163584.intent.action.FEED_STARTING";
    static final String FEED_PROCESSED = "com.mivorio.dev117207.app163584.intent.action.FEED_PROCESSED";

    protected Cursor cursor;
    private long channelId;
    private int actionBarMode = -1;

    /**
     * Ignores broadcasts for other feeds by comparing the URL extra; FEED_STARTING shows the
     * refresh state, and any other action, which the filter limits to FEED_PROCESSED, stops it and
     * requeries so new rows appear.
     */
    private final BroadcastReceiver feedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!getFeedUrl().equals(intent.getStringExtra("URL"))) {
                return;
            }
            if (FEED_STARTING.equals(intent.getAction())) {
                startRefresh();
            } else {
                stopRefresh();
                cursor.requery();
            }
        }
    };

    protected abstract ContentMode getContentMode();

    protected abstract void setResultAdapter(FeedEntryAdapter adapter);

    protected abstract String getFeedUrl();

    protected abstract boolean isRefreshEnabled();

    protected abstract boolean isLoadMoreEnabled();

    protected abstract int getItemLayout();

    protected abstract ListView getListView();

    protected abstract void startRefresh();

    protected abstract void stopRefresh();

    protected abstract Class getActivityClass();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode is read once here and reapplied in onStart.
        actionBarMode = ActionBarHelper.getActionBarMode(this);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupActionBar(bar, false);
            ActionBarHelper.setActionBarMode(bar, actionBarMode);
        }
        // The URL's hash is the channel id the rows are stored under; two URLs with the same hash
        // would share rows.
        channelId = getFeedUrl().hashCode();
        // The cursor is set before the receiver is registered, since onReceive requeries it.
        cursor = getContentResolver().query(FeedProvider.ITEMS_URI, null, "channel_id=?",
                new String[] {String.valueOf(channelId)}, "_id ASC");
        setResultAdapter(new FeedEntryAdapter(this, getItemLayout(), cursor));
        IntentFilter filter = new IntentFilter(FEED_STARTING);
        filter.addAction(FEED_PROCESSED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // From Android 13 a runtime receiver must state whether it is exported; this one takes
        // broadcasts only from the app.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(feedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(feedReceiver, filter);
        }
        SessionTracker.onCreate();
        StartupHelper.start(this);
        // Fetches only on a fresh start, not when the screen is recreated with saved state.
        if (savedInstanceState == null) {
            refreshFeed();
        }
    }

    /** Asks RssService to fetch the feed again. */
    void refreshFeed() {
        // The MEDIA_SUPPORT and YOU_TUBE_FEED extras carry isRefreshEnabled and isLoadMoreEnabled.
        startService(new Intent(this, RssService.class).putExtra("CHANNEL_ID", channelId).putExtra("URL", getFeedUrl())
                .putExtra("MEDIA_SUPPORT", isRefreshEnabled()).putExtra("YOU_TUBE_FEED", isLoadMoreEnabled()));
    }

    /** Opens the entry at this cursor position. */
    void openItem(int position) {
        // Out-of-range positions are ignored.
        if (position < 0 || position >= cursor.getCount()) {
            return;
        }
        startActivity(new Intent(this, getActivityClass()).putExtra("CHANNEL_ID", channelId)
                .putExtra("POSITION", position).putExtra("CONTENT_MODE", getContentMode().name()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBarHelper.addMenuItems(getSupportMenuInflater(), menu, false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            refreshFeed();
            return true;
        }
        return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog id 0 is the about dialog; other ids go to the default.
        return id == 0 ? AboutDialogFactory.createAboutDialog(this) : super.onCreateDialog(id);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActionBarHelper.restoreActionBarMode(getSupportActionBar(), actionBarMode);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before closing the cursor, so no late broadcast requeries a closed cursor.
        unregisterReceiver(feedReceiver);
        cursor.close();
        SessionTracker.onDestroy();
        super.onDestroy();
    }
}
