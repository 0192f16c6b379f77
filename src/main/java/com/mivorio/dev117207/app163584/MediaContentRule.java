/*
 * Records a media:content url and, once its type arrives, stores that url as media_link when the
 * type contains image.
 */
package com.mivorio.dev117207.app163584;

import com.xmlrules.sax.parser.ParseRule;
import com.xmlrules.sax.parser.RuleType;

final class MediaContentRule extends ParseRule {
   final RssRules owner;
   private String mediaUrl = "";
   private String mediaType = "";

   MediaContentRule(RssRules owner, RuleType mode, String path, String... attributes) {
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
         // The url comes at index 0 and the type at index 1, so this check uses the url from the
         // earlier call. For type video/mp4 nothing is stored.
         if (this.mediaType != null && this.mediaType.indexOf("image") != -1) {
            sink.setValue("media_link", this.mediaUrl);
         }
      default:
      }
   }
}
