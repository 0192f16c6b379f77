/*
 * Reads an enclosure's type and url and, when the type mentions image, stores the url as the item
 * thumbnail.
 */
package com.mivorio.dev117207.app163584;

import com.xmlrules.sax.parser.ParseRule;
import com.xmlrules.sax.parser.RuleType;

final class EnclosureRule extends ParseRule {
   final FeedRules owner;
   private String linkType = "";
   private String enclosureUrl = "";

   EnclosureRule(FeedRules owner, RuleType mode, String path, String... attributes) {
      super(mode, path, attributes);
      this.owner = owner;
   }

   @Override
   public final void handleParsedAttribute(int attrIndex, String attrValue, Object userData) {
      FeedSink sink = (FeedSink)userData;
      switch(attrIndex) {
      case 0:
         this.linkType = attrValue;
         break;
      case 1:
         this.enclosureUrl = attrValue;
         // The url at index 1 is judged by the type stored at index 0; for type image/jpeg the url
         // becomes thumb. The length at index 2 is ignored.
         if (this.linkType != null && this.linkType.indexOf("image") != -1) {
            sink.setValue("thumb", this.enclosureUrl);
         }
         break;
      default:
      }

   }
}
