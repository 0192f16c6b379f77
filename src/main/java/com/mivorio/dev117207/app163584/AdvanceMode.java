/*
 * Why a playlist advances: the user asked for the next track (MANUAL), or a track finished
 * (AUTOMATIC).
 */
package com.mivorio.dev117207.app163584;

enum AdvanceMode {
    MANUAL, AUTOMATIC
}
