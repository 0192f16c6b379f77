package com.mivorio.dev117207.app163584;

/**
 * Indicates whether we currently have audio focus.
 */
enum AudioFocusState {
    /**
     * CanDuck means playback may continue at reduced volume.
     */
    NoFocusNoDuck,
    NoFocusCanDuck,
    Focused
}
