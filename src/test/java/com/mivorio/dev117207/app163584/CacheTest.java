/*
 * Robolectric tests of AudioCacheService. They cover a download through a LocalServer with the
 * broadcasts and item states each step leaves, and failures and cancellation handled by
 * FileDownloader. They also cover deleting a cached file and switching the persisted map between
 * named cache files. Services the cache starts run only when Host.runStartedServices is called, so
 * each test controls when the work happens.
 */
package com.mivorio.dev117207.app163584;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    static final String EP1 = "http://podcast.developer.example/ep1.mp3";
    /**
     * 40000 zero bytes; the stored file's length is checked against this count.
     */
    static final byte[] AUDIO = new byte[40000];

    static AudioCacheService service() {
        return Robolectric.buildService(AudioCacheService.class).create().get();
    }

    static Intent download(String uri, boolean autoplay) {
        return new Intent(AudioCacheService.ACTION_DOWNLOAD).putExtra(AudioCacheService.EXTRA_FROM_URI, uri)
                .putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoplay);
    }

    @Test
    public void downloadStoresTheFileAndASecondOneIsAlreadyInCache() throws Exception {
        AudioCacheService cache = service();
        try (LocalServer server = new LocalServer()) {
            server.serve("/ep1.mp3", "audio/mpeg", AUDIO);
            // Right after the command the item is only QUEUED; the transfer happens when the
            // started services run.
            cache.onStartCommand(download(EP1, true), 0, 1);
            assertEquals(ItemStatus.QUEUED, cache.getState(EP1));
            Host.runStartedServices();
        }
        // A download broadcasts DOWNLOADING, PROGRESS and DOWNLOADED, and the autoplay flag from
        // the request comes back on DOWNLOADED.
        assertTrue(Host.actions().containsAll(java.util.List.of("DOWNLOADING", "PROGRESS", "DOWNLOADED")));
        Intent done = Host.last("AudioCache.broadcast.DOWNLOADED");
        assertTrue(done.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false));
        String path = done.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
        assertEquals(cache.getString(EP1), path);
        // The file lands under the cache directory and keeps the .mp3 extension, and the stored
        // path equals the broadcast one.
        assertTrue(path.startsWith(cache.getCacheDirectory()) && path.endsWith(".mp3"));
        assertEquals(AUDIO.length, new File(path).length());
        assertEquals(ItemStatus.DOWNLOADED, cache.getState(EP1));
        assertTrue(cache.isStateReady(EP1));
        assertEquals("DOWNLOADED", Host.last("STATUS_CHANGE").getStringExtra(AudioCacheService.EXTRA_STATUS));

        // A second download of a ready item returns true, broadcasts ALREADY_IN_CACHE with the
        // same path, sets the state to READY and starts no service.
        assertTrue(cache.download(EP1, false, false));
        assertEquals(path, Host.last("ALREADY_IN_CACHE").getStringExtra(AudioCacheService.EXTRA_TO_PATH));
        assertEquals(ItemStatus.READY, cache.getState(EP1));
        assertEquals(null, shadowOf(Host.app()).getNextStartedService());
    }

    @Test
    public void failedDownloadsEndInErrorAndCancelEndsInCancelled() throws Exception {
        AudioCacheService cache = service();
        String missing = "http://podcast.developer.example/missing.mp3";
        String page = "http://podcast.developer.example/page.mp3";
        String unknown = "http://no-such-host.invalid/x.mp3";
        // Three failure kinds: a missing path that answers 404, a path served as HTML instead of
        // audio, and a host under the reserved .invalid domain that cannot resolve.
        try (LocalServer server = new LocalServer()) {
            server.serve("/page.mp3", "text/html; charset=utf-8", "<html/>".getBytes());
            for (String uri : new String[] {missing, page, unknown}) {
                assertTrue(cache.download(uri, false, false));
                Host.runStartedServices();
                assertEquals(uri, ItemStatus.ERROR, cache.getState(uri));
                Intent error = Host.last("AudioCache.broadcast.ERROR");
                assertEquals(uri, error.getStringExtra(AudioCacheService.EXTRA_FILE));
                String message = error.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
                // Comparing references works because uri is the same string object taken from the
                // array. Only the 404 case has a fixed message, and the others need some text.
                assertTrue(uri != missing ? message.length() > 0 : message.equals("HTTP 404"));
            }

            // a slow transfer, cancelled while it runs
            String slow = "http://podcast.developer.example/slow.mp3";
            // Promises 10,000,000 bytes but sends 10000 every 20 ms, so the transfer is still
            // running when the cancel arrives after 300 ms.
            server.server.createContext("/slow.mp3", exchange -> {
                exchange.sendResponseHeaders(200, 10_000_000);
                try {
                    for (int i = 0; i < 1000; i++) {
                        exchange.getResponseBody().write(new byte[10000]);
                        exchange.getResponseBody().flush();
                        Thread.sleep(20);
                    }
                } catch (Exception ignored) {
                }
                exchange.close();
            });
            cache.download(slow, false, false);
            Intent start = shadowOf(Host.app()).getNextStartedService();
            // Runs the download through onHandleIntent on its own thread, so the test thread can
            // deliver the cancel while the transfer blocks.
            FileDownloader downloader = Robolectric.buildService(FileDownloader.class, start).create().get();
            Thread worker = new Thread(() -> downloader.onHandleIntent(start));
            worker.start();
            Thread.sleep(300);
            // cancelDownload is called with the item in DOWNLOADING, and it must start
            // FileDownloader with ACTION_CANCEL_DOWNLOAD.
            cache.putState(slow, ItemStatus.DOWNLOADING);
            cache.cancelDownload(slow);
            Intent cancel = shadowOf(Host.app()).getNextStartedService();
            assertEquals(FileDownloader.ACTION_CANCEL_DOWNLOAD, cancel.getAction());
            int sent = Host.actions().size();
            // The cancel goes to the same downloader instance. The worker must end within 10 s,
            // with no ERROR after this point, the state CANCELLED, no DOWNLOADED and no file at
            // the title path.
            downloader.onStartCommand(cancel, 0, 2);
            worker.join(10000);
            assertFalse(worker.isAlive());
            // The short sleep and idle give broadcasts sent from the worker thread time to arrive
            // before they are checked.
            Thread.sleep(100);
            Host.idle();
            assertFalse(Host.actions().subList(sent, Host.actions().size()).contains("ERROR"));
            assertEquals(ItemStatus.CANCELLED, cache.getState(slow));
            assertFalse(new File(cache.getTitle(slow)).exists());
            assertFalse(Host.actions().contains("DOWNLOADED"));
        }
    }

    @Test
    public void deleteRemovesTheStoredFile() throws Exception {
        AudioCacheService cache = service();
        // The file is written by hand at the path getTitle gives for the URI, then registered as
        // the stored, ready path.
        File file = new File(cache.getTitle(EP1));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), AUDIO);
        cache.putString(EP1, file.getPath());
        cache.putBoolean(EP1, true);
        cache.onStartCommand(new Intent(AudioCacheService.ACTION_DELETE).putExtra(AudioCacheService.EXTRA_FROM_URI, EP1), 0, 1);
        waitForBackground();
        assertFalse(file.exists());
        // Deletion runs in the background. Afterwards the state reads READY while isStateReady is
        // false, and DELETED carries the old path.
        assertEquals(ItemStatus.READY, cache.getState(EP1));
        assertFalse(cache.isStateReady(EP1));
        assertEquals(file.getPath(), Host.last("DELETED").getStringExtra(AudioCacheService.EXTRA_TO_PATH));

        // a path that cannot be deleted: a directory with content
        File dir = new File(cache.getCacheDirectory(), "dir");
        new File(dir, "inside").mkdirs();
        cache.putString(EP1, dir.getPath());
        cache.putBoolean(EP1, true);
        assertTrue(cache.deleteCachedFile(EP1));
        waitForBackground();
        assertEquals(Host.app().getString(R.string.unable_to_delete_file, dir.getPath()),
                Host.last("AudioCache.broadcast.ERROR").getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE));
        assertTrue(cache.isStateReady(EP1));
    }

    /**
     * Polls for about a second, 50 rounds of a 20 ms sleep followed by Host.idle, for work
     * finished on background threads.
     */
    static void waitForBackground() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            Host.idle();
        }
    }

    @Test
    public void saveThenLoadBringsTheMapBackAndPlayFileSwitches() {
        AudioCacheService cache = service();
        // Loading a fresh cache file name gives defaults, such as -1 for an int never stored.
        cache.playFile("Podcast1320_cache.dat");
        Host.runStartedServices();
        assertEquals("Podcast1320_cache.dat", Host.last("AudioCache.broadcast.LOADED").getStringExtra(AudioCacheService.EXTRA_FILENAME));
        assertEquals(-1, cache.getInt(EP1));
        cache.putInt(EP1, 1234);
        cache.putIntWithState("http://b", 77, ItemStatus.PAUSED);
        cache.putString(EP1, "/x/ep1.mp3");
        cache.putBoolean(EP1, true);
        cache.putState(EP1, ItemStatus.DOWNLOADED);

        // Switching files saves the current map under its old name before loading the new one,
        // which holds no state for EP1.
        cache.playFile("Radio5604_cache.dat");
        Host.runStartedServices();
        assertEquals("Podcast1320_cache.dat", Host.last("AudioCache.broadcast.SAVED").getStringExtra(AudioCacheService.EXTRA_FILENAME));
        assertEquals("Radio5604_cache.dat", Host.last("AudioCache.broadcast.LOADED").getStringExtra(AudioCacheService.EXTRA_FILENAME));
        assertEquals(ItemStatus.NONE, cache.getState(EP1));

        // Loading the first name again restores the int, path, ready flag and DOWNLOADED state.
        // The PAUSED state set through putIntWithState comes back as NONE, while its int 77 is
        // kept.
        cache.playFile("Podcast1320_cache.dat");
        Host.runStartedServices();
        assertEquals(1234, cache.getInt(EP1));
        assertEquals("/x/ep1.mp3", cache.getPath(EP1));
        assertTrue(cache.isStateReady(EP1));
        assertEquals(ItemStatus.DOWNLOADED, cache.getState(EP1));
        assertEquals(77, cache.getInt("http://b"));
        assertEquals(ItemStatus.NONE, cache.getState("http://b"));
    }
}
