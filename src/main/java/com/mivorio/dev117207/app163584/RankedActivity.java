package com.mivorio.dev117207.app163584;

import android.content.pm.ResolveInfo;

/** A candidate activity with its usage weight; the heavier sorts first. */
final class RankedActivity implements Comparable<RankedActivity> {
    final ResolveInfo resolveInfo;
    float weight;

    RankedActivity(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    @Override
    public int compareTo(RankedActivity other) {
        return Float.compare(other.weight, weight);
    }
}
