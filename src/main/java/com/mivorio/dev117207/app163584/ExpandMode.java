/*
 * The two expand modes: automatic or manual.
 */
package com.mivorio.dev117207.app163584;

enum ExpandMode {
    AUTOMATIC, MANUAL
}
