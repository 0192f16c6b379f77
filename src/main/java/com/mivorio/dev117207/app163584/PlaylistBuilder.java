/*
 * Collects playlist settings and track rows through chained setters, then build turns each row
 * into items. Plain entries become one AudioItem each, and expandable entries are downloaded as
 * RSS and parsed into one item per episode with an audio enclosure. The volatile state moves from
 * PENDING to RUNNING and then to FINISHED, FAILED or CANCELLED. cancel is checked between tracks
 * and between parser events.
 */
package com.mivorio.dev117207.app163584;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.Xml;

import org.jsoup.Jsoup;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Builds a Playlist from the track arrays. A feed among the tracks is expanded: fetched over HTTP
 * and turned into one item per episode. build() runs on the caller's thread and can be cancelled
 * from another one.
 */
final class PlaylistBuilder {
    /**
     * The cap, in characters, on an episode's plain-text description.
     */
    private static final int MAX_DESCRIPTION = 4000;

    /**
     * volatile so that isCancelled and isRunning on other threads see updates; transitions that
     * must not race are made inside synchronized blocks.
     */
    volatile TaskState state = TaskState.PENDING;
    private final Playlist playlist = new Playlist();
    /**
     * Lets build stamp the current time only when no timestamp was given, so a timestamp of 0 can
     * still be set on purpose.
     */
    private boolean timestampSet;
    /**
     * Each row is {file, title, description, type}.
     */
    private final List<String[]> tracks = new ArrayList<String[]>();

    PlaylistBuilder(Context context) {
    }

    PlaylistBuilder(String id, String activityClassName) {
        playlist.id = id;
        playlist.activityClassName = activityClassName;
    }

    PlaylistBuilder setId(String id) {
        playlist.id = id;
        return this;
    }

    PlaylistBuilder setActivityClassName(String activityClassName) {
        playlist.activityClassName = activityClassName;
        return this;
    }

    PlaylistBuilder setTitle(String title) {
        playlist.title = title;
        return this;
    }

    PlaylistBuilder setDescription(String description) {
        playlist.description = description;
        return this;
    }

    PlaylistBuilder setExpandMode(ExpandMode expandMode) {
        playlist.expandMode = expandMode;
        return this;
    }

    PlaylistBuilder setPlayOrder(PlayOrder playOrder) {
        playlist.playOrder = playOrder;
        return this;
    }

    PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        playlist.repeatMode = repeatMode;
        return this;
    }

    PlaylistBuilder setTimestamp(long timestamp) {
        playlist.timestamp = timestamp;
        timestampSet = true;
        return this;
    }

    PlaylistBuilder setTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
        Resources res = context.getResources();
        // All four arrays must exist as resources; a missing one throws
        // Resources.NotFoundException.
        return addTracks(res.getStringArray(filesRes), res.getStringArray(titlesRes),
                res.getStringArray(descriptionsRes), res.getStringArray(typesRes));
    }

    /** Records the entries of the four parallel arrays; a missing cell counts as "". */
    PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        for (int i = 0; i < files.length; i++) {
            // The files array sets the row count; for example, with 3 files and 2 titles, the
            // third row gets the title "".
            tracks.add(new String[] {files[i], cell(titles, i), cell(descriptions, i), cell(types, i)});
        }
        return this;
    }

    private static String cell(String[] array, int i) {
        return array != null && i < array.length && array[i] != null ? array[i] : "";
    }

    String getId() {
        return playlist.id;
    }

    /**
     * Synchronized with the state checks in build, so a cancel is never overwritten by RUNNING or
     * FINISHED.
     */
    synchronized void cancel() {
        state = TaskState.CANCELLED;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    /** The playlist, or null when a feed could not be fetched or the build was cancelled. */
    Playlist build() {
        // Checking and setting under the lock means a cancel that arrives before this point is
        // never turned into RUNNING.
        synchronized (this) {
            if (isCancelled()) {
                return null;
            }
            state = TaskState.RUNNING;
        }
        try {
            for (String[] track : tracks) {
                AudioSourceType type = AudioSourceType.fromCode(track[3], track[0]);
                if (type.isExpandable()) {
                    // A feed entry adds its episodes, not its own title and description.
                    expandFeed(track[0]);
                } else {
                    AudioItemBuilder item = new AudioItemBuilder();
                    item.uri = track[0];
                    item.title = track[1];
                    item.description = track[2];
                    item.sourceType = type;
                    playlist.items.add(item.build());
                }
                // Checked after each track; inside a feed, the parser loop also stops early on
                // cancel.
                if (isCancelled()) {
                    return null;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a network or XML error in one feed, drops the whole playlist.
            Log.w("PlaylistBuilder", "Unable to expand " + playlist.id, e);
            synchronized (this) {
                // A cancel that raced with the failure keeps the state CANCELLED.
                if (!isCancelled()) {
                    state = TaskState.FAILED;
                }
            }
            return null;
        }
        // The timestamp records build time unless setTimestamp was called.
        if (!timestampSet) {
            playlist.timestamp = System.currentTimeMillis();
        }
        // A new playlist starts on its first track.
        playlist.setCurrentIndex(playlist.size() > 0 ? 0 : -1);
        synchronized (this) {
            // Only a build that is still running becomes FINISHED; a cancel in between keeps
            // CANCELLED, and the return below gives null.
            if (state == TaskState.RUNNING) {
                state = TaskState.FINISHED;
            }
        }
        return isCancelled() ? null : playlist;
    }

    /** Adds one URI item per RSS item with an audio enclosure, in feed order. */
    private void expandFeed(String feedUrl) throws Exception {
        // Sends a browser-style user agent that names the app.
        HttpURLConnection connection = ConnectionHelper.openConnection(feedUrl, null,
                "Mozilla/5.0 (com.mivorio.dev117207.app163584)", 10000, 10000);
        // getInputStream throws on connection or HTTP errors, which build turns into FAILED.
        InputStream in = connection.getInputStream();
        try {
            // Only a gzip Content-Encoding header wraps the stream; any other encoding is read
            // raw.
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            XmlPullParser parser = Xml.newPullParser();
            // Namespace processing is on, so itunes tags report their namespace URI, which the
            // parser tests for "itunes".
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            // A null encoding lets the parser detect it from the XML declaration.
            parser.setInput(in, null);
            parseFeed(parser);
        } finally {
            // Closing in, which may be the gzip wrapper, also closes the underlying stream.
            in.close();
            connection.disconnect();
        }
    }

    private void parseFeed(XmlPullParser parser) throws Exception {
        // The channel title becomes each episode's album, so items parsed before the channel title
        // get an empty album.
        String channelTitle = "";
        AudioItemBuilder item = null;
        String summary = "";
        // Stops at the end of the document or as soon as a cancel is seen.
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT && !isCancelled(); event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                // Tags with no namespace report an empty string, so contains works for them too.
                boolean itunes = parser.getNamespace().contains("itunes");
                if (name.equals("item")) {
                    // A new item starts with no URI; if no audio enclosure gives one, it is
                    // dropped at the closing item tag.
                    item = new AudioItemBuilder();
                    item.album = channelTitle;
                    item.uri = "";
                    summary = "";
                } else if (item == null) {
                    // Depth 3 is rss, channel, title, so a title nested deeper, such as an
                    // image's, is not taken.
                    if (name.equals("title") && parser.getDepth() == 3) {
                        channelTitle = parser.nextText().trim();
                    }
                } else if (name.equals("enclosure")) {
                    String type = parser.getAttributeValue(null, "type");
                    // An enclosure with no type is taken, and one with a non-audio type is
                    // ignored; a later audio enclosure replaces an earlier one.
                    if (type == null || type.startsWith("audio")) {
                        item.uri = nonNull(parser.getAttributeValue(null, "url"));
                    }
                } else if (itunes && name.equals("author")) {
                    item.artist = parser.nextText().trim();
                } else if (itunes && name.equals("duration")) {
                    item.durationSeconds = parseDuration(parser.nextText());
                } else if (itunes && name.equals("summary")) {
                    summary = parser.nextText();
                } else if (!itunes && name.equals("title")) {
                    item.title = parser.nextText().trim();
                } else if (name.equals("description")) {
                    item.description = parser.nextText();
                } else if (name.equals("pubDate")) {
                    // The raw pubDate text is stored unchanged in the year field.
                    item.year = parser.nextText().trim();
                } else if (name.equals("category") && item.genre.length() == 0) {
                    item.genre = parser.nextText().trim();
                }
            } else if (event == XmlPullParser.END_TAG && parser.getName().equals("item") && item != null) {
                if (item.uri.length() > 0) {
                    // Jsoup reduces the markup to plain text, and the itunes summary is used only
                    // when the description is empty.
                    String text = Jsoup.parse(item.description.length() > 0 ? item.description : summary).text();
                    // For example, a 4500-character text is cut to its first 4000 characters.
                    item.description = text.length() > MAX_DESCRIPTION ? text.substring(0, MAX_DESCRIPTION) : text;
                    playlist.items.add(item.build());
                }
                // Clearing the item sends tags between items back to channel handling.
                item = null;
            }
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /** ss, mm:ss or h:mm:ss; 0 when unreadable. */
    static int parseDuration(String text) {
        int seconds = 0;
        try {
            for (String part : text.trim().split(":")) {
                // Each part multiplies the running total by 60 before adding itself: "1:02:03"
                // gives ((1*60)+2)*60+3 = 3723, and "45" gives 45.
                seconds = seconds * 60 + Integer.parseInt(part.trim());
            }
        } catch (NumberFormatException e) {
            // Any non-numeric part, such as "1:xx" or an empty text, gives 0.
            return 0;
        }
        return seconds;
    }
}
