/*
 * Keeps one shared NullToken, built when this class loads.
 */
package com.mivorio.dev117207.app163584;

final class NullTokenHolder {
    public static final NullToken INSTANCE = new NullToken();
}
