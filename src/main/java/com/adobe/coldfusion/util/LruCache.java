package com.adobe.coldfusion.util;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;

public abstract class LruCache extends AbstractCache {
	/**
	 * Read once when the class loads, so changing the property later has no effect.
	 */
	public final static String cacheEval = AccessController.doPrivileged(new PrivilegedAction<String>() {
		public String run() {
			return System.getProperty("cacheEval");
		}
	});

	/**
	 * This is an inner class that is used to hold
	 * the cached data and its metadata
	 */
	public static class Entry {
		Object key;
		Object value;
		long hits;
		long penalty;
		/**
		 * next chains entries within a hash slot. older and newer link the recency list from
		 * oldest to newest.
		 */
		Entry next;
		Entry older;
		Entry newer;

		public Entry(Object key, Object value, long penalty) {
			this.key = key;
			this.value = value;
			this.penalty = penalty;
		}
	}

	/** Array of entries in table */
	private Entry[] entries;

	/** Oldest entry in ranking */
	private Entry oldest;

	/** Newest entry in ranking */
	private Entry newest;

	/** current number of entries */
	private int size;

	public LruCache() {
		this(100);
	}

	public LruCache(int capacity) {
		// The capacity is both the bucket count and the entry limit. Zero makes slot divide by
		// zero, and only setSize clamps it.
		this.entries = new Entry[capacity];
	}

	private int slot(Object key) {
		int index = key.hashCode();
		// Negative hashes are bit-flipped rather than negated, because negating Integer.MIN_VALUE
		// overflows. Example: a hash of -7 becomes 6.
		index = (index < 0 ? (~index) % entries.length : index % entries.length);
		return index;

	}

	private Entry getEntry(Object key) {
		int index = slot(key);
		Entry entry = entries[index];

		while (entry != null) {
			if (entry.key.equals(key)) {
				return entry;
			}
			entry = entry.next;
		}
		return null;
	}

	/**
	 * put an entry into the cache table directly.
	 * a penalty of -1 means unknown cost,
	 * e.g. don't count against the misspenalty.
	 */
	private void putEntry(Object key, Object value, long penalty) {
		int index = slot(key);
		Entry entry = entries[index];
		while (entry != null) {
			if (entry.key.equals(key)) {
				// set the known penalty cost
				if (entry.penalty != -1) {
					// Replaces the old cost in missPenalty; an unknown cost of -1 was never added.
					missPenalty -= entry.penalty;
				}
				entry.penalty = penalty;
				entry.value = value;
				return;
			}
			entry = entry.next;
		}
		entry = new Entry(key, value, penalty);
		entry.next = entries[index];
		entries[index] = entry;

		// Only new entries are ranked. Updating an existing key does not move it to newest.
		rankNewest(entry);
	}

	/**
	 * remove an entry from the cache directly.
	 */
	private Object removeEntry(Object key) {
		int index = slot(key);
		if (entries[index] == null) {
			return null;
		}

		if (entries[index].key.equals(key)) {
			Entry entry = entries[index];
			if (entry.penalty != -1) {
				missPenalty -= entry.penalty;
			}

			// Unlinks the entry from the recency list before dropping it from its chain, so both
			// structures stay consistent.
			deRank(entry);

			entries[index] = entry.next;
			return entry.value;
		}

		Entry prev = entries[index];
		Entry entry = prev.next;

		while (entry != null) {
			if (entry.key.equals(key)) {
				if (entry.penalty != -1) {
					missPenalty -= entry.penalty;
				}
				deRank(entry);

				prev.next = entry.next;
				return entry.value;

			}
			prev = entry;
			entry = entry.next;
		}

		return null;
	}

	private void deRank(Entry entry) {
		// remove entry from ranking

		if (entry.older != null) {
			entry.older.newer = entry.newer;
		}
		else {
			oldest = entry.newer;
		}

		if (entry.newer != null) {
			entry.newer.older = entry.older;
		}
		else {
			newest = entry.older;
		}

		size--;
	}

	private void rankNewest(Entry entry) {
		entry.newer = null;
		entry.older = newest;

		if (newest != null) {
			newest.newer = entry;
		}

		if (oldest == null) {
			oldest = entry;
		}

		newest = entry;
		size++;
	}

	public boolean exists(Object key) {
		synchronized (this) {
			return (getEntry(key) != null);
		}
	}

	public boolean containsKey(Object key) {
		synchronized (this) {
			return (getEntry(key) != null);
		}
	}

	@Override
	public Object get(Object key) {
		synchronized (this) {
			Entry entry = getEntry(key);
			if (entry != null) {
				hits++;
				entry.hits++;

				// remove Entry from ranks
				deRank(entry);

				// add to ranks as newest
				rankNewest(entry);

				return entry.value;
			}
			// The lock is released while fetching, so several threads may fetch the same key at
			// once. The last put wins.
			misses++;
		}

		// track the penalty for getting the missing entry
		long before = System.currentTimeMillis();

		// fetch the missing entry
		Object value = fetch(key);

		// check the penalty
		final long penalty = System.currentTimeMillis() - before;
		synchronized (this) {
			missPenalty += penalty;
			// Evicts before inserting, so size stays below capacity after the put.
			reap();

			// if cacheEval is true, values whose string form starts with "Statement" are not cached
			if (cacheEval != null && cacheEval.equalsIgnoreCase("true")) {
				// if value is null or the string value does not begin with "Statement",
				// then go ahead and put the entry into the cache
				if ((value == null) || (!(value.toString().startsWith("Statement")))) {
					putEntry(key, value, penalty);
				}
			}
			else {
				putEntry(key, value, penalty);
			}
		}
		return value;
	}

	@Override
	public void put(Object key, Object value) {
		synchronized (this) {
			// A penalty of -1 means the cost is unknown and is left out of missPenalty. put does
			// not call reap, so the cache can grow past capacity.
			putEntry(key, value, -1);
		}
	}

	/**
	 * reap the cache if needed
	 */
	private void reap() {
		if (size >= entries.length) {
			do {
				int origSize = size;
				// Evicts the least recently used entry. Relies on oldest being non-null whenever
				// size is positive.
				removeEntry(oldest.key);
				// If size did not drop, the ranking list and the table disagree, and looping
				// further would never end.
				if (size == origSize) {
					throw new IllegalStateException("corrupt table");
				}

			}
			while (size >= entries.length);
		}
	}

	@Override
	public Object remove(Object key) {
		synchronized (this) {
			return removeEntry(key);
		}
	}

	@Override
	public void setSize(int capacity) {
		synchronized (this) {
			// Throws away all entries and statistics. A capacity below 1 is raised to 1 to avoid
			// dividing by zero in slot.
			this.entries = new Entry[capacity < 1 ? 1 : capacity];
			this.oldest = null;
			this.newest = null;
			this.size = 0;
			this.hits = 0;
			this.misses = 0;
			this.missPenalty = 0;
		}
	}

	@Override
	public void clear() {
		synchronized (this) {
			this.entries = new Entry[this.entries.length];
			this.newest = null;
			this.oldest = null;
			this.size = 0;
			this.hits = 0;
			this.misses = 0;
			this.missPenalty = 0;
		}
	}

	/**
	 * Returns a snapshot in table order, not recency order.
	 */
	public List keys() {
		List keyArr = new ArrayList();
		synchronized (this) {
			for (int i = 0; i < entries.length; i++) {
				if (this.entries[i] != null) {
					Entry entry = this.entries[i];
					while (entry != null) {
						keyArr.add(entry.key);
						entry = entry.next;
					}
				}
			}
		}
		return keyArr;
	}

	public List values() {
		List valueArr = new ArrayList();
		synchronized (this) {
			for (int i = 0; i < entries.length; i++) {
				if (this.entries[i] != null) {
					Entry entry = this.entries[i];
					while (entry != null) {
						valueArr.add(entry.value);
						entry = entry.next;
					}
				}
			}
		}
		return valueArr;
	}
}
