package com.belrevik.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The one case-insensitive, null-safe order of names. sort, findRange and indexOf all use the
 * order of compare, so the binary searches see the order the lists were sorted in.
 */
public final class ContactSorter {
    private static final Comparator ORDER = new Comparator() {
        public int compare(Object a, Object b) {
            return ContactSorter.compare((String) a, (String) b);
        }
    };

    private ContactSorter() {
    }

    /** Case-insensitive order; two nulls are equal and null sorts first. */
    public static int compare(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        if (b == null) {
            return 1;
        }
        return String.CASE_INSENSITIVE_ORDER.compare(a, b);
    }

    public static void sort(List names) {
        Collections.sort(names, ORDER);
    }

    public static <T> void sort(List<T> items, Comparator<? super T> c) {
        Collections.sort(items, c);
    }

    /**
     * Returns the inclusive range of the entries of the sorted list that start with prefix,
     * ignoring case, or null when none does.
     */
    public static IndexRange findRange(List sorted, String prefix) {
        if (prefix == null) {
            prefix = "";
        }
        int low = 0;
        int high = sorted.size();
        // First entry not below the prefix: entries that start with it follow it at once.
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (compare((String) sorted.get(mid), prefix) < 0) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        int last = low - 1;
        while (last + 1 < sorted.size() && startsWith((String) sorted.get(last + 1), prefix)) {
            last++;
        }
        return last < low ? null : new IndexRange(low, last);
    }

    /** Returns the index of an entry equal to name ignoring case, else -1. */
    public static int indexOf(List sorted, String name) {
        int index = Collections.binarySearch(sorted, name, ORDER);
        return index < 0 ? -1 : index;
    }

    private static boolean startsWith(String s, String prefix) {
        return s != null && s.regionMatches(true, 0, prefix, 0, prefix.length());
    }
}
