/*
 * Callback that receives a stream's parsed status page, or the empty instance.
 */
package com.mivorio.dev117207.app163584;

interface StreamMetadataListener {
    void onMetadata(StreamMetadata metadata);
}
