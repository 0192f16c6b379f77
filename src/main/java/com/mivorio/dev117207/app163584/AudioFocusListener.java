/*
 * Receives audio focus changes, where canDuck says playback may continue quietly.
 */
package com.mivorio.dev117207.app163584;

public interface AudioFocusListener {
    void onFocusGained();

    void onFocusLost(boolean canDuck);
}
