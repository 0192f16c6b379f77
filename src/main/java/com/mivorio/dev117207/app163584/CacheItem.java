/*
 * Immutable, parcelable cache record built from a CacheItemBuilder or a Parcel. A null status
 * becomes NONE and a null path becomes empty, and empty() returns one shared instance with index
 * -1.
 */
package com.mivorio.dev117207.app163584;

import android.os.Parcel;
import android.os.Parcelable;

/** One cache entry: saved position (index), state (data), fully stored (complete) and local path. */
public final class CacheItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CacheItemCreator();
    private static final CacheItem EMPTY = new CacheItem(-1, ItemStatus.NONE, false, "");

    final int index;
    final ItemStatus data;
    final boolean complete;
    final String path;

    private CacheItem(int index, ItemStatus data, boolean complete, String path) {
        this.index = index;
        this.data = data == null ? ItemStatus.NONE : data;
        this.complete = complete;
        this.path = path == null ? "" : path;
    }

    CacheItem(CacheItemBuilder b) {
        this(b.index, b.data, b.complete, b.path);
    }

    CacheItem(Parcel in) {
        // Reads in the exact order writeToParcel writes: index, status name, complete flag as 0 or
        // 1, then path; a status name ItemStatus does not know makes valueOf throw.
        this(in.readInt(), ItemStatus.valueOf(in.readString()), in.readInt() != 0, in.readString());
    }

    static CacheItem empty() {
        return EMPTY;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(index);
        out.writeString(data.name());
        out.writeInt(complete ? 1 : 0);
        out.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
