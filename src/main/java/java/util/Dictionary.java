package java.util;

/**
 * Abstract key-to-value table. Subclasses supply storage, lookup, removal and both enumerations.
 */
public abstract class Dictionary<K, V>
{
public Dictionary()
	{
	}

public abstract Enumeration<V> elements();

/**
 * Returns a value associated with a key.
 *
 * @param key the key whose associated value will be returned.
 * @return the value associated with the passed key or <code>null</code>
 *			if the key doesn't exist in the table.
 */
public abstract V get(K key);

public abstract boolean isEmpty();

public abstract Enumeration<K> keys();

public abstract V put(K key, V value);

public abstract V remove(K key);

public abstract int size();
}
