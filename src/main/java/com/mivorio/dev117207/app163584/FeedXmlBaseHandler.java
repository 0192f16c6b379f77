/*
 * Stores the first registered attribute's value in the sink as feed_xmlbase and ignores later
 * indexes.
 */
package com.mivorio.dev117207.app163584;

import com.xmlrules.sax.parser.ParseRule;
import com.xmlrules.sax.parser.RuleType;

final class FeedXmlBaseHandler extends ParseRule {
   final AtomFeedHandler owner;

   FeedXmlBaseHandler(AtomFeedHandler owner, RuleType mode, String path, String... attributes) {
      super(mode, path, attributes);
      this.owner = owner;
   }

   @Override
   public final void handleParsedAttribute(int attrIndex, String attrValue, Object userData) {
      FeedSink sink = (FeedSink)userData;
      switch(attrIndex) {
      case 0:
         // A null value is skipped, so the sink is left untouched for that element.
         if (attrValue != null) {
            sink.setValue("feed_xmlbase", attrValue);
         }
      default:
      }
   }
}
