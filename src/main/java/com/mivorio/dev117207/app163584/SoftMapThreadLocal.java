/*
 * Gives each thread its own SoftReference to an empty HashMap, which DateFormatCache uses as its
 * per-thread formatter map.
 */
package com.mivorio.dev117207.app163584;

import java.lang.ref.SoftReference;
import java.util.HashMap;

final class SoftMapThreadLocal extends ThreadLocal {
    SoftMapThreadLocal() {
    }

    @Override
    protected final Object initialValue() {
        return new SoftReference(new HashMap());
    }
}
