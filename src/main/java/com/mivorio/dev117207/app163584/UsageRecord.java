/*
 * Immutable record of one past activity choice: the component, the time and a weight.
 */
package com.mivorio.dev117207.app163584;

import android.content.ComponentName;

/** One past choice of an activity. */
final class UsageRecord {
    final ComponentName component;
    final long time;
    final float weight;

    UsageRecord(ComponentName component, long time, float weight) {
        this.component = component;
        this.time = time;
        this.weight = weight;
    }
}
