/*
 * Keeps one CacheItem per key, where the key is a remote URI. Each item holds a status, a local
 * path, an int position and a completion flag. The map travels three ways: as a Parcel between
 * services, as a versioned file written and read with Data streams, and through CacheStore calls
 * that each change one field. Every put copies the old item into a CacheItemBuilder, changes one
 * field and stores a newly built item. Status changes also go to the single registered listener.
 */
package com.mivorio.dev117207.app163584;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The download cache: one CacheItem per remote URI. Downloaded files are named by a hash of the
 * URI inside the cache directory.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();
    /**
     * put() ignores writes to this shared instance, so it stays empty no matter which code holds
     * it.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap();
    private static final int VERSION = 1;
    /**
     * This directory is static and shared by every map, so one setDefaultDirectory call changes
     * where all maps name their downloads.
     */
    private static String defaultDirectory = "";

    private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheChangeListener listener;

    public AudioCacheMap() {
    }

    AudioCacheMap(Parcel in) {
        // The Parcel layout is a count followed by pairs of key string and CacheItem, matching
        // writeToParcel. The listener is not carried.
        for (int n = in.readInt(); n > 0; n--) {
            String key = in.readString();
            items.put(key, new CacheItem(in));
        }
    }

    static void setDefaultDirectory(String directory) {
        defaultDirectory = directory;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            out.writeString(e.getKey());
            e.getValue().writeToParcel(out, flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    void writeTo(DataOutputStream out) throws IOException {
        // The file layout is version, count, then for each item: key, path, int, status name and
        // complete flag. readFrom reads the fields back in exactly this order.
        out.writeInt(VERSION);
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            out.writeUTF(e.getKey());
            out.writeUTF(item.path);
            out.writeInt(item.index);
            // Statuses are stored by enum name, so renaming an ItemStatus constant makes older
            // files fail to read.
            out.writeUTF(item.data.name());
            out.writeBoolean(item.complete);
        }
    }

    /** Reads a cache file; states of work that ended with the process go back to READY or NONE. */
    static AudioCacheMap readFrom(DataInputStream in) throws IOException {
        if (in.readInt() != VERSION) {
            // A version mismatch rejects the whole file instead of skipping items.
            throw new IOException("Unknown cache file version");
        }
        AudioCacheMap map = new AudioCacheMap();
        for (int n = in.readInt(); n > 0; n--) {
            String key = in.readUTF();
            CacheItemBuilder b = new CacheItemBuilder();
            b.path = in.readUTF();
            b.index = in.readInt();
            try {
                b.data = ItemStatus.valueOf(in.readUTF());
            } catch (IllegalArgumentException e) {
                // An unknown status name is rethrown as an IOException, so a caller that catches
                // IOException gets one failure type for both problems.
                throw new IOException(e);
            }
            b.complete = in.readBoolean();
            switch (b.data) {
                case QUEUED: case DOWNLOADING: case PLAYING: case STREAMING: case PAUSED:
                    // Example: an item saved as DOWNLOADING comes back READY if complete was true
                    // and NONE if it was false. All other statuses are kept as saved.
                    b.data = b.complete ? ItemStatus.READY : ItemStatus.NONE;
                    break;
                default:
                    break;
            }
            map.items.put(key, b.build());
        }
        return map;
    }

    private CacheItemBuilder edit(String key) {
        CacheItem old = items.get(key);
        // The builder is seeded from the existing item, so the fields a put does not touch keep
        // their values.
        return old == null ? new CacheItemBuilder() : new CacheItemBuilder(old);
    }

    private void put(String key, CacheItemBuilder b) {
        // Writes to EMPTY are dropped. putState and putIntWithState still notify the listener
        // afterwards.
        if (this != EMPTY) {
            items.put(key, b.build());
        }
    }

    private void notifyChange(String key, ItemStatus status) {
        if (listener != null) {
            listener.onCacheChanged(key, status);
        }
    }

    @Override
    public boolean containsKey(String key) {
        return items.containsKey(key);
    }

    @Override
    public ItemStatus getState(String key) {
        // Unknown keys return the fields of CacheItem.empty() instead of failing.
        return getCacheItem(key).data;
    }

    @Override
    public void putState(String key, ItemStatus status) {
        CacheItemBuilder b = edit(key);
        b.data = status;
        put(key, b);
        // Only the two status-setting puts notify the listener. Changes to the path, the int or
        // the flag alone do not.
        notifyChange(key, status);
    }

    @Override
    public void putIntWithState(String key, int value, ItemStatus status) {
        CacheItemBuilder b = edit(key);
        b.index = value;
        b.data = status;
        put(key, b);
        notifyChange(key, status);
    }

    @Override
    public boolean isStateReady(String key) {
        return getCacheItem(key).complete;
    }

    @Override
    public void putBoolean(String key, boolean value) {
        CacheItemBuilder b = edit(key);
        b.complete = value;
        put(key, b);
    }

    @Override
    public void putString(String key, String value) {
        CacheItemBuilder b = edit(key);
        b.path = value;
        put(key, b);
    }

    @Override
    public String getString(String key) {
        return getCacheItem(key).path;
    }

    @Override
    public void putInt(String key, int value) {
        CacheItemBuilder b = edit(key);
        b.index = value;
        put(key, b);
    }

    /** The saved position, or -1 when the key is unknown. */
    @Override
    public int getInt(String key) {
        return getCacheItem(key).index;
    }

    /** The file a download of this URI is stored in. */
    @Override
    public String getTitle(String key) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(key);
        return getCacheDirectory() + "/" + Integer.toHexString(key.hashCode()) + (ext.length() > 0 ? "." + ext : "");
    }

    @Override
    public String getPath(String key) {
        String path = getString(key);
        // When no path is stored for the key, the hash-based download name is used.
        return path.length() > 0 ? path : getTitle(key);
    }

    @Override
    public String getCacheDirectory() {
        return defaultDirectory;
    }

    @Override
    public CacheItem getCacheItem(String key) {
        CacheItem item = items.get(key);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public void addCacheListener(CacheChangeListener listener) {
        // The new listener replaces any earlier one, so only one listener is active at a time.
        // Passing null stops notifications.
        this.listener = listener;
    }
}
