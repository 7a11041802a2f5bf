/*
 * Serves a subclass's key/value pairs from getContents through a Hashtable that is built lazily on
 * the first lookup or key request. getKeys merges this bundle's keys with the parent's, dropping
 * duplicates.
 */
package java.util;

public abstract class ListResourceBundle extends ResourceBundle {
	private Hashtable lookup = null;

	protected abstract Object[][] getContents();

	public Enumeration getKeys() {
		if (lookup == null) {
			init();
		}

		// Without a parent that has keys, the table's own enumeration is returned directly.
		if (parent == null || parent.getKeys() == null) {
			return lookup.keys();
		}

		Vector v = new Vector();
		for (Enumeration enumerator = lookup.keys(); enumerator.hasMoreElements();) {
			v.addElement(enumerator.nextElement());
		}
		for (Enumeration enumerator = parent.getKeys(); enumerator.hasMoreElements();) {
			Object key = enumerator.nextElement();
			// Parent keys already defined here are skipped so each key appears once; the check is
			// a linear search of the Vector.
			if (v.indexOf(key) == -1) {
				v.addElement(key);
			}
		}

		return v.elements();
	}

	public final Object handleGetObject(String key) {
		if (lookup == null) {
			init();
		}
		return lookup.get(key);
	}

	private void init() {
		Object[][] contents = getContents();
		int len = contents.length;
		// An empty contents array uses the default size, because Hashtable rejects a length of
		// zero.
		if (len == 0) {
			lookup = new Hashtable();
		}
		else {
			lookup = new Hashtable(len);
		}	

		for (int i = 0; i < len; i++) {
			// Column 0 is the key and column 1 the value. A repeated key keeps the last row, and a
			// null value makes put throw.
			lookup.put(contents[i][0], contents[i][1]);
		}
	}

}
