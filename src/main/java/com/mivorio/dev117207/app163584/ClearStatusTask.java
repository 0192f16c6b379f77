package com.mivorio.dev117207.app163584;

/** Takes the "deleted" note off the episode screen a while after the delete. */
final class ClearStatusTask implements Runnable {
    private final Podcast1320_Episode$AudioCacheServiceReceiver receiver;

    ClearStatusTask(Podcast1320_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.episode.setStatusText("");
        receiver.episode.refreshStatus(receiver.episode.getCurrentFile());
    }
}
