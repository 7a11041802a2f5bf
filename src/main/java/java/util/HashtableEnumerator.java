/*
 * Enumerates a Hashtable's keys or values by walking its bucket array from the last index down and
 * following each chain. currentEntry is the next node to hand out: hasMoreElements fills it from
 * the next non-empty bucket, and nextElement returns it and advances to its successor.
 */
package java.util;

class HashtableEnumerator<T> implements Enumeration {
	boolean enumKeys;
	int index;
	HashtableEntry<?, ?>[] localTable;
	HashtableEntry<?, ?> currentEntry;
	
	HashtableEnumerator(HashtableEntry<?, ?>[] table, boolean enumKeys) {
		localTable = table;
		this.enumKeys = enumKeys;
		index = table.length;
	}
	
	public boolean hasMoreElements() {
		if (currentEntry != null) {
			return true;
		}
		// The post-decrement moves index past the slot being read, so no bucket is read twice.
		while (index-- > 0) {
			currentEntry = localTable[index];
			if (currentEntry != null) {
				return true;
			}
		}
		return false;
	}
	
	public T nextElement() { 
		if (currentEntry == null) {
			while ((index-- > 0) && ((currentEntry = localTable[index]) == null));
		}
		if (currentEntry != null) {
			HashtableEntry<?, ?> entry = currentEntry;
			currentEntry = entry.next;
			return (T) (enumKeys ? entry.key : entry.value);
		}
		throw new NoSuchElementException("HashtableEnumerator");
	}
	
}
