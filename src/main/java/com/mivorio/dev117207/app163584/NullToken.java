package com.mivorio.dev117207.app163584;

/**
 * Built only inside the package.
 */
public final class NullToken {
    NullToken() {
    }
}
