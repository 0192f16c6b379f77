/*
 * Supplies the XML paths the rule parser uses for Atom feeds. Each entry sits under feed/entry in
 * the Atom namespace, and its text children map to the generic keys shared by all feed rules.
 * Extra attribute rules read each entry's link attributes and the xml:base values found on both
 * the entry and the feed.
 */
package com.mivorio.dev117207.app163584;

import com.xmlrules.sax.parser.ParseRule;
import com.xmlrules.sax.parser.RuleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Rules for Atom entries. */
final class AtomFeedHandler extends FeedRules {
    private static final String A = "[http://www.w3.org/2005/Atom]";
    private static final String BASE = "[http://www.w3.org/XML/1998/namespace]base";

    @Override
    public String getItemPath() {
        // Every path segment carries its namespace in brackets in front of the local name, which
        // gives /[ns]feed/[ns]entry.
        return "/" + A + "feed/" + A + "entry";
    }

    @Override
    public Map getPathMap() {
        Map m = new HashMap();
        m.put("title", getItemPath() + "/" + A + "title");
        // Atom's summary is filed under the generic "description" key, and published is filed
        // under "pubdate".
        m.put("description", getItemPath() + "/" + A + "summary");
        m.put("content", getItemPath() + "/" + A + "content");
        m.put("pubdate", getItemPath() + "/" + A + "published");
        m.put("updated", getItemPath() + "/" + A + "updated");
        m.put("ITEM", getItemPath());
        return m;
    }

    @Override
    public void addExtraRules(ArrayList<ParseRule> rules) {
        // Takes the rel, type and href attributes of every link element inside an entry.
        rules.add(new AtomLinkHandler(this, RuleType.ATTRIBUTE, getItemPath() + "/" + A + "link", "rel", "type", "href"));
        rules.add(new XmlBaseHandler(this, RuleType.ATTRIBUTE, getItemPath(), BASE));
        rules.add(new FeedXmlBaseHandler(this, RuleType.ATTRIBUTE, "/" + A + "feed", BASE));
    }
}
