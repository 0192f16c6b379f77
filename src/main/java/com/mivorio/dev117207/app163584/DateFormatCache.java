/*
 * Caches SimpleDateFormat instances per thread, keyed by pattern, in a map held through a
 * SoftReference that SoftMapThreadLocal supplies. Each thread gets its own formatters because
 * SimpleDateFormat is not thread-safe. The key is the pattern alone, so the first call for a
 * pattern on a thread fixes its locale, default or US, for later calls whatever localized they
 * pass.
 */
package com.mivorio.dev117207.app163584;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** Per-thread cache of UTC {@link SimpleDateFormat} instances. */
final class DateFormatCache {
    private static final ThreadLocal threadCache = new SoftMapThreadLocal();

    DateFormatCache() {
    }

    public static SimpleDateFormat getFormat(String format, boolean localized) {
        Map formatMap = (Map) ((SoftReference) threadCache.get()).get();
        // The garbage collector can clear the soft reference under memory pressure, and a fresh
        // map is then installed for this thread.
        if (formatMap == null) {
            formatMap = new HashMap();
            threadCache.set(new SoftReference(formatMap));
        }
        SimpleDateFormat formatter = (SimpleDateFormat) formatMap.get(format);
        if (formatter != null) {
            return formatter;
        }
        SimpleDateFormat newFormatter;
        if (localized) {
            newFormatter = new SimpleDateFormat(format, Locale.getDefault());
        } else {
            newFormatter = new SimpleDateFormat(format, Locale.US);
        }
        // Every cached formatter uses UTC, whatever its locale.
        newFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        formatMap.put(format, newFormatter);
        return newFormatter;
    }
}
