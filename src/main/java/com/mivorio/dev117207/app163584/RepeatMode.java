/*
 * Repeat setting of a playlist, stored by name; unknown names read back as OFF.
 */
package com.mivorio.dev117207.app163584;

enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
