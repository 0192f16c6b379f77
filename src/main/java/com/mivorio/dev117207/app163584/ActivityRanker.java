/*
 * Declares a single operation over a list of components and a list of past records.
 */
package com.mivorio.dev117207.app163584;

import java.util.List;

interface ActivityRanker {
    void rank(List rankedComponents, List pastRecords);
}
