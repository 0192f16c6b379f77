/*
 * Stand-in for the outside feed parser library, which no registry serves: written here from what
 * the app calls. A namespace-aware pull parse that keeps the element path and hands each element
 * to the handlers registered for that exact path, in registration order.
 */
package com.xmlfeed.parser;

import com.xmlfeed.parser.handler.ElementHandler;
import com.xmlrules.sax.parser.RuleType;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedParser {
    /** The parser features every parse sets. */
    private static final Map<String, Boolean> DEFAULTS = Collections.singletonMap(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);

    private final Map<String, List<ElementHandler>> handlers = new HashMap<String, List<ElementHandler>>();
    private volatile boolean stopped;

    public FeedParser(ElementHandler... elementHandlers) {
        for (ElementHandler h : elementHandlers) {
            List<ElementHandler> list = handlers.get(h.getLocationPath());
            if (list == null) {
                handlers.put(h.getLocationPath(), list = new ArrayList<ElementHandler>());
            }
            list.add(h);
        }
    }

    /** Ends a running parse before its next event. */
    public void stop() {
        stopped = true;
    }

    public void parse(InputStream in, Object userData) throws FeedParseException {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            for (Map.Entry<String, Boolean> feature : DEFAULTS.entrySet()) {
                parser.setFeature(feature.getKey(), feature.getValue());
            }
            parser.setInput(in, null);
            StringBuilder path = new StringBuilder();
            List<Integer> marks = new ArrayList<Integer>();
            List<ElementHandler> none = Collections.emptyList();
            boolean rooted = false;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT && !stopped; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    rooted = true;
                    marks.add(path.length());
                    String ns = parser.getNamespace();
                    path.append('/').append(ns == null || ns.length() == 0 ? "" : "[" + ns + "]").append(parser.getName());
                    List<ElementHandler> matched = handlers.containsKey(path.toString()) ? handlers.get(path.toString()) : none;
                    for (ElementHandler h : matched) {
                        if (h.getType() == RuleType.TAG) {
                            h.handleTag(true, userData);
                        }
                    }
                    for (ElementHandler h : matched) {
                        if (h.getType() == RuleType.ATTRIBUTE) {
                            String[] names = h.getAttributeNames();
                            for (int i = 0; i < names.length; i++) {
                                h.handleParsedAttribute(i, attribute(parser, names[i]), userData);
                            }
                        }
                    }
                } else if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT) {
                    if (parser.getText().trim().length() > 0 && handlers.containsKey(path.toString())) {
                        for (ElementHandler h : handlers.get(path.toString())) {
                            if (h.getType() == RuleType.CHARACTER) {
                                h.handleParsedCharacters(parser.getText(), userData);
                            }
                        }
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if (handlers.containsKey(path.toString())) {
                        for (ElementHandler h : handlers.get(path.toString())) {
                            if (h.getType() == RuleType.TAG) {
                                h.handleTag(false, userData);
                            }
                        }
                    }
                    path.setLength(marks.remove(marks.size() - 1));
                }
            }
            if (!rooted && !stopped) {
                throw new FeedParseException("No root element");
            }
        } catch (XmlPullParserException e) {
            throw new FeedParseException(e.getMessage(), e);
        } catch (IOException e) {
            throw new FeedParseException(e.getMessage(), e);
        }
    }

    /** "[uri]local" names a namespaced attribute, a plain name one without a namespace. */
    private static String attribute(XmlPullParser parser, String name) {
        if (name.startsWith("[")) {
            int end = name.indexOf(']');
            return parser.getAttributeValue(name.substring(1, end), name.substring(end + 1));
        }
        return parser.getAttributeValue(XmlPullParser.NO_NAMESPACE, name);
    }
}
