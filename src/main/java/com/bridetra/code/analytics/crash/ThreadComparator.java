/*
 * Orders threads for AnrError: the main thread after all others, the rest by name in descending
 * order, so "b" sorts before "a". Distinct threads with equal names compare as 0, so a TreeMap
 * keeps only one of them.
 */
package com.bridetra.code.analytics.crash;

import java.util.Comparator;

final class ThreadComparator implements Comparator<Thread> {
    final Thread mainThread;

    ThreadComparator(Thread mainThread) {
        this.mainThread = mainThread;
    }

    @Override
	public int compare(Thread lhs, Thread rhs) {
        return lhs == rhs?0:(lhs == this.mainThread?1:(rhs == this.mainThread?-1:rhs.getName().compareTo(lhs.getName())));
    }
}
