package com.mivorio.dev117207.app163584;

import android.content.Context;

/** The cache state of one item; the names travel in STATUS_CHANGE broadcasts. */
public enum ItemStatus {
    NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, STREAMING, PLAYING, PAUSED, STOPPED;

    /** The text the episode screen shows; "" for NONE, READY and STOPPED. */
    public String getLabel(Context c) {
        switch (this) {
            case QUEUED: return c.getString(R.string.status_queued);
            case DOWNLOADING: return c.getString(R.string.status_downloading);
            case DOWNLOADED: return c.getString(R.string.status_downloaded);
            case CANCELLED: return c.getString(R.string.status_cancelled);
            case ERROR: return c.getString(R.string.status_error);
            case STREAMING: return c.getString(R.string.status_streaming);
            case PLAYING: return c.getString(R.string.status_playing);
            case PAUSED: return c.getString(R.string.status_paused);
            default: return "";
        }
    }
}
