/*
 * Callback that receives a stream's newly read song title.
 */
package com.mivorio.dev117207.app163584;

interface StreamTitleListener {
    void onTitleUpdated(StreamTitle streamTitle);
}
