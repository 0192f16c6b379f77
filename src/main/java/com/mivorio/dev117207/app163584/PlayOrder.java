/*
 * The order in which tracks advance; for SHUFFLE, Playlist picks a random other track.
 */
package com.mivorio.dev117207.app163584;

enum PlayOrder {
    SEQUENTIAL, SHUFFLE
}
