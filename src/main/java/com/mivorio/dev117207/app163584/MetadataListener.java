/*
 * A callback that receives the tags once a metadata load completes.
 */
package com.mivorio.dev117207.app163584;

interface MetadataListener {
    void onMetadataLoaded(AudioMetadata metadata);
}
