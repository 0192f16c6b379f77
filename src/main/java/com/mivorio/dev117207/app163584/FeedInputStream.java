package com.mivorio.dev117207.app163584;

import java.io.FilterInputStream;
import java.io.InputStream;

/** The feed body as fetched. */
final class FeedInputStream extends FilterInputStream {
    FeedInputStream(InputStream in) {
        super(in);
    }
}
