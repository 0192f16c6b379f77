/*
 * Forwards a pull-to-refresh gesture on the list view to the activity's refreshFeed.
 */
package com.mivorio.dev117207.app163584;

final class ListRefreshListener implements PullToRefreshListView.OnRefreshListener {
    private final RSSActivityBase activity;

    ListRefreshListener(RSSActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.refreshFeed();
    }
}
