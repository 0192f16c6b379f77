/*
 * Scrolls the track-info view to the Y saved on the radio or podcast screen, whichever built it,
 * then zeroes that value so a later run starts from the top.
 */
package com.mivorio.dev117207.app163584;

import android.widget.ScrollView;

/** Puts the track-info text back where it was scrolled to before a restart. */
final class ScrollToEndRunnable implements Runnable {
    private final Radio5604 radio;
    private final Podcast1320 podcast;
    private final ScrollView scrollView;

    /**
     * Each constructor sets one screen and nulls the other; run picks its branch by which is
     * non-null.
     */
    ScrollToEndRunnable(Radio5604 radio, ScrollView scrollView) {
        this.radio = radio;
        this.podcast = null;
        this.scrollView = scrollView;
    }

    ScrollToEndRunnable(Podcast1320 podcast, ScrollView scrollView) {
        this.radio = null;
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        if (radio != null) {
            scrollView.scrollTo(0, radio.trackInfoScrollY);
            radio.trackInfoScrollY = 0;
        } else {
            scrollView.scrollTo(0, podcast.trackInfoScrollY);
            podcast.trackInfoScrollY = 0;
        }
    }
}
