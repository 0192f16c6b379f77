/*
 * Handles the result of deleting the cached file for one path, then updates the service's cache
 * and broadcasts the outcome.
 */
package com.mivorio.dev117207.app163584;

final class DeleteCallback implements FileDeleteListener {
    final AudioCacheService service;
    final String path;
    final String fileName;

    DeleteCallback(AudioCacheService service, String path, String fileName) {
        this.service = service;
        this.path = path;
        this.fileName = fileName;
    }

    @Override
    public final void onFileDeleted(boolean success) {
        // On success the path's flag is cleared and its state reset to READY before the broadcast;
        // on failure the cache is left untouched and only an error naming the file goes out.
        if (success) {
            service.cache.putBoolean(this.path, false);
            service.cache.putState(this.path, ItemStatus.READY);
            service.broadcastDeleted(this.path, this.fileName);
        } else {
            service.broadcastErrorWithMessage(this.path, service.getString(R.string.unable_to_delete_file, this.fileName));
        }
    }
}
