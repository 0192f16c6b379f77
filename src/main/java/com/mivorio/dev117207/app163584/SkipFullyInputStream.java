package com.mivorio.dev117207.app163584;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * {@link FilterInputStream} implementation whose {@link #skip(long)} keeps
 * skipping until the requested count is reached or the stream ends.
 */
final class SkipFullyInputStream extends FilterInputStream {
    public SkipFullyInputStream(InputStream source) {
        super(source);
    }

    @Override
    public final long skip(long skipValue) throws IOException {
        long totalBytesSkipped = 0;
        while (totalBytesSkipped < skipValue) {
            long bytesSkipped = super.in.skip(skipValue - totalBytesSkipped);
            // A zero skip may mean a stall rather than the end; reading one byte tells them apart
            // and counts it. Negative requests return 0.
            if (bytesSkipped != 0) {
                totalBytesSkipped += bytesSkipped;
            } else if (read() < 0) {
                break;
            } else {
                totalBytesSkipped++;
            }
        }
        return totalBytesSkipped;
    }
}
