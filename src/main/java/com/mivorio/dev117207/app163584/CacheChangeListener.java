/*
 * Callback that receives a path and its new ItemStatus when a cache entry changes.
 */
package com.mivorio.dev117207.app163584;

public interface CacheChangeListener {
    void onCacheChanged(String path, ItemStatus status);
}
