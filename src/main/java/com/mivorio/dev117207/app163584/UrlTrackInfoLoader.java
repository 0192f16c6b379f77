/*
 * Fetches a stream's status page in doInBackground and hands the parsed result to the listener on
 * the main thread, unless the task was cancelled. A playlist-file URL is replaced by its first
 * listed entry. With no entries, empty metadata comes back without a status request.
 */
package com.mivorio.dev117207.app163584;

import android.os.AsyncTask;

import java.util.List;

/** Reads a stream's status page (its playlist file resolved first) off the main thread. */
final class UrlTrackInfoLoader extends AsyncTask<Object, Void, StreamMetadata> implements CancelableTask {
    private StreamMetadataListener listener;

    UrlTrackInfoLoader(StreamMetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamMetadata doInBackground(Object... params) {
        String url = (String) params[0];
        if (StreamRequests.isPlaylistFile(url)) {
            List<String> entries = StreamRequests.playlistEntries(url);
            if (entries.isEmpty()) {
                return StreamMetadata.empty();
            }
            url = entries.get(0);
        }
        return StreamMetadata.parse(StreamRequests.status(url));
    }

    @Override
    protected void onCancelled() {
        // Dropping the listener means a late onPostExecute delivers nothing after a cancel.
        listener = null;
    }

    @Override
    protected void onPostExecute(StreamMetadata metadata) {
        if (!isCancelled() && listener != null) {
            listener.onMetadata(metadata);
        }
    }
}
