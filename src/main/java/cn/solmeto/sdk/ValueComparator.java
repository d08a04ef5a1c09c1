/*
 * Comparator that orders keys by their Integer counts in the UdidManager's counts map, highest
 * first, and returns 0 for equal counts.
 */
package cn.solmeto.sdk;

import java.util.Comparator;

/**
 * Orders keys by their counts in the manager, highest first.
 */
class ValueComparator implements Comparator {

    @Override
    public int compare(Object first, Object second) {
        LogUtil.logInfo("OpenUDID","compare");
        // Unboxing throws a NullPointerException if either key has no count. Example: with counts
        // a=3 and b=5, compare(a, b) returns 1, so b sorts before a.
        if ((Integer) this.manager.counts.get(first) < (Integer) this.manager.counts.get(second)) {
            return 1;
        }
        if (this.manager.counts.get(first).equals(this.manager.counts.get(second))) {
            return 0;
        }
        return -1;
    }

	final UdidManager manager;
	ValueComparator(UdidManager udidManager) {
		super();
		manager = udidManager;
	}
}
