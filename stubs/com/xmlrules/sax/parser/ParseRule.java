/*
 * Stand-in for the outside XML rules library, which no registry serves: written here from what
 * the app calls. A rule bound to one element path; subclasses override the callbacks they need.
 */
package com.xmlrules.sax.parser;

import com.xmlfeed.parser.handler.ElementHandler;

public class ParseRule implements ElementHandler {
    private final RuleType type;
    private final String path;
    private final String[] attributeNames;

    public ParseRule(RuleType type, String path, String... attributeNames) {
        this.type = type;
        this.path = path;
        this.attributeNames = attributeNames == null ? new String[0] : attributeNames;
    }

    @Override
    public RuleType getType() {
        return type;
    }

    @Override
    public String getLocationPath() {
        return path;
    }

    @Override
    public String[] getAttributeNames() {
        return attributeNames;
    }

    @Override
    public void handleTag(boolean isStartTag, Object userData) {
    }

    @Override
    public void handleParsedAttribute(int index, String value, Object userData) {
    }

    @Override
    public void handleParsedCharacters(String text, Object userData) {
    }
}
