/*
 * Playback stages: stopped, preparing, playing and paused.
 */
package com.mivorio.dev117207.app163584;

enum PlaybackState {
    Stopped,
    Preparing,
    Playing,
    Paused;
}
