/*
 * Enumerates a Json document's keys or values from an array fetched from native code once, at
 * construction, so later changes to the document do not appear.
 */
package java.util;

public class JsonEnumerator implements Enumeration {
	private int handle;
	private Object[] names;
	private int index;
	
	JsonEnumerator(int handle, boolean values) {
		this.handle = handle;
		names = jsonarr(this.handle, values);
		index = 0;
	}

	public boolean hasMoreElements() {
		return index < names.length;
	}

	/**
	 * Past the end this returns null instead of throwing NoSuchElementException.
	 */
	public Object nextElement() {
		if (index < names.length) {
			return names[index++];
		}
		return null;		
	}
	
    private native static Object[] jsonarr(int handle, boolean values);	
}
