package com.mivorio.dev117207.app163584;

/** The owner an ItemGroup is made for. */
final class ItemGroupContainer {
}
