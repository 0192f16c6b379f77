/*
 * Holds static references to eight module objects and a set of static tuning numbers, none of
 * which this class changes from its starting value. Each of the four check methods walks the same
 * eight references in the same order and reads each non-null one into a local variable. They take
 * no arguments, return nothing and alter no state, so calling them in any order gives the same
 * outcome.
 */
package com.mivorio.dev117207.app163584;

public final class ComponentRegistry {
    private static TrackerModule trackerModule;
    private static AppModule appModule;
    private static PrimaryFeedModule primaryFeedModule;
    private static SecondaryFeedModule secondaryFeedModule;
    private static PrimaryConfig primaryConfig;
    private static EventModule eventModule;
    private static ExtensionModule extensionModule;
    private static SecondaryConfig secondaryConfig;

    /**
     * Both flags are compile-time false; DEBUG only feeds minApiLevel, and VERBOSE is read nowhere
     * in this class.
     */
    private static final boolean DEBUG = false;
    private static final boolean VERBOSE = false;
    /**
     * Every tuning number starts at -1 except pollInterval, which starts at 0, and no method here
     * reads or writes any of them.
     */
    private static int maxRetries = -1;
    private static int retryDelay = -1;
    private static int timeoutMs = -1;
    private static int bufferSize = -1;
    private static int pollInterval = 0;
    private static int maxItems = -1;
    private static int maxSize = -1;
    private static int cacheDepth = -1;
    private static int sampleRate = -1;
    private static int frameCount = -1;
    private static int priority = -1;
    private static int threadCount = -1;
    private static int queueSize = -1;
    private static int batchSize = -1;
    private static int windowSize = -1;
    private static int limit = -1;
    private static boolean configured = false;
    /**
     * With DEBUG false this is max(0, 7) = 7; with DEBUG true it would be max(1, 7) = 7, so the
     * value is 7 either way.
     */
    private static final int minApiLevel = Math.max(DEBUG ? 1 : 0, 7);

    /**
     * Checks each module field for null, from appModule through trackerModule, and copies any set
     * one into a local that is then dropped.
     */
    static void checkServices() {
        if (appModule != null) { AppModule o = appModule; }
        if (primaryFeedModule != null) { PrimaryFeedModule o = primaryFeedModule; }
        if (secondaryFeedModule != null) { SecondaryFeedModule o = secondaryFeedModule; }
        if (primaryConfig != null) { PrimaryConfig o = primaryConfig; }
        if (eventModule != null) { EventModule o = eventModule; }
        if (extensionModule != null) { ExtensionModule o = extensionModule; }
        if (secondaryConfig != null) { SecondaryConfig o = secondaryConfig; }
        if (trackerModule != null) { TrackerModule o = trackerModule; }
    }

    /**
     * Same null-checked reads as checkServices, over the same fields in the same order.
     */
    static void checkHandlers() {
        if (appModule != null) { AppModule o = appModule; }
        if (primaryFeedModule != null) { PrimaryFeedModule o = primaryFeedModule; }
        if (secondaryFeedModule != null) { SecondaryFeedModule o = secondaryFeedModule; }
        if (primaryConfig != null) { PrimaryConfig o = primaryConfig; }
        if (eventModule != null) { EventModule o = eventModule; }
        if (extensionModule != null) { ExtensionModule o = extensionModule; }
        if (secondaryConfig != null) { SecondaryConfig o = secondaryConfig; }
        if (trackerModule != null) { TrackerModule o = trackerModule; }
    }

    /**
     * Body is identical to checkServices and checkHandlers.
     */
    static void checkLoaders() {
        if (appModule != null) { AppModule o = appModule; }
        if (primaryFeedModule != null) { PrimaryFeedModule o = primaryFeedModule; }
        if (secondaryFeedModule != null) { SecondaryFeedModule o = secondaryFeedModule; }
        if (primaryConfig != null) { PrimaryConfig o = primaryConfig; }
        if (eventModule != null) { EventModule o = eventModule; }
        if (extensionModule != null) { ExtensionModule o = extensionModule; }
        if (secondaryConfig != null) { SecondaryConfig o = secondaryConfig; }
        if (trackerModule != null) { TrackerModule o = trackerModule; }
    }

    /**
     * Body is identical to the other three check methods, so none of them depends on another
     * having run first.
     */
    static void checkCaches() {
        if (appModule != null) { AppModule o = appModule; }
        if (primaryFeedModule != null) { PrimaryFeedModule o = primaryFeedModule; }
        if (secondaryFeedModule != null) { SecondaryFeedModule o = secondaryFeedModule; }
        if (primaryConfig != null) { PrimaryConfig o = primaryConfig; }
        if (eventModule != null) { EventModule o = eventModule; }
        if (extensionModule != null) { ExtensionModule o = extensionModule; }
        if (secondaryConfig != null) { SecondaryConfig o = secondaryConfig; }
        if (trackerModule != null) { TrackerModule o = trackerModule; }
    }
}
