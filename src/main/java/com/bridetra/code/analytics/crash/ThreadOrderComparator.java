/*
 * Same ordering as ThreadComparator: the main thread last, the others by name in descending order.
 * Distinct threads with equal names compare as 0, so a TreeMap keeps just one of them.
 */
package com.bridetra.code.analytics.crash;

import java.util.Comparator;

final class ThreadOrderComparator implements Comparator<Thread> {
    final Thread mainThread;

    ThreadOrderComparator(Thread mainThread) {
        this.mainThread = mainThread;
    }

    @Override
	public int compare(Thread lhs, Thread rhs) {
        return lhs == rhs?0:(lhs == this.mainThread?1:(rhs == this.mainThread?-1:rhs.getName().compareTo(lhs.getName())));
    }
}
