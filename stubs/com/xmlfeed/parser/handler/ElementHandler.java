/*
 * Stand-in for the outside feed parser library, which no registry serves: written here from what
 * the app calls. What FeedParser calls for an element whose path matches getLocationPath().
 */
package com.xmlfeed.parser.handler;

import com.xmlrules.sax.parser.RuleType;

public interface ElementHandler {
    RuleType getType();

    /** "/" separated local names, each prefixed by "[namespace-uri]" when it has one. */
    String getLocationPath();

    String[] getAttributeNames();

    void handleTag(boolean isStartTag, Object userData);

    void handleParsedAttribute(int index, String value, Object userData);

    void handleParsedCharacters(String text, Object userData);
}
