/*
 * Reads an audio source's tags off the main thread and hands them to a MetadataListener.
 * doInBackground passes its descriptors to extractMetadata, which opens the first one with
 * MediaMetadataRetriever and builds the result through readTags, or returns an empty
 * AudioMetadata. onPostExecute delivers the result only if the task was not cancelled, and
 * onCancelled drops the listener.
 */
package com.mivorio.dev117207.app163584;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataLoadTask extends AsyncTask implements CancelableTask {
    private MetadataListener listener;

    public MetadataLoadTask(MetadataListener listener) {
        this.listener = listener;
    }

    private static AudioMetadata extractMetadata(AssetFileDescriptor... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        // Only the first descriptor is read; if it is null, or if opening or reading it throws a
        // runtime exception, the task returns AudioMetadata.empty() rather than failing.
        if (params[0] != null) {
            try {
                AssetFileDescriptor afd = params[0];
                retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                return readTags(retriever);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // Once the descriptor is non-null, the retriever is released even after a
                // successful return, and the IOException that release declares is swallowed.
                try {
                    retriever.release();
                } catch (java.io.IOException ignored) {
                }
            }
        }
        return AudioMetadata.empty();
    }

    /** The tags of the retriever's source; FileTrackInfoLoader reads files and URLs with it too. */
    static AudioMetadata readTags(MediaMetadataRetriever retriever) {
        // Artist falls back to album artist when the artist tag is absent, so a file with only an
        // album artist tag reports that as its artist; other tags pass through as returned,
        // possibly null.
        return new AudioMetadataBuilder()
                .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                .build();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return extractMetadata((AssetFileDescriptor[]) params);
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        AudioMetadata metadata = (AudioMetadata) result;
        // Runs on the main thread; checking isCancelled as well as the listener keeps a cancelled
        // task's result from being delivered.
        if (!isCancelled() && this.listener != null) {
            this.listener.onMetadataLoaded(metadata);
        }
    }
}
