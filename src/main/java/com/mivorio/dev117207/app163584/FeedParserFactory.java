/*
 * Builds parse rules from a FeedRules path map. The ITEM entry becomes an ItemSaver tag rule, and
 * every other key becomes a text rule that stores that element's characters under the key. Media,
 * group and extra rules from the format are then appended.
 */
package com.mivorio.dev117207.app163584;

import com.xmlrules.sax.parser.ParseRule;
import com.xmlrules.sax.parser.RuleType;

import java.util.ArrayList;
import java.util.Map;

/** Turns a feed format's rules into the parse rules RssService hands the parser. */
public class FeedParserFactory {

    static void addTextRule(ArrayList<ParseRule> rules, String key, String path) {
        rules.add(new AttributeHandler(RuleType.CHARACTER, path, new String[0], key));
    }

    void addHandler(ArrayList list, FeedRules format, boolean hasMedia, boolean youTube, boolean includeMediaContent) {
        ArrayList<ParseRule> rules = new ArrayList<ParseRule>();
        for (Object o : format.getPathMap().entrySet()) {
            Map.Entry e = (Map.Entry) o;
            if ("ITEM".equals(e.getKey())) {
                rules.add(new ItemSaver(this, RuleType.TAG, (String) e.getValue()));
            } else {
                addTextRule(rules, (String) e.getKey(), (String) e.getValue());
            }
        }
        if (hasMedia || youTube) {
            format.addMediaRules(rules, youTube, includeMediaContent);
        }
        if (youTube) {
            format.addGroupRules(rules);
        }
        format.addExtraRules(rules);
        // Rules are collected locally and appended to the caller's list in one step, in the order
        // built.
        list.addAll(rules);
    }
}
