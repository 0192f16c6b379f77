/*
 * Unit tests for small helpers. Each runs alone against its own class: a char ring buffer, an
 * easing curve, image download and stream skipping, a repeating timer, a date format cache, file
 * deletion, audio focus mapping, two views and a cursor-backed pager adapter. Where timing
 * matters, the main looper is advanced with Robolectric's shadow.
 */
package com.mivorio.dev117207.app163584;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Small parts, each as its code says. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    @Test
    public void charRingBufferKeepsTheLastCharsAndWraps() {
        // The test expects a request for 5 to give room for 8 chars.
        CharRingBuffer buffer = new CharRingBuffer(5);
        assertEquals(8, buffer.spaceRemaining());
        // 16 chars go into 8 slots, so only the last 8, "89</rss>", remain after wrapping.
        for (char c : "0123456789</rss>".toCharArray()) {
            buffer.addLast(c);
        }
        assertEquals("89</rss>", buffer.toString());
        assertTrue(buffer.endsWith("</rss>"));
        assertFalse(buffer.endsWith("</feed>".toCharArray()));
        // After the first char is removed and one is added at the front, the front reads 'x' and
        // the back is still '>'.
        assertEquals('8', buffer.removeFirst());
        buffer.addFirst('x');
        assertEquals('x', buffer.peekFirst());
        assertEquals('>', buffer.peekLast());
    }

    @Test
    public void easeOutCubic() {
        assertEquals(0f, InterpolatorUtils.easeOutCubic(0, 100, 10), 0.001f);
        // Halfway means t/d = 0.5, and 1 - (1 - 0.5)^3 = 0.875, which times 100 is 87.5.
        assertEquals(87.5f, InterpolatorUtils.easeOutCubic(5, 100, 10), 0.001f);
        assertEquals(100f, InterpolatorUtils.easeOutCubic(10, 100, 10), 0.001f);
    }

    @Test
    public void bitmapDownloaderFetchesServedImageAndSkipsFully() throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(3, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        byte[] png = out.toByteArray();
        // Port 0 lets the OS choose a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Bitmap bitmap = BitmapDownloader.downloadBitmap(base + "/img.png");
            assertEquals(3, bitmap.getWidth());
            assertEquals(2, bitmap.getHeight());
            // A 404 and a string that isn't a URL are both expected to give null instead of
            // throwing.
            assertNull(BitmapDownloader.downloadBitmap(base + "/missing.png"));
            assertNull(BitmapDownloader.downloadBitmap("no url"));
        } finally {
            server.stop(0);
        }

        // a source that skips nothing at a time is still skipped in full
        InputStream stalling = new ByteArrayInputStream(new byte[10]) {
            @Override
            public synchronized long skip(long n) {
                return 0;
            }
        };
        assertEquals(10, new SkipFullyInputStream(stalling).skip(20));
    }

    @Test
    public void repeatingTimerRepeatsUntilStopped() {
        final int[] runs = {0};
        RepeatingTimer timer = new RepeatingTimer(() -> runs[0]++);
        timer.start();
        // Calling start a second time is expected not to add runs beyond the three counted below.
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(3, runs[0]);
        // After stop, two more seconds of looper time add no runs.
        timer.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(3, runs[0]);
    }

    @Test
    public void dateFormatCacheKeepsOneUtcFormatPerPattern() {
        java.text.SimpleDateFormat format = DateFormatCache.getFormat("yyyy-MM-dd HH:mm", false);
        assertSame(format, DateFormatCache.getFormat("yyyy-MM-dd HH:mm", false));
        // Epoch 0 shows as 1970-01-01 00:00 only in UTC, which pins the cached format's time zone.
        assertEquals("1970-01-01 00:00", format.format(new Date(0)));
    }

    @Test
    public void fileDeleteTaskReportsTheResult() throws Exception {
        File file = File.createTempFile("del", ".mp3");
        List<Boolean> results = new ArrayList<>();
        FileDeleteTask task = new FileDeleteTask(results::add);
        task.execute(new String[] {file.getPath()});
        // get() waits for the background part; then idling the main looper delivers the result to
        // the callback.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        FileDeleteTask again = new FileDeleteTask(results::add);
        // The file is already gone, so the second delete reports false.
        again.execute(new String[] {file.getPath()});
        again.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertEquals(List.of(true, false), results);
    }

    @Test
    public void audioFocusHelperMapsFocusChanges() {
        List<String> seen = new ArrayList<>();
        AudioFocusHelper helper = new AudioFocusHelper(RuntimeEnvironment.getApplication(), new AudioFocusListener() {
            @Override
            public void onFocusGained() {
                seen.add("gained");
            }

            @Override
            public void onFocusLost(boolean canDuck) {
                seen.add(canDuck ? "duck" : "lost");
            }
        });
        assertTrue(helper.requestFocus(1));
        // The test expects -3 to map to "duck", -1 to "lost", 0 to nothing, and 1 to "gained".
        helper.onAudioFocusChange(-3);
        helper.onAudioFocusChange(-1);
        helper.onAudioFocusChange(0);
        helper.onAudioFocusChange(1);
        assertEquals(List.of("duck", "lost", "gained"), seen);
        assertTrue(helper.abandonFocus());
    }

    @Test
    public void scrollingTextViewStaysFocused() {
        ScrollingTextView view = new ScrollingTextView(RuntimeEnvironment.getApplication());
        view.clearFocus();
        // The view is expected to report focus even after clearFocus.
        assertTrue(view.isFocused());
    }

    @Test
    public void extendedWebViewTellsHorizontalScrollRoom() {
        final int[] offset = {0};
        ExtendedWebView view = new ExtendedWebView(RuntimeEnvironment.getApplication()) {
            @Override
            protected int computeHorizontalScrollOffset() {
                return offset[0];
            }

            @Override
            protected int computeHorizontalScrollRange() {
                return 300;
            }

            @Override
            protected int computeHorizontalScrollExtent() {
                return 100;
            }
        };
        // Range 300 and extent 100 with offset 0 give no room to the left but room to the right.
        assertFalse(view.canScrollHorizontal(-1));
        assertTrue(view.canScrollHorizontal(1));
        // At offset 199, one short of range minus extent, the test expects room to the left and
        // none to the right.
        offset[0] = 199;
        assertTrue(view.canScrollHorizontal(-1));
        assertFalse(view.canScrollHorizontal(1));
    }

    @Test
    public void cursorFragmentPagerAdapterUsesRowIds() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "title"});
        cursor.addRow(new Object[] {7, "a"});
        cursor.addRow(new Object[] {9, "b"});
        CursorFragmentPagerAdapter adapter = new CursorFragmentPagerAdapter(activity,
                activity.getSupportFragmentManager(), cursor) {
            @Override
            public Fragment createFragment(android.database.Cursor c) {
                return new Fragment();
            }
        };
        assertEquals(2, adapter.getCount());
        // Position 1 gives the second row's _id, 9. Position 5 is past the two rows and is
        // expected to come back as the position itself.
        assertEquals(9, adapter.getItemId(1));
        assertEquals(5, adapter.getItemId(5));
        assertNotNull(adapter.getItem(0));
        // A null cursor counts as zero pages.
        assertEquals(0, new CursorFragmentPagerAdapter(activity, activity.getSupportFragmentManager(), null) {
            @Override
            public Fragment createFragment(android.database.Cursor c) {
                return null;
            }
        }.getCount());
    }
}
