/*
 * Stand-in for the outside XML rules library, which no registry serves: written here from what
 * the app calls. What a rule reacts to: the tag itself, its attributes, or its text.
 */
package com.xmlrules.sax.parser;

public enum RuleType {
    TAG, ATTRIBUTE, CHARACTER
}
