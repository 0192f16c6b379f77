/*
 * Stand-in for the outside feed parser library, which no registry serves: written here from what
 * the app calls.
 */
package com.xmlfeed.parser;

public class FeedParseException extends RuntimeException {
    public FeedParseException(String message) {
        super(message);
    }

    public FeedParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
