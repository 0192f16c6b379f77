/*
 * Gives the feed parser the paths of RSS 1.0 items and their fields, each step written as a
 * bracketed namespace then a local name.
 */
package com.mivorio.dev117207.app163584;

import java.util.HashMap;
import java.util.Map;

/** Rules for RSS 1.0 (RDF) items. */
class RdfFeedHandler extends FeedRules {
    static final String RSS1 = "[http://purl.org/rss/1.0/]";

    @Override
    public String getItemPath() {
        return "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF/" + RSS1 + "item";
    }

    @Override
    public Map getPathMap() {
        // Builds a new map on every call; ITEM maps to the item path itself, and the date comes
        // from the Dublin Core namespace.
        Map m = new HashMap();
        m.put("title", getItemPath() + "/" + RSS1 + "title");
        m.put("link", getItemPath() + "/" + RSS1 + "link");
        m.put("description", getItemPath() + "/" + RSS1 + "description");
        m.put("pubdate", getItemPath() + "/[http://purl.org/dc/elements/1.1/]date");
        m.put("encoded", getItemPath() + "/[http://purl.org/rss/1.0/modules/content/]encoded");
        m.put("ITEM", getItemPath());
        return m;
    }
}
