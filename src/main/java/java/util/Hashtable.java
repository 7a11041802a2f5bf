/*
 * Maps keys to non-null values using an array of buckets, where each bucket is a singly linked
 * chain of HashtableEntry nodes. A key's bucket is its hash code with the sign bit cleared, modulo
 * the table length. Lookups walk that chain, comparing the stored hash first and then calling
 * equals. put adds nodes at chain heads; once count reaches threshold it calls rehash to grow the
 * array and then retries. keys and elements hand the live bucket array to HashtableEnumerator, and
 * toString relies on both walking it in the same order.
 */
package java.util;

public class Hashtable<K, V> extends Dictionary<K, V> implements Cloneable {

	/**
	 * Bucket array. Its length is the modulus for every index, and it is replaced only in rehash.
	 */
	private transient HashtableEntry[] table;

	/**
	 * Number of entries across all chains, kept up to date by put, remove and clear.
	 */
	private transient int count;

	/**
	 * Entry count at which put grows the table: length times loadFactor, truncated.
	 */
	private int threshold;

	private float loadFactor;

	private static final int DEFAULT_INITIAL_CAPACITY = 17;
	private static final float DEFAULT_LOAD_FACTOR = 0.75f;

	public Hashtable() {
		// With 11 buckets and a load factor of 0.75, threshold is (int) 8.25 = 8.
		this(11, DEFAULT_LOAD_FACTOR);
	}

	public Hashtable(int length) {
		this(length, DEFAULT_LOAD_FACTOR);
	}

	public Hashtable(int length, float loadFactor) {
		// A zero length would make every index computation divide by zero, and a non-positive load
		// factor would give a threshold of zero or less.
		if (length <= 0 || loadFactor <= 0.0)
			throw new IllegalArgumentException();

		this.loadFactor = loadFactor;
		table = new HashtableEntry[length];
		threshold = (int) (length * loadFactor);
	}

	public synchronized void clear() {
		HashtableEntry[] table = this.table;
		int index = table.length;
		count = 0;
		while (--index >= 0)
			table[index] = null;
	}

	public synchronized Hashtable<K, V> clone() {
		try {
			int length = table.length;
			HashtableEntry[] table = this.table;
			// super.clone copies count, threshold and loadFactor. Only the bucket array and its
			// chains are rebuilt, so the copy's links are independent while the keys and values
			// stay shared.
			Hashtable t = (Hashtable) super.clone();
			t.table = new HashtableEntry[length];

			for (int index = 0; index < length; index++) {
				if (table[index] != null)
					t.table[index] = table[index].clone();
				else
					t.table[index] = null;
			}
			return t;
		} catch (CloneNotSupportedException e) {
			// Cannot happen, because the class implements Cloneable.
			throw new InternalError();
		}
	}

	public synchronized boolean contains(Object value) {
		HashtableEntry[] table = this.table;
		int index = table.length;

		if (value == null)
			throw new NullPointerException();

		// Values are not indexed, so every chain in every bucket is scanned.
		while (--index >= 0) {
			for (HashtableEntry entry = table[index]; entry != null; entry = entry.next) {
				if (entry.value.equals(value))
					return true;
			}
		}
		return false;
	}

	public synchronized boolean containsKey(Object key) {
		int hash = key.hashCode();
		// Clearing the sign bit keeps the index non-negative; a hash of 25 in 11 buckets maps to
		// bucket 3.
		HashtableEntry<K, V> e = table[(hash & 0x7FFFFFFF) % table.length];
		while (e != null) {
			if ((e.hash == hash) && (e.key.equals(key)))
				return true;
			e = e.next;
		}
		return false;
	}

	public synchronized Enumeration<V> elements() {
		return new HashtableEnumerator<V>(table, false);
	}

	public synchronized V get(K key) {
		HashtableEntry[] table = this.table;
		// A null key throws NullPointerException here from hashCode.
		int entryHash = key.hashCode();
		int index = (entryHash & 0x7FFFFFFF) % table.length;

		HashtableEntry<K, V> e = table[index];
		while (e != null) {
			// Objects must have identical hash values and equal keys
			if ((e.hash == entryHash) && (e.key.equals(key))) {
				return e.value;
			}
			e = e.next;
		}
		return null;
	}

	public boolean isEmpty() {
		return count == 0;
	}

	public synchronized Enumeration<K> keys() {
		return new HashtableEnumerator(table, true);
	}

	public synchronized V put(K key, V value) {
		HashtableEntry<K, V>[] table = this.table;
		int entryHash = key.hashCode();
		int index = (entryHash & 0x7FFFFFFF) % table.length;
		// Null values are refused, which lets get use a null return to mean the key is absent.
		if (value == null)
			throw new NullPointerException();

		// Value already exists for given key
		for (HashtableEntry<K, V> e = table[index]; e != null; e = e.next)
			// Objects must have identical hash values and equal keys
			if ((e.hash == entryHash) && (e.key.equals(key))) {
				V old = e.value;
				e.value = value;
				// return old object
				return old;
			}

		// With the default 11 buckets the threshold is 8, so the ninth new key triggers a rehash
		// to 23 buckets (threshold 17). The recursive put then recomputes the index against the
		// new array.
		if (count >= threshold) {
			// Need to increase the size of the hash table
			// Need to re-check everything because rehash will have changed
			// things
			rehash();
			return put(key, value);
		}

		HashtableEntry<K, V> e = new HashtableEntry<K, V>();
		e.hash = entryHash;
		e.key = key;
		e.value = value;

		// Creates a linked list for entries with the same hash value
		e.next = table[index];
		table[index] = e;
		count++;

		return null;
	}

	/**
	 * Grows the array to 2n+1 and moves every existing node into its new bucket, reusing the nodes
	 * rather than copying them. put calls it while holding the table's lock.
	 */
	protected void rehash() {
		int capacity = table.length;
		HashtableEntry<K, V>[] table = this.table;

		int newCapacity = (capacity * 2) + 1;
		HashtableEntry<K, V>[] newTable = new HashtableEntry[newCapacity];
		// The field is switched first; the local still refers to the old array being drained.
		this.table = newTable;

		threshold = (int) (newCapacity * loadFactor);

		for (int i = 0; i < capacity; i++) {
			for (HashtableEntry<K, V> old = table[i]; old != null;) {
				HashtableEntry<K, V> e = old;
				old = old.next;
				int index = (e.hash & 0x7FFFFFFF) % newCapacity;
				// Each node is pushed onto the head of its new bucket, so chain order reverses.
				e.next = newTable[index];
				newTable[index] = e;
			}
		}
	}

	public synchronized V remove(K key) {
		HashtableEntry[] table = this.table;
		int hash = key.hashCode();
		int index = (hash & 0x7FFFFFFF) % table.length;
		HashtableEntry<K, V> e = table[index];
		HashtableEntry<K, V> prev = null;

		while (e != null) {
			if ((e.hash == hash) && (e.key.equals(key))) {
				// A match at the head replaces the bucket slot; otherwise the previous node is
				// linked past it.
				if (prev == null)
					table[index] = e.next;
				else
					prev.next = e.next;
				this.count--;
				V value = e.value;
				return value;
			}
			prev = e;
			e = e.next;
		}
		return null;
	}

	public int size() {
		return count;
	}

	public synchronized String toString() {
		// For an empty table max is -1, the loop is skipped, and the result is "{}".
		int max = size() - 1;
		StringBuilder sb = new StringBuilder();
		// Keys and values are read in lockstep. Both enumerators walk the same bucket array in the
		// same order, so the i-th key pairs with the i-th value.
		Enumeration<K> keys = this.keys();
		Enumeration<V> elements = this.elements();
		sb.append("{");
		for (int i = 0; i <= max; i++) {
			String key = keys.nextElement().toString();
			String value = elements.nextElement().toString();
			sb.append(key).append("=").append(value);
			if (i < max) {
				sb.append(", ");
			}
		}
		sb.append("}");
		return sb.toString();
	}

}
