/*
 * Writes every attribute value it receives to the sink's thumb field. It is registered for
 * media:thumbnail under each item, using the namespace without a trailing slash.
 */
package com.mivorio.dev117207.app163584;

import com.xmlrules.sax.parser.ParseRule;
import com.xmlrules.sax.parser.RuleType;

final class ThumbnailRule extends ParseRule {
   final FeedRules owner;

   ThumbnailRule(FeedRules owner, RuleType mode, String path, String... attributes) {
      super(mode, path, attributes);
      this.owner = owner;
   }

   @Override
   public final void handleParsedAttribute(int attrIndex, String attrValue, Object userData) {
      FeedSink sink = (FeedSink)userData;
      sink.setValue("thumb", attrValue);
   }
}
