/*
 * Parcelable creator that rebuilds a CacheItem from a Parcel and allocates typed CacheItem arrays.
 */
package com.mivorio.dev117207.app163584;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator {
    CacheItemCreator() {
    }

    public Object createFromParcel(Parcel source) {
        return new CacheItem(source);
    }

    public Object[] newArray(int size) {
        return new CacheItem[size];
    }
}
