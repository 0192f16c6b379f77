package com.mivorio.dev117207.app163584;

/** The owner a RankingComparator is made for. */
final class ChooserModel {
}
