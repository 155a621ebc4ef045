package PribeNex;

import java.util.Hashtable;

/**
 * One page in the forum's back/forward history: its elements and the request that loaded it.
 */
final class PageEntry {
    final Hashtable[] elements;
    final int id;
    final Request request;

    /**
     * The array is kept as given, so later changes to it show in the history.
     */
    PageEntry(Hashtable[] elements, int id, Request request) {
        this.elements = elements;
        this.id = id;
        this.request = request;
    }
}
