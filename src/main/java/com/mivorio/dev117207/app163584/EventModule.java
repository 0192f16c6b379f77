/*
 * Declares nothing beyond PlayerBase; being final, it cannot be subclassed further.
 */
package com.mivorio.dev117207.app163584;

public final class EventModule extends PlayerBase {}
