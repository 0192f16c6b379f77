/*
 * Rebuilds AudioCacheMap objects from a Parcel and makes typed AudioCacheMap arrays, so Android
 * can unpack them from parcels.
 */
package com.mivorio.dev117207.app163584;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new AudioCacheMap(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioCacheMap[size];
    }
}
