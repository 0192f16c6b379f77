/*
 * Moves a Playlist to and from a JSON file in the app's private files, run as a one-shot task
 * whose state goes from PENDING to RUNNING, then to FINISHED or FAILED. A serializer built from a
 * playlist is for write; the no-argument one is for read, followed by getPlaylist, which rebuilds
 * the playlist from the parsed tree. Both read and write start only if the task has not been
 * cancelled. The id and timestamp fields come from the given playlist, or from the file once read,
 * so callers can compare them without building the whole playlist.
 */
package com.mivorio.dev117207.app163584;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads and writes a playlist file (JSON) in the app's files. The timestamp kept is the
 * playlist's own build time, which the managers check for staleness.
 */
final class PlaylistSerializer {
    /**
     * Volatile so other threads can poll it through the is- methods; the changes made here go
     * through the synchronized start and finish.
     */
    volatile TaskState state = TaskState.PENDING;
    String id = "";
    long timestamp;
    /**
     * Null in a serializer made with the no-argument constructor, so write must only be called on
     * one built from a playlist.
     */
    private final Playlist playlist;
    /**
     * Parsed file contents, set by a successful read; getPlaylist reads from it and needs it
     * non-null.
     */
    private JSONObject tree;

    PlaylistSerializer() {
        playlist = null;
    }

    PlaylistSerializer(Playlist playlist) {
        this.playlist = playlist;
        this.id = playlist.getId();
        this.timestamp = playlist.getTimestamp();
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isFailed() {
        return state == TaskState.FAILED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    /**
     * Refuses only a cancelled task; any other state, FINISHED included, moves to RUNNING.
     */
    private synchronized boolean start() {
        if (isCancelled()) {
            return false;
        }
        state = TaskState.RUNNING;
        return true;
    }

    /**
     * Applies the end state only while RUNNING, so a cancel set during the work is kept: CANCELLED
     * stays CANCELLED even when the work completes.
     */
    private synchronized void finish(TaskState end) {
        if (state == TaskState.RUNNING) {
            state = end;
        }
    }

    /** Reads the file; a missing one throws FileNotFoundException, a malformed one sets FAILED and throws IOException. */
    void read(Context context, String filename) throws IOException {
        // A cancelled task returns without reading, leaving id, timestamp and tree unchanged.
        if (!start()) {
            return;
        }
        InputStream in = context.openFileInput(filename);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            // Copies in 8192-byte chunks until read returns -1 at end of file.
            for (int n; (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        try {
            // Decodes the whole file as UTF-8 before parsing; only the id and timestamp are pulled
            // out now, and the rest waits for getPlaylist.
            tree = new JSONObject(bytes.toString("UTF-8"));
            id = tree.optString("id");
            timestamp = tree.optLong("timestamp");
            finish(TaskState.FINISHED);
        } catch (JSONException e) {
            finish(TaskState.FAILED);
            throw new IOException(e);
        }
    }

    /** The playlist of the file read. */
    Playlist getPlaylist(Context context) {
        Playlist p = new Playlist();
        p.id = tree.optString("id");
        p.activityClassName = tree.optString("activityClassName");
        p.title = tree.optString("title");
        p.description = tree.optString("description");
        // Enum fields fall back to a default when the stored name is missing or unknown, so such a
        // file still loads.
        p.expandMode = valueOf(ExpandMode.class, tree.optString("expandMode"), ExpandMode.AUTOMATIC);
        p.playOrder = valueOf(PlayOrder.class, tree.optString("playOrder"), PlayOrder.SEQUENTIAL);
        p.repeatMode = valueOf(RepeatMode.class, tree.optString("repeatMode"), RepeatMode.OFF);
        p.timestamp = tree.optLong("timestamp");
        JSONArray items = tree.optJSONArray("items");
        // A file without an items array gives an empty item list rather than an error.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            AudioItemBuilder b = new AudioItemBuilder();
            b.title = o.optString("title");
            b.uri = o.optString("uri");
            b.sourceType = valueOf(AudioSourceType.class, o.optString("sourceType"), AudioSourceType.URI);
            b.artist = o.optString("artist");
            b.album = o.optString("album");
            b.year = o.optString("year");
            b.description = o.optString("description");
            b.genre = o.optString("genre");
            b.durationSeconds = o.optInt("durationSeconds");
            p.items.add(b.build());
        }
        // A missing currentIndex reads as -1.
        p.setCurrentIndex(tree.optInt("currentIndex", -1));
        return p;
    }

    /**
     * Maps a stored name to its constant; Enum.valueOf throws IllegalArgumentException for a name
     * with no constant, which turns into the fallback, e.g. an unknown repeat mode name gives OFF.
     */
    private static <T extends Enum<T>> T valueOf(Class<T> type, String name, T fallback) {
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /** Writes the playlist to a temporary file, then renames it over the old one. */
    void write(Context context, String filename) throws IOException {
        if (!start()) {
            return;
        }
        try {
            JSONObject o = new JSONObject();
            // These keys must match the ones read back in read and getPlaylist; enums are stored
            // by name().
            o.put("id", playlist.id);
            o.put("activityClassName", playlist.activityClassName);
            o.put("title", playlist.title);
            o.put("description", playlist.description);
            o.put("expandMode", playlist.expandMode.name());
            o.put("playOrder", playlist.playOrder.name());
            o.put("repeatMode", playlist.repeatMode.name());
            o.put("timestamp", playlist.timestamp);
            o.put("currentIndex", playlist.currentIndex);
            JSONArray items = new JSONArray();
            for (AudioItem item : playlist.items) {
                JSONObject i = new JSONObject();
                i.put("title", item.title);
                i.put("uri", item.uri);
                i.put("sourceType", item.sourceType.name());
                i.put("artist", item.artist);
                i.put("album", item.album);
                i.put("year", item.year);
                i.put("description", item.description);
                i.put("genre", item.genre);
                i.put("durationSeconds", item.durationSeconds);
                items.put(i);
            }
            o.put("items", items);
            // Writing to a .tmp file and then renaming keeps the old file whole if writing fails
            // part way; e.g. "list.json" is first written as "list.json.tmp".
            File temp = new File(context.getFilesDir(), filename + ".tmp");
            FileOutputStream out = new FileOutputStream(temp);
            try {
                out.write(o.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // A failed rename throws, leaving the new data only in the temporary file.
            if (!temp.renameTo(new File(context.getFilesDir(), filename))) {
                throw new IOException("Unable to write " + filename);
            }
            finish(TaskState.FINISHED);
        } catch (JSONException e) {
            finish(TaskState.FAILED);
            throw new IOException(e);
        }
    }
}
