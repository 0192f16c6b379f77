/*
 * Named group owned by an ItemGroupContainer, holding genre, title, url and a list of items; the
 * strings start blank and the list starts empty, never null.
 */
package com.mivorio.dev117207.app163584;

import java.util.ArrayList;
import java.util.List;

final class ItemGroup {
    String genre;
    List items;
    String name;
    final ItemGroupContainer owner;
    String title;
    String url;

    ItemGroup(ItemGroupContainer container) {
        this.owner = container;
        this.name = "";
        this.genre = "";
        this.title = "";
        this.url = "";
        this.items = new ArrayList();
    }
}
