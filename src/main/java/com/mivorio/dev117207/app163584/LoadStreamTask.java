/*
 * Packs a service and URL so that service.loadStream(url) can be posted or scheduled as a
 * Runnable.
 */
package com.mivorio.dev117207.app163584;

/** {@link Runnable} to load a stream. */
final class LoadStreamTask implements Runnable {
    final AudioService service;
    final String url;

    LoadStreamTask(AudioService service, String url) {
        this.service = service;
        this.url = url;
    }

    public void run() {
        this.service.loadStream(this.url);
    }
}
