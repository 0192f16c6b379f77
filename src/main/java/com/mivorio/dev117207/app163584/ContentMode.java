package com.mivorio.dev117207.app163584;

/** How an entry screen shows an entry: its stored HTML, or the page its link names. */
enum ContentMode {
    SHOW_RSS_CONTENT, SHOW_WEB_PAGE
}
