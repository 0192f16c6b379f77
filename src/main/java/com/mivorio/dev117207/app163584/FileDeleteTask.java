/*
 * Deletes a file on a background thread and reports success to the listener on the UI thread.
 * Cancelling clears the listener, and onPostExecute also checks isCancelled, so a cancelled task
 * reports nothing.
 */
package com.mivorio.dev117207.app163584;

import android.os.AsyncTask;

import java.io.File;

final class FileDeleteTask extends AsyncTask implements Cancelable {
    private FileDeleteListener listener;

    public FileDeleteTask(FileDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] args) {
        // args is cast to String[] and its first element is the path; a task cancelled before
        // running returns false without deleting.
        return new Boolean(!isCancelled() ? new File(((String[]) args)[0]).delete() : false);
    }

    @Override
    protected void onPostExecute(Object delResult) {
        Boolean success = (Boolean) delResult;
        if (!isCancelled() && this.listener != null) {
            this.listener.onFileDeleted(success.booleanValue());
        }
    }

    @Override
    protected void onCancelled() {
        this.listener = null;
    }
}
