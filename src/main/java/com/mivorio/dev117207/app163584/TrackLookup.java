package com.mivorio.dev117207.app163584;

/** A running track lookup the radio screen can cancel. */
interface TrackLookup extends Cancelable {
}
