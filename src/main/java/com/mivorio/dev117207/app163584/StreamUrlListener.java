/*
 * Callback that receives two URLs for a stream: the stream URL and the raw one.
 */
package com.mivorio.dev117207.app163584;

interface StreamUrlListener {
    void onStreamUrls(String streamUrl, String rawStreamUrl);
}
