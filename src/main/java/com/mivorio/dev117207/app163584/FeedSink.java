/*
 * Holds the values that feed parsing gathers for one item at a time, along with a few feed-wide
 * values that outlive each item. Callers pass values by key through setValue, which ignores null
 * or empty text, so an earlier value is kept. reset clears the per-item fields between items,
 * while the channel image, the feed base and the default date stay. findImage fills the thumb from
 * the first image tag found in a piece of HTML.
 */
package com.mivorio.dev117207.app163584;

import android.content.ContentResolver;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.util.Date;

/** What the feed rules collect for the item being parsed; ItemSaver stores it as one row. */
final class FeedSink {
    final ContentResolver resolver;
    final long channelId;
    final boolean loadThumbnails;
    final boolean useLargeImages;
    /**
     * reset sets this back to true for each item, whatever the previous item left in it.
     */
    boolean shouldSave;
    /**
     * reset clears this flag; no method in this class sets it to true.
     */
    boolean hasDate;
    String title = "", link = "", mediaLink = "", description = "", content = "", encoded = "", pubDate = "",
            updated = "", thumb = "", defaultThumb = "", xmlBase = "", feedXmlBase = "";
    /**
     * Formatted once per sink from the current time, using an RFC 822 style pattern, and used as
     * pubDate for every item whose feed gives no date.
     */
    final String defaultDate;

    FeedSink(ContentResolver resolver, long channelId, boolean loadThumbnails, boolean useLargeImages) {
        this.resolver = resolver;
        this.channelId = channelId;
        this.loadThumbnails = loadThumbnails;
        this.useLargeImages = useLargeImages;
        this.defaultDate = DateFormatCache.getFormat("EEE, dd MMM yyyy HH:mm:ss Z", false).format(new Date());
        // The first item gets the default date too, even if reset is never called before it.
        this.pubDate = defaultDate;
    }

    /** Starts a new item; the feed's default thumb, date and base stay. */
    void reset() {
        title = link = mediaLink = description = content = encoded = updated = thumb = xmlBase = "";
        pubDate = defaultDate;
        hasDate = false;
        shouldSave = true;
    }

    void setValue(String key, String value) {
        // Null or empty values return early, so a later empty tag cannot wipe an earlier value;
        // for example, a title followed by an empty title keeps the first title.
        if (value == null || value.length() == 0) {
            return;
        }
        // Keys are matched exactly and case-sensitively, so the date key must be "pubdate" in
        // lower case; an unknown key is dropped without error.
        if (key.equals("title")) title = value;
        else if (key.equals("link")) link = value;
        else if (key.equals("description")) description = value;
        else if (key.equals("encoded")) encoded = value;
        else if (key.equals("content")) content = value;
        else if (key.equals("updated")) updated = value;
        else if (key.equals("thumb")) thumb = value;
        else if (key.equals("pubdate")) pubDate = value;
        else if (key.equals("media_link")) mediaLink = value;
        else if (key.equals("channel_image")) defaultThumb = value;
        else if (key.equals("xmlbase")) xmlBase = value;
        else if (key.equals("feed_xmlbase")) feedXmlBase = value;
    }

    /** Takes the first image of the HTML as the thumb. */
    boolean findImage(String html) {
        // A null html and HTML with no img carrying a src both return false and leave thumb
        // unchanged.
        Element img = html == null ? null : Jsoup.parse(html).select("img[src]").first();
        if (img == null) {
            return false;
        }
        // src is taken as written, so it may be a relative URL.
        thumb = img.attr("src");
        return true;
    }
}
