package com.mivorio.dev117207.app163584;

import com.xmlrules.sax.parser.ParseRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The media rules of RDF items; RdfFeedHandler saves the items. */
final class RdfMediaHandler extends RdfFeedHandler {

    @Override
    public Map getPathMap() {
        return new HashMap();
    }

    @Override
    public void addExtraRules(ArrayList<ParseRule> rules) {
        addMediaRules(rules, false, true);
    }
}
