/*
 * Callback that receives the StreamInfo a stream request produced.
 */
package com.mivorio.dev117207.app163584;

interface StreamInfoListener {
    void onStreamInfo(StreamInfo streamInfo);
}
