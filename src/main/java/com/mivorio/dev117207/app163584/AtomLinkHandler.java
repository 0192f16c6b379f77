/*
 * Reads an Atom link element's rel, type and href attributes and, once href arrives, stores href
 * in the sink as the item link or as an image enclosure.
 */
package com.mivorio.dev117207.app163584;

import com.xmlrules.sax.parser.ParseRule;
import com.xmlrules.sax.parser.RuleType;

final class AtomLinkHandler extends ParseRule {
   final AtomFeedHandler owner;
   private String href = "";
   private String rel = "";
   private String type = "";

   AtomLinkHandler(AtomFeedHandler owner, RuleType mode, String path, String... attributes) {
      super(mode, path, attributes);
      this.owner = owner;
   }

   @Override
   public final void handleParsedAttribute(int attrIndex, String attrValue, Object userData) {
      FeedSink sink = (FeedSink)userData;
      switch(attrIndex) {
      case 0:
         this.rel = attrValue;
         break;
      case 1:
         this.type = attrValue;
         break;
      // The href checks read rel and type stored by earlier calls on this same instance, so
      // indexes 0 and 1 must be handled before index 2.
      case 2:
         this.href = attrValue;
         // A null type or rel counts as a match, but the empty-string defaults do not. For
         // example, type text/html with rel alternate stores href under link.
         if ((this.type == null || this.type.equals("text/html")) && (this.rel == null || this.rel.equals("self") || this.rel.equals("alternate"))) {
            sink.setValue("link", attrValue);
         }

         // For example, type image/png with rel enclosure writes href to both media_link and
         // thumb.
         if (this.type != null && this.type.indexOf("image") != -1 && this.rel != null && this.rel.equals("enclosure")) {
            sink.setValue("media_link", attrValue);
            sink.setValue("thumb", attrValue);
         }
      default:
      }
   }
}
