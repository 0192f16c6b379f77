/*
 * Receives whether an asynchronous file deletion succeeded.
 */
package com.mivorio.dev117207.app163584;

public interface FileDeleteListener {
    void onFileDeleted(boolean deleted);
}
