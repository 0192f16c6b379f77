/*
 * Keeps one shared EmptyToken, built when this class loads.
 */
package com.mivorio.dev117207.app163584;

final class EmptyTokenHolder {
    public static final EmptyToken INSTANCE = new EmptyToken();
}
