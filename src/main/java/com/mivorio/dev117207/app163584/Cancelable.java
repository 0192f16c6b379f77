/*
 * Cancellation contract, where the flag says whether work already running may be interrupted.
 */
package com.mivorio.dev117207.app163584;

public interface Cancelable {
    boolean cancel(boolean mayInterruptIfRunning);
}
