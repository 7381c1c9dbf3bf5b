package com.adobe.coldfusion.util;

/**
 * A cache that fetches what it misses and counts its hits, misses and the cost of the misses.
 */
public abstract class AbstractCache {

	/**
	 * Only subclasses update these counters; this class never changes them.
	 */
	protected long hits;
	protected long misses;
	protected long missPenalty;

	public abstract Object get(Object key);

	public abstract void put(Object key, Object value);

	public abstract Object remove(Object key);

	public abstract void setSize(int capacity);

	public abstract void clear();

	/** Loads the value of a key that the cache doesn't hold. */
	protected abstract Object fetch(Object key);
}
