package com.mivorio.dev117207.app163584;

/** What a stream request found: the URL to play and whether the stream is on the air. */
final class StreamInfo {
    private static final StreamInfo NONE = new StreamInfo("", false);
    private final String streamUrl;
    private final boolean online;

    StreamInfo(String streamUrl, boolean online) {
        this.streamUrl = streamUrl;
        this.online = online;
    }

    static StreamInfo none() {
        return NONE;
    }

    String getStreamUrl() {
        return streamUrl;
    }

    boolean isOnline() {
        return online;
    }
}
