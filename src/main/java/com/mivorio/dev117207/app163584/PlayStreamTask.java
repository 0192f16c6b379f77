/*
 * Packs a service and URL so that service.playStream(url) can run later as a Runnable.
 */
package com.mivorio.dev117207.app163584;

final class PlayStreamTask implements Runnable {
    final AudioService service;
    final String url;

    PlayStreamTask(AudioService service, String url) {
        this.service = service;
        this.url = url;
    }

    public void run() {
        this.service.playStream(this.url);
    }
}
