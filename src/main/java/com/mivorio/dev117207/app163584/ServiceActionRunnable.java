package com.mivorio.dev117207.app163584;

/** {@link Runnable} that runs the service's delayed action. */
final class ServiceActionRunnable implements Runnable {
    final AudioService service;

    ServiceActionRunnable(AudioService service) {
        this.service = service;
    }

    /**
     * This runnable never reposts itself; each run triggers one action.
     */
    public void run() {
        this.service.performDelayedAction();
    }
}
