/*
 * Reads a media:content url and type. For image types it stores the url as media_link, and also as
 * thumb when no thumbnail is set yet.
 */
package com.mivorio.dev117207.app163584;

import com.xmlrules.sax.parser.ParseRule;
import com.xmlrules.sax.parser.RuleType;

final class MediaContentThumbRule extends ParseRule {
   final FeedRules owner;
   private String mediaUrl = "";
   private String mediaType = "";

   MediaContentThumbRule(FeedRules owner, RuleType mode, String path, String... attributes) {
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
         this.mediaType = attrValue;
         if (this.mediaType != null && this.mediaType.indexOf("image") != -1) {
            // Only an exactly empty thumb is filled, so an earlier thumbnail wins. media_link is
            // overwritten for every image-typed entry.
            if ("".equals(sink.thumb)) {
               sink.setValue("thumb", this.mediaUrl);
            }

            sink.setValue("media_link", this.mediaUrl);
         }
      default:
      }

   }
}
