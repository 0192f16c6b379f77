/*
 * Five states a background task can be in, from pending through running to its outcome.
 */
package com.mivorio.dev117207.app163584;

enum TaskState {
    PENDING, RUNNING, FINISHED, CANCELLED, FAILED
}
