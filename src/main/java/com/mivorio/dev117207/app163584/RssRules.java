/*
 * Describes the RSS 2.0 layout for the parser: the item path, the element path for each stored
 * field, and extra rules for the channel image and, optionally, media:content.
 */
package com.mivorio.dev117207.app163584;

import com.xmlrules.sax.parser.ParseRule;
import com.xmlrules.sax.parser.RuleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class RssRules extends FeedRules {
   private boolean includeMediaContent = false;

   public RssRules(boolean includeMediaContent) {
      this.includeMediaContent = includeMediaContent;
   }

   @Override
   public final Map getPathMap() {
      // A new map is built on each call. The ITEM key maps to the item element itself; the other
      // keys map to per-item child elements.
      Map m = new HashMap();
      m.put("title", "/rss/channel/item/title");
      m.put("link", "/rss/channel/item/link");
      m.put("description", "/rss/channel/item/description");
      m.put("pubdate", "/rss/channel/item/pubDate");
      m.put("encoded", "/rss/channel/item/[http://purl.org/rss/1.0/modules/content/]encoded");
      m.put("ITEM", "/rss/channel/item");
      return m;
   }

   @Override
   public final void addExtraRules(ArrayList<ParseRule> rules) {
      FeedParserFactory.addTextRule(rules, "channel_image", "/rss/channel/image/url");
      // includeMediaContent, fixed at construction, decides whether image-typed media:content URLs
      // become media_link.
      if (this.includeMediaContent) {
         rules.add(new MediaContentRule(this, RuleType.ATTRIBUTE, "/rss/channel/item/[http://search.yahoo.com/mrss/]content", "url", "type"));
      }

   }

   @Override
   public final String getItemPath() {
      return "/rss/channel/item";
   }
}
