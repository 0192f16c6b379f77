package com.mivorio.dev117207.app163584;

import android.os.AsyncTask;

/** Background work of the radio screen, cancelled when the screen stops. */
final class LoadTask extends AsyncTask<Void, Void, Void> implements Cancelable {
    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
