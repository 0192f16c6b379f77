/*
 * Contract for a cache keyed by path. It tracks each item's ItemStatus, notifies registered
 * listeners of changes, and stores plain boolean, string and int values under keys.
 */
package com.mivorio.dev117207.app163584;

public interface CacheStore {
    boolean containsKey(String path);
    ItemStatus getState(String path);
    void putState(String path, ItemStatus status);
    boolean isStateReady(String path);
    void addCacheListener(CacheChangeListener listener);
    CacheItem getCacheItem(String path);
    String getPath(String hash);
    String getString(String hash);
    String getCacheDirectory();
    String getTitle(String hash);
    void putBoolean(String key, boolean value);
    void putString(String key, String value);
    void putInt(String key, int value);
    int getInt(String key);
    void putIntWithState(String key, int value, ItemStatus status);
}
