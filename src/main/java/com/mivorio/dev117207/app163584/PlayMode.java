/*
 * The two modes an episode can be started in: STREAM or DOWNLOAD.
 */
package com.mivorio.dev117207.app163584;

enum PlayMode {
    STREAM, DOWNLOAD
}
