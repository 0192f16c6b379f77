/*
 * Runs RssService against a local HTTP server and checks what it leaves behind, the toasts it
 * shows, and the feed screen built on its rows. The static helpers build RSS 2.0, Atom and RDF
 * bodies and small PNGs, and serve them from LocalServer. fetch builds the service intent,
 * Host.run handles it on the test thread, and rows reads the provider back keyed by title. Each
 * channel id keeps one test's rows apart from another's. The screen test goes from the service
 * results to the list, then to the pager, then to sharing.
 */
package com.mivorio.dev117207.app163584;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * "word " repeated 90 times is 450 characters, so item Three's summary is expected to be cut
     * to 300.
     */
    static final String LONG = "word ".repeat(90);

    /**
     * Encodes a blank 4x4 RGB image as PNG, so thumbnail URLs resolve to a real image body.
     */
    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * The try-with-resources closes the gzip stream, which writes its trailer before toByteArray;
     * reading the buffer inside the block would give a truncated member.
     */
    static byte[] gzip(String s) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(out)) {
            z.write(s.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    /**
     * Every image URL is prefixed with img, the server base. One has an image enclosure with both
     * a plain url and a namespaced x:url, and the test expects the plain one. Two has only an
     * audio enclosure plus an inline img in content:encoded, so its thumbnail should come from the
     * inline image. Three has no image at all and should fall back to the channel image. Only One
     * has a pubDate.
     */
    static String rss(String img) {
        return "<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\" xmlns:x=\"urn:x\">"
                + "<channel><title>T</title><image><url>" + img + "/channel.png</url></image>"
                + "<item><title>One</title><link>http://a.example/1</link>"
                + "<description><![CDATA[<p>Hello <b>world</b></p>]]></description>"
                + "<pubDate>Mon, 01 Dec 2025 10:00:00 +0000</pubDate>"
                + "<enclosure type=\"image/png\" url=\"" + img + "/enc.png\" x:url=\"" + img + "/other.png\" length=\"1\"/></item>"
                + "<item><title>Two</title><link>http://a.example/2</link>"
                + "<content:encoded><![CDATA[<p>Body <img src=\"" + img + "/inline.png\"/> text</p>]]></content:encoded>"
                + "<enclosure type=\"audio/mpeg\" url=\"http://a.example/2.mp3\"/></item>"
                + "<item><title>Three</title><link>http://a.example/3</link><description>" + LONG + "</description></item>"
                + "</channel></rss>";
    }

    /**
     * A1 carries an alternate link and an image enclosure link. A2 mixes a rel-less link with a
     * rel="edit" link, and offers two media:content formats; the test expects the mp4 one and the
     * group thumbnail.
     */
    static String atom(String img) {
        return "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:media=\"http://search.yahoo.com/mrss/\""
                + " xmlns:yt=\"http://gdata.youtube.com/schemas/2007\">"
                + "<entry><title>A1</title><link rel=\"alternate\" type=\"text/html\" href=\"http://b.example/1\"/>"
                + "<link rel=\"enclosure\" type=\"image/png\" href=\"" + img + "/a1.png\"/><summary>Sum</summary>"
                + "<updated>2025-12-01T10:00:00Z</updated></entry>"
                + "<entry><title>A2</title><link href=\"http://b.example/2\"/><link rel=\"edit\" href=\"http://b.example/edit\"/>"
                + "<content>Content text</content><media:group>"
                + "<media:content url=\"http://b.example/v.3gp\" yt:format=\"1\"/><media:content url=\"http://b.example/v.mp4\" yt:format=\"5\"/>"
                + "<media:thumbnail url=\"" + img + "/g.png\"/></media:group></entry></feed>";
    }

    /**
     * RSS 1.0 body with no channel element; R1 carries a dc:date and R2 carries none.
     */
    static final String RDF = "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns=\"http://purl.org/rss/1.0/\""
            + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
            + "<item><title>R1</title><link>http://c.example/1</link><description>D1</description><dc:date>2025-12-01</dc:date></item>"
            + "<item><title>R2</title><link>http://c.example/2</link><description>D2</description></item></rdf:RDF>";

    /**
     * The channel id is what the rows are later filtered by; the two flags select media and video
     * handling for the fetch.
     */
    static Intent fetch(String url, long channel, boolean media, boolean youTube) {
        return new Intent(Host.app(), RssService.class).putExtra("URL", url).putExtra("CHANNEL_ID", channel)
                .putExtra("MEDIA_SUPPORT", media).putExtra("YOU_TUBE_FEED", youTube);
    }

    /**
     * Rows are keyed by title, so two items with the same title would overwrite each other; the
     * test titles are all distinct. Every column is copied, including _id.
     */
    static Map<String, ContentValues> rows(long channel) {
        Map<String, ContentValues> rows = new HashMap<>();
        try (Cursor c = Host.app().getContentResolver().query(FeedProvider.ITEMS_URI, null, "channel_id=?",
                new String[] {String.valueOf(channel)}, null)) {
            while (c.moveToNext()) {
                ContentValues v = new ContentValues();
                android.database.DatabaseUtils.cursorRowToContentValues(c, v);
                rows.put(v.getAsString("title"), v);
            }
        }
        return rows;
    }

    @Test
    public void rssAtomAndRdfFeedsLandInTheProvider() throws Exception {
        try (LocalServer server = new LocalServer()) {
            String img = server.url("");
            for (String name : new String[] {"/channel.png", "/enc.png", "/inline.png", "/a1.png", "/g.png"}) {
                server.serve(name, "application/octet-stream", png());
            }
            // The .gz path makes the server add Content-Encoding: gzip, so the service has to
            // inflate the body before parsing.
            server.serve("/rss.xml.gz", "application/rss+xml", gzip(rss(img)));
            server.serve("/atom.xml", "application/atom+xml", atom(img).getBytes(StandardCharsets.UTF_8));
            server.serve("/rdf.xml", "application/rdf+xml", RDF.getBytes(StandardCharsets.UTF_8));
            // Atom runs with media off and the video flag on; RSS and RDF run with media on.
            Host.run(fetch(server.url("/rss.xml.gz"), 1, true, false));
            Host.run(fetch(server.url("/atom.xml"), 2, false, true));
            Host.run(fetch(server.url("/rdf.xml"), 3, true, false));
        }
        // Only the first two broadcasts are pinned: the start and processed actions from the first
        // fetch.
        assertEquals(java.util.List.of("FEED_STARTING", "FEED_PROCESSED"), Host.actions().subList(0, 2));

        Map<String, ContentValues> rss = rows(1);
        assertEquals(3, rss.size());
        ContentValues one = rss.get("One");
        assertEquals("http://a.example/1", one.getAsString("link"));
        // The CDATA "<p>Hello <b>world</b></p>" is expected with its tags stripped from the
        // summary.
        assertEquals("Hello world", one.getAsString("summary"));
        assertTrue(one.getAsString("thumb").endsWith("/enc.png"));
        assertEquals("Mon, 01 Dec 2025 10:00:00 +0000", one.getAsString("pubdate"));
        assertEquals(1, (int) one.getAsInteger("has_date"));
        ContentValues two = rss.get("Two");
        assertTrue(two.getAsString("description").contains("<img"));
        assertTrue(two.getAsString("thumb").endsWith("/inline.png"));
        assertEquals("Body text", two.getAsString("summary"));
        assertEquals(0, (int) two.getAsInteger("has_date"));
        ContentValues three = rss.get("Three");
        // 450 characters in, 300 out.
        assertEquals(300, three.getAsString("summary").length());
        assertTrue(three.getAsString("thumb").endsWith("/channel.png"));
        // read() returns -1 at end of stream, so any value from 0 up shows that content is stored
        // under the item's own URI.
        assertTrue(Host.app().getContentResolver().openInputStream(
                android.content.ContentUris.withAppendedId(FeedProvider.ITEMS_URI, one.getAsLong("_id"))).read() >= 0);

        Map<String, ContentValues> atom = rows(2);
        assertEquals("http://b.example/1", atom.get("A1").getAsString("link"));
        assertTrue(atom.get("A1").getAsString("media_link").endsWith("/a1.png"));
        assertEquals("2025-12-01T10:00:00Z", atom.get("A1").getAsString("pubdate"));
        assertEquals("http://b.example/2", atom.get("A2").getAsString("link"));
        // Of the 3gp (yt:format 1) and the mp4 (yt:format 5), the mp4 is expected as the media
        // link.
        assertEquals("http://b.example/v.mp4", atom.get("A2").getAsString("media_link"));
        assertTrue(atom.get("A2").getAsString("thumb").endsWith("/g.png"));
        assertEquals("Content text", atom.get("A2").getAsString("summary"));

        Map<String, ContentValues> rdf = rows(3);
        assertEquals(2, rdf.size());
        assertEquals("D1", rdf.get("R1").getAsString("summary"));
        assertEquals("2025-12-01", rdf.get("R1").getAsString("pubdate"));
        assertEquals(0, (int) rdf.get("R2").getAsInteger("has_date"));
    }

    @Test
    public void errorsAreShownAndNothingIsInserted() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // The item's title is never closed before </channel>, so parsing fails.
            server.serve("/broken.xml", "text/xml", "<rss><channel><item><title>x</channel></rss>".getBytes());
            Host.run(fetch(server.url("/broken.xml"), 4, true, false));
            // Toasts are posted to the main looper, which must idle before the latest toast can be
            // read.
            Host.idle();
            assertEquals(Host.app().getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());
        }
        // The reserved .invalid domain never resolves, which gives the host-resolution error.
        Host.run(fetch("http://no-such-host.invalid/feed.xml", 4, true, false));
        Host.idle();
        assertEquals(Host.app().getString(R.string.unable_to_resolve_host), ShadowToast.getTextOfLatestToast());
        try (LocalServer server = new LocalServer()) {
            // a 404 without a body is no feed
            Host.run(fetch(server.url("/empty.xml"), 4, true, false));
            Host.idle();
            assertEquals(Host.app().getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());
        }
        // A bare "feed.xml" has no scheme or host, which gives the invalid URL message.
        Host.run(fetch("feed.xml", 4, true, false));
        Host.idle();
        assertEquals(Host.app().getString(R.string.invalid_url_unable_to_process_data), ShadowToast.getTextOfLatestToast());
        // None of the four failed fetches on channel 4 inserted a row.
        assertEquals(0, rows(4).size());

        // a destroyed service ends its worker thread
        java.util.Set<Thread> started = rssWorkers();
        org.robolectric.android.controller.ServiceController<RssService> service = Robolectric.buildService(RssService.class).create();
        java.util.Set<Thread> worker = rssWorkers();
        worker.removeAll(started);
        assertEquals(1, worker.size());
        service.destroy();
        // The thread ends asynchronously, so Host.await polls while idling the looper.
        Host.await(() -> !worker.iterator().next().isAlive());
    }

    /**
     * Filters by the name given to the worker thread of the IntentService named RssService.
     */
    static java.util.Set<Thread> rssWorkers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("IntentService[RssService]"))
                .collect(java.util.stream.Collectors.toSet());
    }

    @Test
    public void screenListsRefreshesOpensAndSharesEntries() throws Exception {
        // setup() starts the feed fetch, so its intent sits among the started services.
        Youtube17745 screen = Robolectric.buildActivity(Youtube17745.class).setup().get();
        Intent started = shadowOf(Host.app()).getNextStartedService();
        assertEquals(screen.getString(R.string.Youtube17745_rss_feed_url), started.getStringExtra("URL"));
        ListView list = screen.getListView();
        // Before any data the adapter holds one row, and later counts subtract it.
        assertEquals(1, list.getAdapter().getCount());

        try (LocalServer server = new LocalServer()) {
            // The image URLs point at port 1, which this server does not serve; the test only
            // counts rows.
            server.serve("/videos.xml", "application/rss+xml", rss("http://127.0.0.1:1").getBytes(StandardCharsets.UTF_8));
            Host.run(started);
        }
        // Right after the service runs, no entries show yet; the list fills only after the main
        // looper idles.
        assertEquals(0, list.getAdapter().getCount() - 1);
        Host.idle();
        assertEquals(3, list.getAdapter().getCount() - 1);

        // pulling down at the top asks RssService again
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 300, 0));
        assertEquals(RssService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());

        // tapping the second row opens its entry
        shadowOf(list).performItemClick(2);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("POSITION", -1));
        RSSClassicContentActivity entry = Robolectric.buildActivity(RSSClassicContentActivity.class, open).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) entry.findViewById(R.id.pager);
        // The pager opens at the tapped entry, index 1, out of all three entries.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());

        // a long press shares the entry's link
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        // The share intent is wrapped in a chooser, so the text lives in the inner EXTRA_INTENT.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://a.example/1: ", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
