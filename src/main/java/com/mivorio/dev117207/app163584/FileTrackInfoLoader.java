/*
 * Runs MediaMetadataRetriever on a background thread for the path or URL passed as the first
 * execute argument, then hands the tags to the listener on the main thread. Any runtime failure
 * while opening or reading the source yields AudioMetadata.empty() instead of an exception.
 * Cancelling drops the listener, so no result is delivered.
 */
package com.mivorio.dev117207.app163584;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/** Reads a file's or a URL's tags off the main thread. */
final class FileTrackInfoLoader extends AsyncTask<Object, Void, AudioMetadata> implements CancelableTask {
    private MetadataListener listener;

    FileTrackInfoLoader(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected AudioMetadata doInBackground(Object... params) {
        // params[0] must be a String; any other type throws ClassCastException here, outside the
        // try.
        String source = (String) params[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only the http and https prefixes use the overload that takes a header map;
            // everything else is treated as a local path.
            if (source.startsWith("http://") || source.startsWith("https://")) {
                retriever.setDataSource(source, new HashMap<String, String>());
            } else {
                retriever.setDataSource(source);
            }
            return MetadataLoadTask.readTags(retriever);
        } catch (RuntimeException e) {
            return AudioMetadata.empty();
        } finally {
            // release runs on success and failure alike, and its own exceptions are swallowed so
            // they cannot replace the result.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onCancelled() {
        // Clearing the listener leaves onPostExecute nothing to call, even if it runs.
        listener = null;
    }

    @Override
    protected void onPostExecute(AudioMetadata metadata) {
        if (!isCancelled() && listener != null) {
            listener.onMetadataLoaded(metadata);
        }
    }
}
