/*
 * Immutable song title of a stream; none() hands out one shared instance with empty text.
 */
package com.mivorio.dev117207.app163584;

/** The song a stream is playing. */
final class StreamTitle {
    private static final StreamTitle NONE = new StreamTitle("");
    private final String text;

    StreamTitle(String text) {
        this.text = text;
    }

    static StreamTitle none() {
        return NONE;
    }

    String getText() {
        return text;
    }
}
