/*
 * Scores candidate activities by past usage and sorts them in place, reusing one package-name map
 * across calls.
 */
package com.mivorio.dev117207.app163584;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class RankingComparator implements ActivityRanker {
   final ChooserModel owner;
   private final Map<String, RankedActivity> mPackageMap;

   RankingComparator(ChooserModel owner) {
      this.owner = owner;
      this.mPackageMap = new HashMap();
   }

   @Override
   public final void rank(List rankedComponents, List pastRecords) {
      Map lookup = this.mPackageMap;
      lookup.clear();
      int count = rankedComponents.size();

      int pos;
      for(pos = 0; pos < count; ++pos) {
         RankedActivity rank = (RankedActivity)rankedComponents.get(pos);
         rank.weight = 0.0F;
         // Components that share a package name collide here, and only the last one put receives
         // history weight.
         lookup.put(rank.resolveInfo.activityInfo.packageName, rank);
      }

      // Newest records count fully; each older one decays by 0.95
      float weight = 1.0F;
      // Walks the records from the end backward, and the decay advances only on matches. For
      // records A, B, A with weight 1 each, the last A gets 1.0, B gets 0.95 and the first A gets
      // 0.9025, so A totals 1.9025.
      for(pos = pastRecords.size() - 1; pos >= 0; --pos) {
         UsageRecord curRecord = (UsageRecord)pastRecords.get(pos);
         RankedActivity rank = (RankedActivity)lookup.get(curRecord.component.getPackageName());
         if (rank != null) {
            float curScore = rank.weight;
            rank.weight = curRecord.weight * weight + curScore;
            weight = 0.95F * weight;
         }
      }

      // The order comes from RankedActivity's own compareTo.
      Collections.sort(rankedComponents);
   }
}
