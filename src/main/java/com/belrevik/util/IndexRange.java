package com.belrevik.util;

/** An inclusive range of list indexes, as ContactSorter.findRange gives it. */
public final class IndexRange {
    public final int first;
    public final int last;

    public IndexRange(int first, int last) {
        this.first = first;
        this.last = last;
    }
}
