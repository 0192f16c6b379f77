/*
 * Handles a resolved stream: it ends the pending info request, then falls back to reloading the
 * original stream source when no URL came back. Otherwise it puts the URL into the current item
 * and schedules playback after the Wi-Fi or mobile delay.
 */
package com.mivorio.dev117207.app163584;

/**
 * {@link StreamInfoListener} that updates the current item from the
 * received stream information and schedules playback.
 */
final class StreamResolvedHandler implements StreamInfoListener {
    final AudioService service;

    StreamResolvedHandler(AudioService service) {
        this.service = service;
    }

    @Override
    public void onStreamInfo(StreamInfo streamInfo) {
        // The request is finished before any branch, so the fallback path also clears it.
        this.service.finishStreamInfoRequest();
        String streamUrl = streamInfo == null || streamInfo == StreamInfo.none() ? null : streamInfo.getStreamUrl();
        if (streamUrl == null || "".equals(streamUrl)) {
            if (this.service.streamSource != null) {
                this.service.loadStream(this.service.streamSource.getUri());
            }
            return;
        }
        // The item is rebuilt only when the URL differs, which avoids a redundant title update and
        // change notification.
        if (this.service.currentItem == null || !streamUrl.equals(this.service.currentItem.getUri())) {
            AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
            builder.uri = streamUrl;
            this.service.currentItem = builder.build();
            this.service.setDisplayTitle(this.service.buildDisplayTitle());
            this.service.notifyItemChanged();
        }
        this.service.schedulePlayback(this.service.currentItem.getTitle(),
                NetworkUtil.isWifiConnected(this.service) ? AudioService.WIFI_PLAY_DELAY : AudioService.MOBILE_PLAY_DELAY);
    }
}
