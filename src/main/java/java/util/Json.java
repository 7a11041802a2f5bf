/*
 * Wraps a JSON document held on the native side and referred to only by the int handle that the
 * constructors obtain. Every accessor forwards the handle and key to a static native method. The
 * typed getters convert whatever jsonget returns, treating numbers as strings to parse.
 * Enumerations copy the keys or values into an array once, and finalize releases the native
 * document.
 */
package java.util;

import java.io.File;

public class Json {
	private int handle = 0;
	
	public Json() {
		this.handle = jsonnew(null);
	}
	
	public Json(String data) {
		this.handle = jsonnew(data);
	}
	
	public Json(File file) {
		this.handle = jsonfile(file.getAbsolutePath());
	}
	
	public String toString() {
		return jsontostr(handle);
	}
	
	public Object get(String key) {
		return jsonget(handle, key);
	}
	
	/**
	 * Numeric getters expect jsonget to return a String. A missing key or any other type throws
	 * NumberFormatException, as does text the parser rejects, such as "12.5" for Integer.parseInt.
	 */
	public int getInt(String key) throws NumberFormatException {
		Object o = jsonget(handle, key);
		if ((o != null) && (o instanceof String)) {
			return Integer.parseInt((String)o);
		}
		throw new NumberFormatException("not a number");
	}
	
	public long getLong(String key) throws NumberFormatException {
		Object o = jsonget(handle, key);
		if ((o != null) && (o instanceof String)) {
			return Long.parseLong((String)o);
		}
		throw new NumberFormatException("not a number");
	}
	
	public float getFloat(String key) throws NumberFormatException {
		Object o = jsonget(handle, key);
		if ((o != null) && (o instanceof String)) {
			return Float.valueOf((String)o).floatValue();
		}
		throw new NumberFormatException("not a number");
	}	
	
	public double getDouble(String key) throws NumberFormatException {
		Object o = jsonget(handle, key);
		if ((o != null) && (o instanceof String)) {
			return Double.valueOf((String)o).doubleValue();
		}
		throw new NumberFormatException("not a number");
	}

	/**
	 * Returns an empty string, not null, when the key is absent or the value is not a String.
	 */
	public String getString(String key) {
		Object o = jsonget(handle, key);
		if ((o != null) && (o instanceof String)) {
			return (String) o;
		}
		return "";
	}
	
	/**
	 * Absent and non-Boolean values both read as false.
	 */
	public boolean getBoolean(String key) {
		Object o = jsonget(handle, key);
		if ((o != null) && (o instanceof Boolean)) {
			return ((Boolean) o).booleanValue();
		}
		return false;
	}
		
	public void put(String key, Object o) {
		jsonset(handle, key, o);
	}

	/**
	 * The primitive overloads box the number into jsonset's Object parameter.
	 */
	public void put(String key, int n) {
		jsonset(handle, key, n);
	}
	
	public void put(String key, long n) {
		jsonset(handle, key, n);
	}
	
	public void put(String key, float n) {
		jsonset(handle, key, n);
	}	
	
	public void put(String key, double n) {
		jsonset(handle, key, n);
	}
			
	public void remove(String key) {
		jsonremove(handle, key);
	}

	public synchronized Enumeration elements() {
		// true selects values and false selects keys, passed straight on to jsonarr.
		return new JsonEnumerator(handle, true);
	}
		
	public synchronized Enumeration keys() {
		return new JsonEnumerator(handle, false);
	}
	
	/**
	 * Finds the key by a linear scan over a freshly fetched key array.
	 */
	public synchronized boolean containsKey(String key) {
		Enumeration enumeration = keys();
		String s;
		while (enumeration.hasMoreElements()) {
			s = (String) enumeration.nextElement();
			if (s.equals(key)) 
				return true;
		}
		return false;
	}

	public synchronized boolean contains(Object value) {
		Enumeration enumeration = this.elements();
		Object o;
		while (enumeration.hasMoreElements()) {
			o = enumeration.nextElement();
			if (value.equals(o)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The cast succeeds only if the native side built an actual String[].
	 */
	public String[] keyarray() {
		return (String[]) jsonarr(handle, false);
	}
	
	public int size() {
		return jsoncnt(handle);
	}

	public boolean isEmpty() {
		return jsoncnt(handle) == 0;
	}
		
	public void save(String filename) {
		jsonsave(handle, filename);
	}

	public void save(File file) {
		jsonsave(handle, file.getAbsolutePath());
	}	
		
	/**
	 * Frees the native document when the wrapper is collected.
	 */
	protected void finalize() throws Throwable {
		jsondel(handle);
		handle = 0;
		super.finalize();
	}

	private native static int jsonnew(String data);
	private native static int jsonfile(String filename);
	private native static void jsondel(int handle);
	private native static String jsontostr(int handle);
	private native static Object jsonget(int handle, String key);
	private native static Object jsonset(int handle, String key, Object o);
	private native static void jsonremove(int handle, String key);
	private native static void jsonsave(int handle, String filename);
	private native static int jsoncnt(int handle);
	private native static Object[] jsonarr(int handle, boolean values);
}
