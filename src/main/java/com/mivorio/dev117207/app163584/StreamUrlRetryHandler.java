/*
 * Handles stream URLs from a lookup and schedules the next attempt. A usable URL replaces the
 * current item's URI if it differs and starts playback, with the retry delay at least 10000 ms. A
 * missing one (null, blank or "unspecified" in any case) falls back to the raw URL if usable,
 * counts a failure and uses the failure delay capped at 60000 ms. Either way any pending retry is
 * cancelled, a new one is scheduled while retryCount is below the network's maximum, and the
 * request is finished.
 */
package com.mivorio.dev117207.app163584;

/**
 * {@link StreamUrlListener} that updates the current item from the
 * received stream URLs and schedules a retry while retries remain.
 */
final class StreamUrlRetryHandler implements StreamUrlListener {
    final AudioService service;

    StreamUrlRetryHandler(AudioService service) {
        this.service = service;
    }

    @Override
    public void onStreamUrls(String streamUrl, String rawStreamUrl) {
        // Floor for the normal retry delay, so a constant of, say, 5000 ms is raised to 10000 ms.
        long minRetryTime = 10000;
        long retryInterval;
        boolean useWifi = NetworkUtil.isWifiConnected(this.service);
        if (useWifi) {
            retryInterval = AudioService.WIFI_RETRY_DELAY;
        } else {
            retryInterval = AudioService.MOBILE_RETRY_DELAY;
        }
        if (retryInterval < minRetryTime) {
            retryInterval = minRetryTime;
        }
        // The literal "unspecified" is treated like a missing URL.
        if (streamUrl == null || "".equals(streamUrl) || "unspecified".equalsIgnoreCase(streamUrl)) {
            String nextStreamUrl = null;
            if (!(rawStreamUrl == null || "".equals(rawStreamUrl) || "unspecified".equalsIgnoreCase(rawStreamUrl))) {
                nextStreamUrl = rawStreamUrl;
            }
            if (nextStreamUrl != null && (this.service.currentItem == null || !nextStreamUrl.equals(this.service.currentItem.getUri()))) {
                AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
                builder.uri = nextStreamUrl;
                this.service.currentItem = builder.build();
                this.service.setDisplayTitle(this.service.buildDisplayTitle());
                this.service.notifyItemChanged();
            }
            // Only this failure path raises retryCount, so successful lookups do not use up
            // retries.
            this.service.retryCount++;
            if (useWifi) {
                // The failure delay replaces the floored value, so the 10000 ms floor does not
                // apply here and only the 60000 ms cap does: 90000 becomes 60000.
                retryInterval = AudioService.WIFI_FAILURE_RETRY_DELAY;
            } else {
                retryInterval = AudioService.MOBILE_FAILURE_RETRY_DELAY;
            }
            if (retryInterval > 60000) {
                retryInterval = 60000;
            }
        } else {
            if (this.service.currentItem == null || !streamUrl.equals(this.service.currentItem.getUri())) {
                AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
                builder.uri = streamUrl;
                this.service.currentItem = builder.build();
                this.service.setDisplayTitle(this.service.buildDisplayTitle());
                this.service.notifyItemChanged();
            }
            this.service.playCurrentItem();
        }
        // Cancelling first keeps at most one retry pending.
        this.service.cancelPendingRetry();
        int maxRetries = useWifi ? AudioService.WIFI_MAX_RETRIES : AudioService.MOBILE_MAX_RETRIES;
        if (this.service.retryCount < maxRetries) {
            this.service.scheduleRetry(this.service.currentItem.getTitle(), retryInterval);
        }
        // The request is marked finished only after playback and the retry have been set up.
        this.service.finishStreamUrlRequest();
    }
}
