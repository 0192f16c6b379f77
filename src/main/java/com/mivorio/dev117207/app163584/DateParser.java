package com.mivorio.dev117207.app163584;

import java.text.ParsePosition;
import java.util.Date;

/** Reads the dates feeds and tags give: RFC 822, ISO 8601 or a bare year. */
final class DateParser {
    private static final String[] PATTERNS = {
        "EEE, dd MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm:ss zzz", "EEE, dd MMM yyyy HH:mm Z",
        "dd MMM yyyy HH:mm:ss Z", "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyy",
    };

    private DateParser() {
    }

    /** The date, or null when the text is empty or not a date. */
    static Date parse(String s) {
        if (s == null || s.trim().length() == 0) {
            return null;
        }
        String text = s.trim().replaceAll("Z$", "+0000").replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        for (String pattern : PATTERNS) {
            ParsePosition pos = new ParsePosition(0);
            Date date = DateFormatCache.getFormat(pattern, false).parse(text, pos);
            if (date != null && pos.getIndex() == text.length()) {
                return date;
            }
        }
        return null;
    }
}
