package com.mivorio.dev117207.app163584;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
