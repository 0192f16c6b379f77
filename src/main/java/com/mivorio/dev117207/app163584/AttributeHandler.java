/*
 * Stores an element's text content in the sink under the field name given at construction.
 */
package com.mivorio.dev117207.app163584;

import com.xmlrules.sax.parser.ParseRule;
import com.xmlrules.sax.parser.RuleType;

final class AttributeHandler extends ParseRule {
   final String attrName;

   AttributeHandler(RuleType mode, String path, String[] attributes, String attrName) {
      super(mode, path, attributes);
      this.attrName = attrName;
   }

   @Override
   public final void handleParsedCharacters(String bodyText, Object userData) {
      FeedSink sink = (FeedSink)userData;
      // Only leading whitespace is stripped, so text that starts with spaces and ends with a
      // newline keeps its trailing newline.
      sink.setValue(this.attrName, bodyText.replaceAll("^\\s+", ""));
   }
}
