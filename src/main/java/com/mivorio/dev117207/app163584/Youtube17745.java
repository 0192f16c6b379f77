/*
 * Shows an RSS feed in a pull-to-refresh list. The feed URL, row layout, list view and refresh
 * indicator are supplied to RSSActivityBase through overrides, and onCreate builds and wires the
 * views before the base class's onCreate runs. Taps go to openItem and long presses share an
 * entry's link, both after shifting the list position by positionOffset. The list's scroll state
 * is saved, stashed on restore and applied once on resume.
 */
package com.mivorio.dev117207.app163584;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

public class Youtube17745 extends RSSActivityBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private PullToRefreshListView pullRefreshList;
    /**
     * Both flags start true and are read by isRefreshEnabled, isLoadMoreEnabled and getItemLayout.
     */
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    ContentMode contentMode = ContentMode.SHOW_RSS_CONTENT;
    private Parcelable listState = null;
    /**
     * Added to every list position before it is used as an entry index; onCreate lowers it to -1.
     */
    private int positionOffset = 0;
    /**
     * 0 selects the plain row layouts with a 2-pixel divider, 1 the card layouts with no divider.
     */
    private int layoutStyle = 0;

    @Override
    protected final ContentMode getContentMode() {
        return contentMode;
    }

    @Override
    protected final void setResultAdapter(FeedEntryAdapter adapter) {
        if (pullRefreshList != null) {
            ListView list = pullRefreshList.getRefreshableView();
            if (list != null) {
                list.setAdapter(adapter);
            }
        }
    }

    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Youtube17745_rss_feed_url);
    }

    @Override
    protected final boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    @Override
    protected final boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    @Override
    protected final int getItemLayout() {
        // Media rows are used whenever refresh or load-more is on; with the starting values (both
        // true, style 0) this returns rss_media_entry_row.
        if (refreshEnabled || loadMoreEnabled) {
            if (layoutStyle == 1) {
                return R.layout.rss_media_entry_row_card;
            } else {
                return R.layout.rss_media_entry_row;
            }
        } else {
            if (layoutStyle == 1) {
                return R.layout.rss_entry_row_card;
            } else {
                return R.layout.rss_entry_row;
            }
        }
    }

    @Override
    protected final ListView getListView() {
        return (pullRefreshList != null) ? pullRefreshList.getRefreshableView() : null;
    }

    @Override
    protected final void startRefresh() {
        if (pullRefreshList != null) {
            pullRefreshList.showRefreshing();
        }
    }

    @Override
    protected final void stopRefresh() {
        if (pullRefreshList != null) {
            pullRefreshList.hideRefreshing();
        }
    }

    @Override
    protected final Class getActivityClass() {
        return RSSClassicContentActivity.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.rss_list_youtube17745);
        // The view is looked up and wired before super.onCreate runs, so the list and its
        // listeners are already in place for the base class.
        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

        // List positions are shifted by one row
        positionOffset--;

        if (pullRefreshList != null) {

        pullRefreshList.setOnRefreshListener(new ListRefreshListener(this));

        ListView list = pullRefreshList.getRefreshableView();

        if (list != null) {
            // Style 0 gets a colored 2-pixel divider and style 1 has no dividers; any other value
            // keeps the list's default.
            if (layoutStyle == 0) {
                    list.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider_color)));
                    list.setDividerHeight(2);
            } else if (layoutStyle == 1) {
                list.setDivider(null);
                list.setDividerHeight(0);
            }

            list.setOnItemLongClickListener(this);
            list.setOnItemClickListener(this);

        }
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // With the offset at -1, a tap on list position 3 opens entry 2, and a tap on position 0
        // passes -1 to openItem.
        openItem(positionOffset + position);
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        int itemPosition = positionOffset + position;

        // Position 0 maps to -1 and is skipped, but the long press is still reported as handled.
        if (itemPosition >= 0) {
            Cursor cursor = this.cursor;
            cursor.moveToPosition(itemPosition);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            // A link L is shared as "L: ", and an empty link is shared as empty text.
            String text = (!link.equals("")) ? link + ": " : link;
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
        }
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        // Android calls this after onCreate, so the list state is only stashed here and is applied
        // later in onResume.
        listState = state.getParcelable("listState");
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onResume() {
        if (listState != null) {
            if (pullRefreshList != null) {
                // The state is applied once and then cleared, so later resumes without a restore
                // keep the current scroll position.
                pullRefreshList.getRefreshableView().onRestoreInstanceState(listState);
            }
            listState = null;
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if (pullRefreshList != null) {
            // The field is refreshed from the live list when there is one; otherwise the last held
            // state, possibly null, is saved under "listState".
            this.listState = pullRefreshList.getRefreshableView().onSaveInstanceState();
        }
        state.putParcelable("listState", listState);
    }
}
