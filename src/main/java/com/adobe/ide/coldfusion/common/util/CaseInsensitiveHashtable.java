package com.adobe.ide.coldfusion.common.util;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * A Hashtable whose String keys match whatever their case. The table keeps the first spelling of
 * a key, so keySet() and keys() give the names as they were first put.
 */
public class CaseInsensitiveHashtable<K, V> extends Hashtable<K, V> {
    private static final long serialVersionUID = 1L;

    /**
     * The lower-cased form of each String key, mapped to the spelling stored in the table.
     */
    private final HashMap<String, Object> spellings = new HashMap<String, Object>();

    public CaseInsensitiveHashtable() {
        super();
    }

    /**
     * The key under which the table holds the given one: its first spelling when a String key
     * of another case is present, else the key itself.
     */
    private Object storedKey(Object key) {
        if (key instanceof String) {
            Object stored = spellings.get(((String) key).toLowerCase());
            // A spelling whose entry is gone, as after removal through a view, is ignored, and the
            // key is used as given.
            if (stored != null && super.containsKey(stored)) {
                return stored;
            }
        }
        return key;
    }

    @Override
    public synchronized V get(Object key) {
        return super.get(storedKey(key));
    }

    @Override
    public synchronized boolean containsKey(Object key) {
        return super.containsKey(storedKey(key));
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized V put(K key, V value) {
        // Putting "foo" after "Foo" replaces the value under "Foo", which stays the stored key.
        K stored = (K) storedKey(key);
        V old = super.put(stored, value);
        if (stored instanceof String) {
            spellings.put(((String) stored).toLowerCase(), stored);
        }
        return old;
    }

    @Override
    public synchronized V remove(Object key) {
        Object stored = storedKey(key);
        if (stored instanceof String) {
            spellings.remove(((String) stored).toLowerCase());
        }
        return super.remove(stored);
    }

    @Override
    public synchronized void putAll(Map<? extends K, ? extends V> t) {
        // Each entry goes through put, so keys of t differing only in case end as one entry
        // holding the value met last.
        for (Map.Entry<? extends K, ? extends V> e : t.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    @Override
    public synchronized void clear() {
        // Both maps are cleared so no spelling outlives its entry.
        spellings.clear();
        super.clear();
    }
}
