package com.mivorio.dev117207.app163584;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The blocking HTTP requests of the stream side; AudioService and the track-info loader run them off the main thread. */
final class StreamRequests {
    /** Shoutcast servers answer browsers with the status page, other clients with audio. */
    private static final String BROWSER = "Mozilla/5.0 (com.mivorio.dev117207.app163584)";

    private StreamRequests() {
    }

    static boolean isPlaylistFile(String url) {
        String path = url.toLowerCase(Locale.US).split("[?#]")[0];
        return path.endsWith(".pls") || path.endsWith(".m3u");
    }

    private static HttpURLConnection open(String url) throws IOException {
        return ConnectionHelper.openConnection(url, null, BROWSER, 10000, 10000);
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection c = open(url);
        try {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0 && out.size() < 65536;) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }

    /** The stream URLs a .pls (FileN=) or .m3u (one per line) names, in order. */
    static List<String> playlistEntries(String url) {
        List<String> entries = new ArrayList<String>();
        try {
            for (String line : fetch(url).split("\r?\n")) {
                line = line.trim();
                if (line.matches("(?i)file\\d+=.*")) {
                    entries.add(line.substring(line.indexOf('=') + 1).trim());
                } else if (line.startsWith("http://") || line.startsWith("https://")) {
                    entries.add(line);
                }
            }
        } catch (IOException e) {
        }
        return entries;
    }

    /** True when the URL answers with a 2xx status. */
    static boolean answers(String url) {
        try {
            open(url).disconnect();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The seven fields of the server's /7.html status page, or null. */
    static String[] status(String streamUrl) {
        try {
            URL u = new URL(streamUrl);
            String page = fetch(new URL(u.getProtocol(), u.getHost(), u.getPort(), "/7.html").toString());
            String body = page.replaceAll("(?is).*<body>(.*)</body>.*", "$1").trim();
            String[] fields = body.split(",", 7);
            return fields.length == 7 ? fields : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** A stream URL with a status page is on the air when its STREAMSTATUS is 1; one without, when it answers. */
    static StreamInfo check(String url) {
        StreamMetadata status = StreamMetadata.parse(status(url));
        if (status != StreamMetadata.empty()) {
            return new StreamInfo(url, status.getStatus() == 1);
        }
        return answers(url) ? new StreamInfo(url, true) : StreamInfo.none();
    }

    /** The entry of a playlist file that play would take: the first that answers, else the first listed. */
    static StreamInfo resolve(String url) {
        String[] urls = lookup(url);
        String entry = urls[0] != null ? urls[0] : urls[1];
        return entry == null ? StreamInfo.none() : new StreamInfo(entry, true);
    }

    /** {first entry that answers, first entry as listed}; either may be null. */
    static String[] lookup(String url) {
        List<String> entries = playlistEntries(url);
        for (String entry : entries) {
            if (answers(entry)) {
                return new String[] {entry, entries.get(0)};
            }
        }
        return new String[] {null, entries.isEmpty() ? null : entries.get(0)};
    }

    static StreamTitle title(String url) {
        StreamMetadata status = StreamMetadata.parse(status(url));
        return status.getSongTitle().length() > 0 ? new StreamTitle(status.getSongTitle().trim()) : StreamTitle.none();
    }
}
