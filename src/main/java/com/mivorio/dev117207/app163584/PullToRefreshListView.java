/*
 * Wraps a ListView whose first row is a text header, and watches its touches to turn a downward
 * drag begun at the top into a refresh request. While dragging, the header's top padding grows by
 * half the finger's travel; on release it eases back over SNAP_BACK_MS through snapBack, which
 * re-posts itself. The header text switches between its two strings through showRefreshing and
 * hideRefreshing.
 */
package com.mivorio.dev117207.app163584;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** A ListView with one header row: pulling the list down from its top asks for a refresh. */
public class PullToRefreshListView extends LinearLayout implements View.OnTouchListener {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int PULL_DISTANCE = 120;
    private static final int SNAP_BACK_MS = 300;

    private final ListView listView;
    private final TextView header;
    private OnRefreshListener listener;
    /**
     * Y of the down event when the gesture began at the top; -1 means the current gesture is not a
     * pull.
     */
    private float downY = -1;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        listView = new ListView(context);
        header = new TextView(context);
        header.setText(R.string.pull_to_refresh);
        header.setPadding(16, 8, 16, 8);
        listView.addHeaderView(header, null, false);
        listView.setOnTouchListener(this);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ListView getRefreshableView() {
        return listView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void showRefreshing() {
        header.setText(R.string.refreshing);
    }

    public void hideRefreshing() {
        header.setText(R.string.pull_to_refresh);
    }

    private boolean atTop() {
        // True when the first row is shown and not scrolled up; an empty list counts as at top.
        return listView.getFirstVisiblePosition() == 0 && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= 0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = atTop() ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0) {
                    // Padding grows by half the drag, e.g. a 200 px pull gives 8 + 100 = 108;
                    // upward moves are clamped to 0.
                    header.setPadding(16, 8 + (int) Math.max(0, (event.getY() - downY) / 2), 16, 8);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The threshold is on the raw drag, so a 200 px pull (over 120) refreshes; a
                // cancelled gesture past it refreshes too.
                if (downY >= 0 && event.getY() - downY > PULL_DISTANCE && listener != null) {
                    listener.onRefresh();
                }
                downY = -1;
                snapBack(header.getPaddingTop() - 8, SystemClock.uptimeMillis());
                break;
            default:
                break;
        }
        // Returns false so the ListView still scrolls and handles taps itself.
        return false;
    }

    /** Eases the pulled header back to its place. */
    private void snapBack(final int from, final long start) {
        // Clamps elapsed time to 300 ms so the last frame runs at exactly the end; earlier frames
        // repeat about every 16 ms.
        float t = Math.min(SNAP_BACK_MS, SystemClock.uptimeMillis() - start);
        header.setPadding(16, 8 + from - (int) InterpolatorUtils.easeOutCubic(t, from, SNAP_BACK_MS), 16, 8);
        if (t < SNAP_BACK_MS) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    snapBack(from, start);
                }
            }, 16);
        }
    }
}
