/*
 * Reads an Atom link's type, rel and href, in that attribute order. At href it stores the value as
 * an image enclosure or as the item link, depending on type and rel.
 */
package com.mivorio.dev117207.app163584;

import com.xmlrules.sax.parser.ParseRule;
import com.xmlrules.sax.parser.RuleType;

final class AtomLinkRule extends ParseRule {
   final FeedRules owner;
   private String type = "";
   private String rel = "";
   private String href = "";

   AtomLinkRule(FeedRules owner, RuleType mode, String path, String... attributes) {
      super(mode, path, attributes);
      this.owner = owner;
   }

   @Override
   public final void handleParsedAttribute(int attrIndex, String attrValue, Object userData) {
      FeedSink sink = (FeedSink)userData;
      switch(attrIndex) {
      case 0:
         this.type = attrValue;
         break;
      case 1:
         this.rel = attrValue;
         break;
      // The href is judged against the type and rel kept from the earlier calls on this instance.
      case 2:
         this.href = attrValue;
         // For type image/jpeg with rel enclosure, href becomes both media_link and thumb.
         if (this.type != null && this.type.indexOf("image") != -1 && this.rel != null && this.rel.equals("enclosure")) {
            sink.setValue("media_link", this.href);
            sink.setValue("thumb", this.href);
         }

         // A null type or rel counts as a match, but the empty-string defaults do not. Rel self or
         // alternate with type text/html sets link.
         if (this.type == null || this.type.equals("text/html")) {
            if (this.rel == null || this.rel.equals("self") || this.rel.equals("alternate")) {
               sink.setValue("link", attrValue);
            }
         }
      default:
      }
   }
}
