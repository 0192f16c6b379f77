/*
 * Base for feed-format rule sets: a subclass supplies the item path and field paths, and these
 * methods add the matching ParseRule objects to a caller's list. Media rules cover several
 * thumbnail locations under each item, and a Media RSS group is handled under getGroupPath.
 * addExtraRules is an empty hook for format-specific rules. Several rules write the same thumb
 * key, so which URL is kept depends on FeedSink.setValue and on document order.
 */
package com.mivorio.dev117207.app163584;

import com.xmlrules.sax.parser.ParseRule;
import com.xmlrules.sax.parser.RuleType;

import java.util.ArrayList;
import java.util.Map;

abstract class FeedRules {
   public abstract String getItemPath();

   public abstract Map getPathMap();

   public void addMediaRules(ArrayList<ParseRule> rules, boolean includeGroupThumb, boolean includeMediaContent) {
      rules.add(new MediaThumbnailRule(this, RuleType.ATTRIBUTE, this.getItemPath() + "/[http://search.yahoo.com/mrss/]thumbnail", "url"));
      // The Media RSS namespace is registered both with and without a trailing slash, so
      // thumbnails match either spelling.
      rules.add(new ThumbnailRule(this, RuleType.ATTRIBUTE, this.getItemPath() + "/[http://search.yahoo.com/mrss]thumbnail", "url"));
      rules.add(new NestedThumbnailRule(this, RuleType.ATTRIBUTE, this.getItemPath() + "/[http://search.yahoo.com/mrss/]content/[http://search.yahoo.com/mrss/]thumbnail", "url"));
      // The attribute order given here fixes the index each handler receives; for EnclosureRule,
      // type is index 0 and url is index 1.
      rules.add(new EnclosureRule(this, RuleType.ATTRIBUTE, this.getItemPath() + "/enclosure", "type", "url", "length"));
      if (includeMediaContent) {
         rules.add(new MediaContentThumbRule(this, RuleType.ATTRIBUTE, this.getItemPath() + "/[http://search.yahoo.com/mrss/]content", "url", "type"));
      }

      rules.add(new AtomLinkRule(this, RuleType.ATTRIBUTE, this.getItemPath() + "/[http://www.w3.org/2005/Atom]link", "type", "rel", "href"));
      FeedParserFactory.addTextRule(rules, "thumb", this.getItemPath() + "/image/url");
      FeedParserFactory.addTextRule(rules, "thumb", this.getItemPath() + "/image");
      if (includeGroupThumb) {
         rules.add(new ChannelThumbRule(this, RuleType.ATTRIBUTE, this.getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", "url"));
      }

   }

   public void addGroupRules(ArrayList<ParseRule> rules) {
      rules.add(new GroupThumbRule(this, RuleType.ATTRIBUTE, this.getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", "url"));
      rules.add(new VideoFormatRule(this, RuleType.ATTRIBUTE, this.getGroupPath() + "/[http://search.yahoo.com/mrss/]content", "url", "[http://gdata.youtube.com/schemas/2007]format"));
      FeedParserFactory.addTextRule(rules, "updated", this.getGroupPath() + "/[http://gdata.youtube.com/schemas/2007]uploaded");
      FeedParserFactory.addTextRule(rules, "description", this.getGroupPath() + "/[http://search.yahoo.com/mrss/]description");
   }

   public String getGroupPath() {
      return this.getItemPath() + "/[http://search.yahoo.com/mrss/]group";
   }

   public void addExtraRules(ArrayList<ParseRule> rules) {
   }
}
