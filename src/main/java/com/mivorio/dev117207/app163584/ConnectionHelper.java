/*
 * HTTP helpers for downloads and feed requests. openConnection follows redirects by hand and
 * returns only a connected request that answered 2xx, and hasContentType compares its media type
 * to a set. writeToFile copies the body to disk, reporting progress and honouring cancellation
 * through the DownloadTask, and always disconnects the connection it is given.
 */
package com.mivorio.dev117207.app163584;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/** The HTTP side of FileDownloader; the stream requests and the feed expansion open their connections here too. */
final class ConnectionHelper {
    private static final int MAX_REDIRECTS = 5;

    private ConnectionHelper() {
    }

    /** A connected request that answered 2xx, after following up to five redirects. */
    static HttpURLConnection openConnection(String url, String accept, String userAgent, int connectTimeoutMs,
            int readTimeoutMs) throws IOException {
        for (int hop = 0;; hop++) {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(connectTimeoutMs);
            c.setReadTimeout(readTimeoutMs);
            // Redirects are handled in the loop below so the hop count can be capped.
            c.setInstanceFollowRedirects(false);
            if (accept != null) {
                c.setRequestProperty("Accept", accept);
            }
            if (userAgent != null) {
                c.setRequestProperty("User-Agent", userAgent);
            }
            c.connect();
            int code = c.getResponseCode();
            String location = c.getHeaderField("Location");
            // Hops 0 to 4 follow a redirect; a 3xx on hop 5, or one with no Location, falls to the
            // next branch and throws, so a sixth redirect fails as HTTP 3xx.
            if (code >= 300 && code < 400 && location != null && hop < MAX_REDIRECTS) {
                c.disconnect();
                // Location is resolved against the current URL, so a relative value such as /b
                // keeps the current scheme and host.
                url = new URL(new URL(url), location).toString();
            } else if (code < 200 || code >= 300) {
                c.disconnect();
                throw new IOException("HTTP " + code);
            } else {
                return c;
            }
        }
    }

    static boolean hasContentType(HttpURLConnection c, Collection<?> types) {
        String type = c.getContentType();
        if (type == null) {
            return false;
        }
        // Parameters are dropped before comparing, so audio/mpeg; charset=x matches a set holding
        // AUDIO/MPEG.
        type = type.split(";")[0].trim().toLowerCase(Locale.US);
        for (Object t : types) {
            if (type.equalsIgnoreCase(String.valueOf(t))) {
                return true;
            }
        }
        return false;
    }

    /** Streams the body into a part file renamed to out when complete; a cancel drops it. */
    static void writeToFile(HttpURLConnection c, File out, DownloadTask task) throws IOException {
        // An unknown length (-1) is reported as a total of 0.
        long total = Math.max(0, c.getContentLengthLong());
        File part = new File(out.getPath() + ".part");
        InputStream in = null;
        OutputStream os = null;
        try {
            in = c.getInputStream();
            os = new FileOutputStream(part);
            byte[] buffer = new byte[16384];
            long done = 0;
            long lastReport = 0;
            // lastReport starts at 0, so the first chunk is reported at once; later reports come
            // at most every 500 ms.
            for (int n; (n = in.read(buffer)) > 0;) {
                os.write(buffer, 0, n);
                done += n;
                // A cancel is checked after each write; it deletes the part file and returns
                // normally, leaving out untouched.
                if (task.cancelled) {
                    os.close();
                    part.delete();
                    return;
                }
                if (System.currentTimeMillis() - lastReport >= 500) {
                    lastReport = System.currentTimeMillis();
                    task.publishProgress(done, total);
                }
            }
            os.close();
            task.publishProgress(done, total);
            if (!part.renameTo(out)) {
                throw new IOException("Unable to write " + out);
            }
        } catch (IOException e) {
            part.delete();
            throw e;
        } finally {
            if (in != null) in.close();
            if (os != null) os.close();
            c.disconnect();
        }
    }
}
