/*
 * Mutable copy of a CacheItem's index, status data, completion flag and path, with path defaulting
 * to blank, used to build a new CacheItem.
 */
package com.mivorio.dev117207.app163584;

public final class CacheItemBuilder {
    boolean complete;
    ItemStatus data;
    int index;
    String path = "";

    public CacheItemBuilder() {
    }

    public CacheItemBuilder(CacheItem cacheItem) {
        this.index = cacheItem.index;
        this.data = cacheItem.data;
        this.complete = cacheItem.complete;
        this.path = cacheItem.path;
    }

    public final CacheItem build() {
        return new CacheItem(this);
    }
}
