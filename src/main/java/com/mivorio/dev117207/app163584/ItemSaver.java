/*
 * Turns the values gathered in a FeedSink for one feed item into a database row when the item's
 * tag is handled. It fills gaps from fallback fields, picks a date and a thumbnail URL, builds a
 * plain-text summary with Jsoup, and inserts the row through the sink's ContentResolver. With
 * thumbnails enabled it downloads the image twice, once to read its size and once to decode a
 * downsampled bitmap. It then writes that bitmap as JPEG to the inserted row's URI.
 */
package com.mivorio.dev117207.app163584;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.xmlrules.sax.parser.ParseRule;
import com.xmlrules.sax.parser.RuleType;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

final class ItemSaver extends ParseRule {
   final FeedParserFactory owner;

   ItemSaver(FeedParserFactory owner, RuleType mode, String path, String... attributes) {
      super(mode, path, attributes);
      this.owner = owner;
   }

   @Override
   public final void handleTag(boolean isEmpty, Object userData) {
      FeedSink sink = (FeedSink)userData;
      // An empty tag clears the sink instead of saving; shouldSave false also skips saving.
      if (isEmpty) {
         sink.reset();
      } else if (sink.shouldSave) {
         ContentValues values = new ContentValues();
         if ((sink.description == null || sink.description.equals("")) && sink.encoded != null && !sink.encoded.equals("")) {
            sink.description = sink.encoded;
         }

         if ((sink.content == null || sink.content.equals("")) && sink.encoded != null && !sink.encoded.equals("")) {
            sink.content = sink.encoded;
         }

         // pubDate must be non-null here. A pubDate different from defaultDate counts as a real
         // date. Otherwise a non-empty updated value is copied into pubDate, and with neither the
         // row is flagged as undated.
         if (!sink.pubDate.equals(sink.defaultDate)) {
            sink.hasDate = true;
         } else if (sink.updated == null || sink.updated.equals("")) {
            sink.hasDate = false;
         } else {
            sink.pubDate = sink.updated;
            sink.hasDate = true;
         }

         if (sink.loadThumbnails && (sink.thumb == null || sink.thumb.equals(""))) {
            sink.thumb = sink.mediaLink;
         }

         // Each findImage call runs only if the earlier ones returned false; when all three fail,
         // the default thumbnail is used.
         if (sink.loadThumbnails && (sink.thumb == null || sink.thumb.equals("")) && !sink.findImage(sink.description) && !sink.findImage(sink.content) && !sink.findImage(sink.encoded)) {
            sink.thumb = sink.defaultThumb;
         }

         // Switch to the larger image size when enabled
         if (sink.useLargeImages && sink.thumb.contains("/192x/")) {
            // For example, a thumb ending in /192x/pic.jpg yields /736x/pic.jpg as mediaLink. The
            // thumb column keeps the small URL, and the title gains a trailing ellipsis.
            String largeImage = sink.thumb.replace("/192x/", "/736x/");
            if (largeImage != null && !largeImage.equals("")) {
               sink.mediaLink = largeImage;
               if (sink.title != null && !sink.title.equals("")) {
                  sink.title = sink.title + "...";
               }
            }
         }

         values.put("title", sink.title);
         values.put("link", sink.link);
         values.put("media_link", sink.mediaLink);
         values.put("description", sink.description);
         values.put("content", sink.content);
         values.put("channel_id", sink.channelId);
         values.put("pubdate", sink.pubDate);
         values.put("updated", sink.updated);
         values.put("thumb", sink.thumb);
         String description = sink.description;
         String content = sink.content;
         // The summary prefers description over content and reduces the markup to the body's
         // visible text.
         if (description != null && !description.equals("")) {
            content = description;
         }

         Document doc = Jsoup.parse(content);
         if (doc == null) {
            doc = Jsoup.parseBodyFragment(content);
         }

         if (doc != null) {
            content = doc.body().text();
         }

         int n;
         // Caps the summary at 300 characters, so a 450-character text keeps its first 300 and a
         // shorter one is kept whole.
         if (content.length() > 300) {
            n = 300;
         } else {
            n = content.length();
         }

         content = content.substring(0, n);
         values.put("summary", content);
         values.put("has_date", sink.hasDate);
         Bitmap thumb = null;
         if (sink.loadThumbnails && sink.thumb != null && !sink.thumb.equals("")) {
            InputStream is = null;

            try {
               is = (InputStream)(new URL(sink.thumb)).getContent();
               BufferedInputStream bs = new BufferedInputStream(is, 4096);
               BitmapFactory.Options opts = new BitmapFactory.Options();
               // First pass reads only the image size to pick a sample size near 100px
               opts.inJustDecodeBounds = true;
               // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and
               // returns no bitmap, which is why the URL is opened again below.
               BitmapFactory.decodeStream(new SkipFullyInputStream(bs), null, opts);
               if (opts.outWidth != -1 && opts.outHeight != -1) {
                  // The side farther from 100 pixels drives the sample size. For 800x600, width is
                  // farther (700 against 500); 800/100 is 8 and floor(log2 8) is 3, so
                  // inSampleSize is 8 and the bitmap decodes near 100x75. Images of 40000 pixels
                  // or fewer, such as 200x200, keep the default sample size.
                  boolean scaleByHeight = Math.abs(opts.outHeight - 100) >= Math.abs(opts.outWidth - 100);
                  if (opts.outHeight * opts.outWidth > 40000) {
                     opts.inSampleSize = (int)Math.pow(2.0D, Math.floor(Math.log(scaleByHeight ? opts.outHeight / 100 : opts.outWidth / 100) / Math.log(2.0D)));
                  }

                  opts.inJustDecodeBounds = false;
               } else {
                  // When the size is unknown, the second decode runs with no options, at full
                  // resolution.
                  opts = null;
               }

               bs.close();
               if (is != null) {
                  is.close();
               }

               is = (InputStream)(new URL(sink.thumb)).getContent();
               // A fresh stream is needed because the first pass consumed the previous one.
               bs = new BufferedInputStream(is, 4096);
               thumb = BitmapFactory.decodeStream(new SkipFullyInputStream(bs), null, opts);
               // A failed decode, like any exception below, blanks the thumb column.
               if (thumb == null) {
                  values.put("thumb", "");
               }

               bs.close();
               if (is != null) {
                  is.close();
               }
            } catch (Exception e) {
               values.put("thumb", "");
               if (is != null) {
                  try {
                     is.close();
                  } catch (IOException ignored) {
                  }
               }
            }
         }

         // The bitmap can only be written after the insert, because the returned row URI is its
         // target. Write failures are ignored and the row stays.
         Uri uri = sink.resolver.insert(FeedProvider.ITEMS_URI, values);
         if (thumb != null) {
            try {
               OutputStream os = sink.resolver.openOutputStream(uri, "w");
               thumb.compress(Bitmap.CompressFormat.JPEG, 50, os);
               os.flush();
               os.close();
            } catch (Exception e) {
            }
         }

      }
   }
}
