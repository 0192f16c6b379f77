/*
 * Formats play times and byte counts for display. Times become minute or hour clocks, and sizes go
 * through Android's Formatter into a format string the caller passes.
 */
package com.mivorio.dev117207.app163584;

import android.content.Context;
import android.text.format.Formatter;

final class TimeFormatter {
    private TimeFormatter() {
    }

    /** "m:ss", or "h:mm:ss" from one hour on; negative gives "0:00". */
    static String formatTime(int ms) {
        // Clamping comes first, so -500 gives "0:00", while 3725000 ms is 3725 s and gives
        // "1:02:05".
        int s = Math.max(0, ms) / 1000;
        if (s >= 3600) {
            return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format("%d:%02d", s / 60, s % 60);
    }

    static String formatDuration(int seconds) {
        return formatTime(seconds * 1000);
    }

    static String formatProgress(Context c, long bytes, long total, String fmt) {
        return String.format(fmt, Formatter.formatFileSize(c, bytes), Formatter.formatFileSize(c, total));
    }

    static String formatBytes(Context c, long bytes, String fmt) {
        return String.format(fmt, Formatter.formatFileSize(c, bytes));
    }

    static int toKilobytes(long bytes) {
        // Clamps the result into int range, so 2048 bytes give 2 and negative counts give 0.
        return (int) Math.max(0, Math.min(Integer.MAX_VALUE, bytes / 1024));
    }
}
