/*
 * Shows the given message as a long toast, with the RssService as context, when run.
 */
package com.mivorio.dev117207.app163584;

import android.widget.Toast;

/** Shows a feed error on the main thread. */
final class ErrorMessageRunnable implements Runnable {
    private final RssService service;
    private final String message;

    ErrorMessageRunnable(RssService service, String message) {
        this.service = service;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(service, message, Toast.LENGTH_LONG).show();
    }
}
