/*
 * Keeps a growable list of object references in a backing array whose first size slots hold the
 * elements in order. Every write that may pass the end calls ensureCapacity first, which grows the
 * array by at least CAPACITY_INCREMENT slots, while trimToSize and setSize reallocate it to
 * exactly the element count. Slots at or past size are kept null by clear, remove and the growth
 * copies, so positions exposed by set, fill or setSize read as null. The inner iterator reads data
 * and size live rather than from a snapshot.
 */
package java.util;

import com.dallelor.system.ArrayUtils;

/**
 * an implementation of the array list class which is an 
 * array implementation of the List interface
 * 
 * <p>
 * unlike the Java ArrayList class, this ArrayList implementation includes the
 * following methods:
 * 
 * <li>capacity() - returns the current capacity of the ArrayList
 * 
 * <li>ensureCapacity() - allows the user to set the capacity of the ArrayList
 * 
 * <li>trimToSize() - allows the user to trim the ArrayList to the minimum
 * number of elements
 * 
 * <li>fill() - allows the user to fill an ArrayList with a start and end index
 * 
 * <li>setSize() - allows the user to increase the size of the ArrayList and
 * fill with null values
 * 
 * <p>
 * range of allowed integer indexes is 0 to 2147483647
 */

public class ArrayList<E> implements Iterable<E>, Cloneable {

	/**
	 * Backing store whose length is the capacity; only indices below size are elements, and every
	 * capacity change allocates a new array and reassigns this field.
	 */
	private Object[] data;                     // array to store elements
	private int size;                          // the number of elements

	/**
	 * Shared zero-length array for empty lists; having no slots, it is always replaced by
	 * ensureCapacity before any element is stored.
	 */
	static private final Object[] NODATA = new Object[0]; // canned object array
	private static final int CAPACITY_INCREMENT = 16;

	// public constructors

	/**
	 * Construct an ArrayList with no elements and default capacity of zero.
	 */

	public ArrayList() {
		size = 0;
		data = NODATA;
	}

	/**
	 * Construct an ArrayList with no elements and specified capacity.
	 * @param capacity initial value
	 */

	public ArrayList(int capacity) {

		if (capacity < 0)
			throw new IllegalArgumentException("illegal capacity");

		size = 0;
		// A capacity of zero yields an empty array, and the first add then grows it to
		// CAPACITY_INCREMENT slots.
		data = new Object[capacity];
	}

	/**
	 * Constructs an ArrayList containing elements copied from the
	 * original array 
	 * @param array used for initialization
	 */

	public ArrayList(Object[] array) {

		size = array.length;
		data = new Object[size];
		// Capacity equals the source length here, so the first add after construction reallocates.
		ArrayUtils.arraycopy(array, 0, data, 0, size);
	}

	/**
	 * Constructs an ArrayList containing size elements copied from the
	 * original array starting at the specified offset
	 * 
	 * @param array used for initialization
	 * @param offset start location
	 * @param count number of elements to copy
	 */

	public ArrayList(Object[] array, int offset, int count) {

		// Out-of-range offsets are clamped rather than rejected: a negative offset starts at 0,
		// and one at or past the end yields an empty copy.
		if (offset < 0)
			offset = 0;
		else if (offset >= array.length)
			offset = array.length;

		// Count is trimmed to what remains; for a 10-element array with offset 8 and count 5, only
		// 2 elements are copied.
		if (offset+count>array.length)
			count = array.length-offset;

		this.size = count;
		data = new Object[size];
		ArrayUtils.arraycopy(array, offset, data, 0, size);
	}

	/**
	 * Creates and returns a copy of this ArrayList. The copy holds
	 * the same element references in a newly allocated array sized
	 * to the current number of elements.
	 * 
	 * @return a clone of this ArrayList instance
	 */

	public synchronized Object clone() {

		// Reuses the range constructor with count equal to size, so the clone's capacity is
		// exactly its size.
		return new ArrayList<E>(data, 0, size);
	}

	/**
	 * Returns the number of elements in this ArrayList. 
	 *
	 * @return number of elements 
	 */


	public int size() {

		return size;
	}

	/**
	 * Tests if this ArrayList has no elements.
	 *
	 * @return True if this ArrayList has no elements
	 */

	boolean isEmpty() {

		return size == 0;
	}

	/**
	 * Removes all of the elements from this ArrayList. 
	 * Size is set to zero; capacity is unchanged.
	 */

	public void clear() {

		// Nulls every used slot so the array keeps no references to removed elements and slots
		// past size stay null for later set and fill calls.
		for (int i=0; i<size; i++)
			data[i] = null;

		size = 0;
	}


	/** 
	 * Returns an array containing all of the elements in this ArrayList 
	 * in the correct order. The array type is an array of objects.
	 * @return Object array of the element in this ArrayList
	 */

	public Object[] toArray() {

		Object[] array = new Object[size];

		ArrayUtils.arraycopy(data, 0, array, 0, size);

		return array;
	}

	/**
	 * Returns the element at the specified position in this ArrayList.
	 *
	 * @param index position of return value
	 *
	 * @return element at specified location
	 */

	public E get(int index){

		// Only indices below size are valid, even when capacity is larger.
		if (index<0 || index>=size)
			throw new IndexOutOfBoundsException();

		return (E)data[index];
	}

	/** 
	 * Modifies this ArrayList by assigning the specified element 
	 * to the specified values from start to end.
	 * 
	 * @param index starting position for fill
	 * @param count number of times to fill
	 * @param element value used in fill operation
	 */


	public void fill(int index, int count, E element) {

		if (index<0)
			throw new IndexOutOfBoundsException();

		// Grows the array so slot index+count-1 exists; index may lie past size, leaving null
		// slots between the old size and index.
		ensureCapacity(index+count);

		for (int k=index; k<index+count; k++)
			data[k] = element;

		// Size only grows: with size 10, fill(2, 3, x) keeps size 10, while fill(12, 3, x) makes
		// it 15.
		if (size < index+count)
			size = index+count;
	}

	/** 
	 * Replaces the element at the specified position in this ArrayList 
	 * with the specified element and return the element previously at
	 * that position

	 * @param index position of replaced element
	 * @param element new element to replace key location
	 * @return original value of element at specified location
	 */

	public E set(int index, E element) {

		if (index<0)
			throw new IndexOutOfBoundsException();
		// Unlike get, set accepts an index past the end and grows the list to index+1; for size 3
		// and set(5, x), size becomes 6 and positions 3 and 4 read as null.
		if (index >= size) {
			ensureCapacity(index+1);
			size = index+1;
		}

		// When index was past the previous size, old is null because slots beyond size are kept
		// null.
		Object old = data[index];
		data[index] = element;

		return (E) old;
	}


	/** 
	 * Appends the specified element to the end of this ArrayList. 
	 * Capacity is expanded if necessary to insert an additional element
	 * @param element to be appended on the tail of the ArrayList
	 * @return always returns true
	 */

	public boolean add(E element) {

		// Grows before writing so data[size] exists; on a new empty list capacity jumps from 0 to
		// 16.
		ensureCapacity(size+1);

		data[size++] = element;

		return true;
	}

	/** 
	 * Inserts the specified element at the specified position in this
	 * ArrayList. Shifts the element currently at that position (if any) 
	 * and any subsequent elements to the right (adds to their indices). 
	 * Capacity is expanded if necessary.
	 * 
	 * @param index position for element insertion
	 * @param element to be added to the ArrayList data structure
	 */

	public void add(int index, E element) {

		// An index equal to size is allowed and behaves like appending.
		if (index < 0 || index > size) 
			throw new IndexOutOfBoundsException();

		// Room for one more slot must exist before the shift, since the last element moves to
		// position size.
		ensureCapacity(size+1);

		// Moves the size-index elements at index and above up by one, opening the slot at index.
		ArrayUtils.arraycopy(data, index, data, index+1, size-index);

		data[index] = element;

		size++;
	}

	/**
	 * Removes the element at the specified location. Shifts any 
	 * subsequent elements to the left (subtracts one from their indices)
	 * and decrements the size.
	 * 
	 * @param index location of element to be removed
	 * @return value of element just removed
	 */

	public E remove(int index) {

		if (index < 0 || index >= size)
			throw new IndexOutOfBoundsException();

		Object removed = data[index];

		// Number of elements after index; removing the last element gives 0 and skips the copy.
		int numMoved = size-index-1;
		if (numMoved > 0) {
			ArrayUtils.arraycopy(data, index+1, data, index, numMoved);
		}
		// Clears the now-duplicated last slot while shrinking size, so the array drops that
		// reference and slots past size stay null.
		data[--size] = null;

		return (E)removed;
	}

	/**
	 * Removes the first occurrence of the object from this ArrayList.
	 * 
	 * @return true if the object was found and removed, false otherwise
	 */

	public boolean remove(Object o) {

		// Matching follows indexOf, so only the first equal element is removed, and null matches a
		// null element.
		int index = indexOf(o, 0);
		if (index == -1)
			return false;

		remove(index);

		return true;
	}

	/**
	 * Returns the current capacity of this ArrayList.
	 * 
	 * @return the current capacity of the ArrayList
	 */

	public int capacity() {

		return data.length;
	}

	/**
	 * Increases the capacity of this ArrayList instance, if 
	 * necessary, to ensure  that it can hold at least the number of 
	 * elements specified by the minimum capacity argument.
	 * 
	 * @param minCapacity value the ArrayList capacity to be greater than or equal to
	 */

	public void ensureCapacity(int minCapacity) {

		if (minCapacity <= data.length)
			return;

		// Grows by at least CAPACITY_INCREMENT so repeated adds reallocate rarely: capacity 16
		// asked for 17 becomes 32, but asked for 100 becomes 100.
		Object[] array = new Object[Math.max(minCapacity, data.length+CAPACITY_INCREMENT)];

		// Only the size live elements are copied; the rest of the new array starts null.
		ArrayUtils.arraycopy(data, 0, array, 0, size);
		data = array;
	}

	/**
	 * Trims the capacity of this ArrayList instance to be the
	 * ArrayList's current size.
	 */

	public void trimToSize() {

		// Skipped when capacity already equals size; an empty list with spare capacity gets a
		// zero-length array of its own.
		if (size < data.length) {
			Object[] array = new Object[size];
			ArrayUtils.arraycopy(data, 0, array, 0, size);
			data = array;
		}
	}

	/**
	 * Sets the size of this ArrayList. If the new size is
	 * larger than the current size, data is expanded and the
	 * new additional elements are initialized to null.
	 * 
	 * @param newSize value the size is set to
	 */

	public void setSize(int newSize) {
		// Zero or negative sizes switch the backing array to the shared empty one, so capacity
		// also becomes 0.
		if (newSize <= 0) {
			size = 0;
			data = NODATA;
		} else
			if (size != newSize) { 
				// Capacity becomes exactly newSize whether growing or shrinking: shrinking from 5
				// to 3 copies 3 elements, growing from 3 to 5 copies 3 and leaves 2 nulls.
				Object[] array = new Object[newSize];
				ArrayUtils.arraycopy(data, 0, array, 0, newSize<size?newSize:size);
				data = array;
				size = array.length;
			}
	}

	/**
	 * Determines if the object is contained in this ArrayList.
	 * More formally, returns true if and only if this ArrayList
	 * contains at least one element e such that (reference==null ? 
	 * e==null : reference.equals(e))
	 * @param o value being evaluated
	 * @return true if object found, otherwise false
	 */

	public boolean contains(Object o) {

		return indexOf(o,0) >= 0;
	}

	/**
	 * Searches for the object's index.  The returned value is the 
	 * smallest index of the element in this ArrayList, starting at 
	 * zero. If the element is not found, -1 is returned.
	 * @param o value being searched for
	 * @return index of object found, -1 if not found
	 */

	public int indexOf(Object o) {

		return indexOf(o, 0);
	}

	/**
	 * Searches for the first occurrence of the object. The returned value 
	 * is the smallest index of a matching element which is greater than or
	 * equal to the starting index. If there is more than one matching element 
	 * in this ArrayList, only the first occurrence is reported. If none of 
	 * the elements between the starting index and the end of the ArrayList
	 * match the search object, -1 is returned. 
	 * @param o value being searched for
	 * @param fromIndex starting point of search
	 * @return index of object found, -1 if not found
	 */

	public int indexOf(Object o, int fromIndex) {

		// A negative start is clamped to 0; a start at or past size finds nothing and returns -1.
		if (fromIndex < 0)
			fromIndex = 0;

		// null is matched by identity because equals cannot be called on it; otherwise the
		// argument's own equals decides, with each element passed in.
		if (o == null) {
			for (int k=fromIndex; k<size; k++)
				if (data[k] == null)
					return k;
		}
		else {
			for (int k=fromIndex; k<size; k++)
				if (o.equals(data[k]))
					return k;
		}
		return -1;
	}

	/**
	 * Searches for the last occurrence of the object.  The returned value 
	 * is the largest index of a matching element, searching from the end of 
	 * this ArrayList. If the object in not found, -1 is returned.
	 * @param o value being searched for
	 * @return index of object found, -1 if not found
	 */

	public int lastIndexOf(Object o) {

		return lastindexOf(o, size-1);
	}

	/**
	 * Searches for the object, beginning at the specified index and
	 * working toward the start. The returned value is the largest index
	 * of a matching element which is less than or equal to the starting
	 * index. If none of the elements between the starting index and the
	 * start of the ArrayList match the search object, -1 is returned. 
	 * @param o item being searched for
	 * @param fromIndex position in ArrayList to begin search
	 * @return index of found object, -1 if not found
	 */

	public int lastindexOf(Object o, int fromIndex) {

		// A start past the end is clamped to the last element; on an empty list that gives -1, so
		// the loop is skipped and -1 is returned, as it is for any negative start.
		if (fromIndex>size-1)
			fromIndex = size-1;

		if (o == null) {
			for (int k=fromIndex; k>=0; k--)
				if (data[k] == null)
					return k;
		}
		else {
			for (int k=fromIndex; k>=0; k--)
				if (o.equals(data[k]))
					return k;
		}
		return -1;
	}

	/**
	 * Returns an ArrayIterator object allowing users to iterate over the elements in
	 * this ArrayList.
	 * 
	 * @return iterator object for traversing the ArrayList
	 */

	public Iterator<E> iterator() {

		return new ArrayIterator();
	}

	/**
	 * Iterator implementation for ArrayList.
	 */

	private class ArrayIterator implements Iterator<E> {

		/**
		 * Position of the next element to return; only next advances it.
		 */
		int index=0;          // index for current element

		/**
		 * Tests if there are more elements available through 
		 * the next method.
		 * 
		 * @return true if there are more elements available, otherwise false
		 */

		public boolean hasNext() {

			// Compares against the list's current size, so adds or removes during iteration change
			// where iteration stops.
			return index<size;
		}

		/**
		 * Returns the next element accessible through 
		 * the iterator.
		 * 
		 * @return next object in the ArrayList
		 */
		
		public E next() {

			// Returns the element at index, then advances, reading whatever backing array the list
			// holds at that moment.
			return (E)data[index++];
		}
	}
}
