package com.mivorio.dev117207.app163584;

/**
 * Built only inside the package. The byte argument is ignored.
 */
public final class EmptyToken {
    private EmptyToken() {
    }

    EmptyToken(byte b) {
        this();
    }
}
