/*
 * One node of a Hashtable bucket chain, holding the key's cached hash, the key, the value and the
 * next link.
 */
package java.util;

class HashtableEntry<K, V> {
	int hash;
	K key;
	V value;
	HashtableEntry<K, V> next;

	/**
	 * Copies this node and, recursively, the rest of its chain.
	 */
	protected HashtableEntry<K, V> clone() {
		HashtableEntry<K, V> entry = new HashtableEntry<K, V>();
		entry.hash = hash;
		entry.key = key;
		entry.value = value;
		if (next == null)
			entry.next = null;
		else
			entry.next = next.clone();
		return entry;
	}
}
