/*
 * Subtype of Cancelable that declares no members of its own.
 */
package com.mivorio.dev117207.app163584;

public interface CancelableTask extends Cancelable {
}
