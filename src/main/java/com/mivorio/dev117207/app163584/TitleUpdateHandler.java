/*
 * Replaces the current item's title with a received stream title, then refreshes the display title
 * and notifies listeners. The next title update is scheduled whether or not a title arrived, so
 * polling goes on.
 */
package com.mivorio.dev117207.app163584;

/**
 * {@link StreamTitleListener} that handles the
 * delivery of a stream title.
 */
final class TitleUpdateHandler implements StreamTitleListener {
    final AudioService service;

    TitleUpdateHandler(AudioService service) {
        this.service = service;
    }

    @Override
    public void onTitleUpdated(StreamTitle streamTitle) {
        if (!(streamTitle == null || streamTitle == StreamTitle.none())) {
            AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
            builder.title = streamTitle.getText();
            this.service.currentItem = builder.build();
            this.service.setDisplayTitle(this.service.buildDisplayTitle());
            this.service.notifyItemChanged();
        }
        // Scheduled outside the check, so a missing title does not stop the polling.
        this.service.scheduleTitleUpdate();
    }
}
