/*
 * Player contract for releasing resources and asking whether it is prepared.
 */
package com.mivorio.dev117207.app163584;

public interface PlaybackController {
    void release();

    boolean isPrepared();
}
