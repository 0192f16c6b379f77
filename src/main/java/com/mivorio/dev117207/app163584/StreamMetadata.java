/*
 * Holds a stream's parsed status page as six integer counters and a song title. Instances come
 * from parse, which turns a null array, a wrong field count or a non-numeric counter into the
 * shared EMPTY instance.
 */
package com.mivorio.dev117207.app163584;

/** A stream's status page: CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE. */
final class StreamMetadata {
    /**
     * Callers compare results with this instance by identity, so parse must hand back this object
     * rather than a new empty one.
     */
    private static final StreamMetadata EMPTY = new StreamMetadata(new String[] {"0", "0", "0", "0", "0", "0", ""});
    private final int[] numbers = new int[6];
    private final String songTitle;

    private StreamMetadata(String[] fields) {
        for (int i = 0; i < numbers.length; i++) {
            // Trimming lets padded counters such as " 12" parse, while the title at index 6 is
            // kept as it came.
            numbers[i] = Integer.parseInt(fields[i].trim());
        }
        songTitle = fields[6];
    }

    /** The fields of a status page, or empty() when they can't be read. */
    static StreamMetadata parse(String[] fields) {
        try {
            return fields != null && fields.length == 7 ? new StreamMetadata(fields) : EMPTY;
        } catch (NumberFormatException e) {
            return EMPTY;
        }
    }

    static StreamMetadata empty() {
        return EMPTY;
    }

    int getCurrentListeners() {
        return numbers[0];
    }

    int getStatus() {
        return numbers[1];
    }

    int getPeakListeners() {
        return numbers[2];
    }

    int getMaxListeners() {
        return numbers[3];
    }

    int getUniqueListeners() {
        return numbers[4];
    }

    int getBitrate() {
        return numbers[5];
    }

    String getSongTitle() {
        return songTitle;
    }
}
