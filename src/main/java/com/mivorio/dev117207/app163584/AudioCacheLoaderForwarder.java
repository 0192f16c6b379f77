/*
 * Sends each cache change to the receiver's service, which broadcasts the status first and then
 * passes it to its callback if one is set.
 */
package com.mivorio.dev117207.app163584;

/**
 * Forwards cache change events received by the audio cache loader.
 */
final class AudioCacheLoaderForwarder implements CacheChangeListener {
    final AudioCacheService.AudioCacheLoaderReceiver receiver;

    AudioCacheLoaderForwarder(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override // com.mivorio.dev117207.app163584.CacheChangeListener
    public void onCacheChanged(String uri, ItemStatus item) {
        this.receiver.service.broadcastStatusChange(uri, item);
        // The callback is optional, so a null value means the change is only broadcast.
        if (this.receiver.service.callback != null) {
            this.receiver.service.callback.onCacheChanged(uri, item);
        }
    }
}
