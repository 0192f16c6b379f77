/*
 * Parcelable creator that rebuilds an AudioItem through its Parcel constructor and allocates typed
 * AudioItem arrays.
 */
package com.mivorio.dev117207.app163584;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {
    AudioItemCreator() {
    }

    public Object createFromParcel(Parcel source) {
        return new AudioItem(source);
    }

    public Object[] newArray(int size) {
        return new AudioItem[size];
    }
}
