/*
 * Serves canned bodies on port 80 by request path. serve puts in a body and a content type, and
 * the handler thread reads them back for each request. Any unknown path gets a 404. close stops
 * the server at once, so tests use it in try-with-resources.
 */
package com.mivorio.dev117207.app163584;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An HTTP server on 127.0.0.1:80 for the tests. The app's own URLs (hosts under developer.example)
 * reach it through the test JVM's hosts file (src/test/hosts); it answers by path.
 */
final class LocalServer implements AutoCloseable {
    final HttpServer server;
    /**
     * Concurrent maps, since serve writes from the test thread while the handler reads on the
     * server's thread.
     */
    final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    final Map<String, String> types = new ConcurrentHashMap<>();

    LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = bodies.get(path);
            if (body == null) {
                // A length of -1 sends no body at all, which is the empty 404 the tests rely on.
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", types.getOrDefault(path, "text/xml"));
                // Paths ending in .gz are marked gzip-encoded, so clients inflate bodies that were
                // already compressed.
                if (path.endsWith(".gz")) {
                    exchange.getResponseHeaders().set("Content-Encoding", "gzip");
                }
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            // Closing the exchange ends the response on both branches.
            exchange.close();
        });
        server.start();
    }

    LocalServer serve(String path, String type, byte[] body) {
        bodies.put(path, body);
        types.put(path, type);
        return this;
    }

    String url(String path) {
        // No port is added because the server always binds 80.
        return "http://127.0.0.1" + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /**
     * Podcast feed of four items. Episode 2 has HTML-escaped markup, author, category and an
     * hours:minutes:seconds duration. One item has only a video enclosure. Episode 1 has an
     * itunes:summary and a duration in plain seconds. Episode 0 has only its enclosure.
     */
    static final String FEED = "<?xml version=\"1.0\"?>\n"
            + "<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel>"
            + "<title>Mivorio Cast</title>"
            + "<item><title>Episode 2</title><enclosure url=\"http://podcast.developer.example/ep2.mp3\" type=\"audio/mpeg\" length=\"9\"/>"
            + "<description>&lt;p&gt;Second &lt;b&gt;one&lt;/b&gt;&lt;/p&gt;</description><pubDate>Tue, 02 Dec 2025 10:00:00 +0000</pubDate>"
            + "<itunes:author>Host</itunes:author><category>Talk</category><itunes:duration>1:02:03</itunes:duration></item>"
            + "<item><title>Video only</title><enclosure url=\"http://podcast.developer.example/v.mp4\" type=\"video/mp4\"/></item>"
            + "<item><title>Episode 1</title><enclosure url=\"http://podcast.developer.example/ep1.mp3\" type=\"audio/mpeg\"/>"
            + "<itunes:summary>First</itunes:summary><pubDate>Mon, 01 Dec 2025 10:00:00 +0000</pubDate><itunes:duration>95</itunes:duration></item>"
            + "<item><title>Episode 0</title><enclosure url=\"http://podcast.developer.example/ep0.mp3\" type=\"audio/mpeg\"/></item>"
            + "</channel></rss>";
}
