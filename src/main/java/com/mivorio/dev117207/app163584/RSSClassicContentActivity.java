/*
 * Shows one feed's entries as swipeable pages, opening at the POSITION sent by the list screen.
 * Its query uses the list's channel_id filter and _id ASC order, so that position names the same
 * row here. Each page is an EntryFragment built from four columns of its row, showing either
 * stored HTML or the entry's link according to CONTENT_MODE.
 */
package com.mivorio.dev117207.app163584;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

/** The entries of one feed, a page each, opened at the one tapped in the list. */
public class RSSClassicContentActivity extends SherlockFragmentActivity {
    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupActionBar(bar, true);
        }
        final String mode = getIntent().getStringExtra("CONTENT_MODE");
        cursor = getContentResolver().query(FeedProvider.ITEMS_URI, null, "channel_id=?",
                new String[] {String.valueOf(getIntent().getLongExtra("CHANNEL_ID", -1))}, "_id ASC");
        EntryPager pager = new EntryPager(this);
        pager.setId(R.id.pager);
        pager.setAdapter(new CursorFragmentPagerAdapter(this, getSupportFragmentManager(), cursor) {
            @Override
            public Fragment createFragment(Cursor c) {
                Bundle args = new Bundle();
                for (String column : new String[] {"title", "link", "content", "description"}) {
                    args.putString(column, c.getString(c.getColumnIndexOrThrow(column)));
                }
                args.putString("CONTENT_MODE", mode);
                EntryFragment fragment = new EntryFragment();
                fragment.setArguments(args);
                return fragment;
            }
        });
        setContentView(pager);
        // Set after the adapter, since the pager has no pages before that.
        pager.setCurrentItem(getIntent().getIntExtra("POSITION", 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        cursor.close();
        super.onDestroy();
    }

    /** Lets a page's web view scroll sideways before the pager turns the page. */
    static final class EntryPager extends ViewPager {
        EntryPager(Context context) {
            super(context);
        }

        @Override
        protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
            return v instanceof ExtendedWebView ? ((ExtendedWebView) v).canScrollHorizontal(-dx)
                    : super.canScroll(v, checkV, dx, x, y);
        }
    }

    /** One entry: its stored HTML, or the page its link names. */
    public static final class EntryFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle args = getArguments();
            ExtendedWebView webView = new ExtendedWebView(getActivity());
            if (ContentMode.SHOW_RSS_CONTENT.name().equals(args.getString("CONTENT_MODE"))) {
                // Uses content when non-empty, else description; e.g. empty content shows the
                // title heading over the description. The link is the base URL so relative links
                // and images resolve against it.
                String body = args.getString("content").length() > 0 ? args.getString("content") : args.getString("description");
                webView.loadDataWithBaseURL(args.getString("link"), "<h2>" + args.getString("title") + "</h2>" + body,
                        "text/html", "utf-8", null);
            } else {
                webView.loadUrl(args.getString("link"));
            }
            return webView;
        }
    }
}
