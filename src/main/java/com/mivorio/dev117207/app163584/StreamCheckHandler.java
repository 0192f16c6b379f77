/*
 * Handles the result of a stream status check. Missing info or a cancelled playback reports an
 * access error, and an offline stream reports that it is offline. Otherwise it posts playRunnable
 * after 100 ms, abandons audio focus, sets the state to Stopped and broadcasts it.
 */
package com.mivorio.dev117207.app163584;

/**
 * {@link StreamInfoListener} implementation to handle results from
 * a stream status check.
 */
final class StreamCheckHandler implements StreamInfoListener {
    final AudioService service;

    StreamCheckHandler(AudioService service) {
        this.service = service;
    }

    @Override
    public void onStreamInfo(StreamInfo streamInfo) {
        if (streamInfo == null || streamInfo == StreamInfo.none()) {
            this.service.reportError(this.service.getString(R.string.error_accessing_audio_file));
        } else if (!streamInfo.isOnline()) {
            this.service.reportError(this.service.getString(R.string.shoutcast_stream_offline));
        } else if (this.service.playbackCancelled) {
            this.service.reportError(this.service.getString(R.string.error_accessing_audio_file));
        } else {
            // The 100 ms post runs playback from the handler after this callback has released
            // focus and broadcast Stopped.
            this.service.handler.postDelayed(this.service.playRunnable, 100);
            this.service.audioFocusHelper.abandonFocus();
            this.service.state = PlaybackState.Stopped;
            this.service.broadcastState();
        }
    }
}
