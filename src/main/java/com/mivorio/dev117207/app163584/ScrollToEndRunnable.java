package com.mivorio.dev117207.app163584;

import android.widget.ScrollView;

/** Puts the track-info text back where it was scrolled to before a restart. */
final class ScrollToEndRunnable implements Runnable {
    private final Radio5604 radio;
    private final ScrollView scrollView;

    ScrollToEndRunnable(Radio5604 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
        radio.trackInfoScrollY = 0;
    }
}
