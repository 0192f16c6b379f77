/*
 * Off the main thread, checks each playlist URI the cache reports as ready and collects those
 * whose stored file is not available. Back on the main thread it sets their flag to false and
 * their state to READY, refreshes the list and clears the activity's task reference. Playlist and
 * cache are captured at construction, so later changes on the activity are not seen.
 */
package com.mivorio.dev117207.app163584;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** After the cache file loads, finds the episodes marked stored whose file is gone, and marks them not stored. */
final class CacheLoadTask extends AsyncTask<Void, Void, List<String>> implements Cancelable {
    private final Podcast1320 podcast;
    private final Playlist playlist;
    private final AudioCacheService cache;

    CacheLoadTask(Podcast1320 podcast) {
        this.podcast = podcast;
        this.playlist = podcast.playlist;
        this.cache = podcast.audioCacheService;
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        List<String> missing = new ArrayList<String>();
        // A null playlist or cache ends the loop at once, giving an empty list and no cache
        // writes.
        for (int i = 0; playlist != null && cache != null && i < playlist.size() && !isCancelled(); i++) {
            String uri = playlist.getItemUri(i);
            if (cache.isStateReady(uri) && !podcast.isCachedFileAvailable(uri)) {
                missing.add(uri);
            }
        }
        return missing;
    }

    @Override
    protected void onPostExecute(List<String> missing) {
        for (String uri : missing) {
            cache.putBoolean(uri, false);
            cache.putState(uri, ItemStatus.READY);
        }
        BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        podcast.cacheLoadTask = null;
    }
}
