/*
 * Picks a media:content url inside a Media RSS group by its format attribute and stores it as
 * media_link.
 */
package com.mivorio.dev117207.app163584;

import com.xmlrules.sax.parser.ParseRule;
import com.xmlrules.sax.parser.RuleType;

final class VideoFormatRule extends ParseRule {
   final FeedRules owner;
   private String mediaUrl = "";
   private String format = "";

   VideoFormatRule(FeedRules owner, RuleType mode, String path, String... attributes) {
      super(mode, path, attributes);
      this.owner = owner;
   }

   @Override
   public final void handleParsedAttribute(int attrIndex, String attrValue, Object userData) {
      FeedSink sink = (FeedSink)userData;
      switch(attrIndex) {
      case 0:
         this.mediaUrl = attrValue;
         break;
      case 1:
         this.format = attrValue;
         // Only the exact string 5 matches, and then the url from index 0 is stored. Any other
         // format leaves media_link untouched by this rule.
         if (this.format != null && this.format.equals("5")) {
            sink.setValue("media_link", this.mediaUrl);
         }
      default:
      }
   }
}
