/*
 * A growable array of elements together with a count of the slots in use. elementData holds the
 * elements in its first elementCount slots, and the removal and shrink paths keep every slot past
 * the count null. Most mutators are synchronized on the vector, and the array is swapped for a
 * larger copy through grow or ensureCapacity when more room is needed.
 */
package java.util;

public class Vector<E> implements Cloneable {

	protected Object elementData[];
	protected int elementCount;
	protected int capacityIncrement;

	public Vector() {
		this(6, 0);
	}

	public Vector(int initialCapacity) {
		this(initialCapacity, 0);
	}

	/**
	 * A negative increment is rejected, and zero selects doubling in grow. initialCapacity may be
	 * 0, in which case the first grow jumps to 6.
	 */
	public Vector(int initialCapacity, int capacityIncrement) {
		super();
		if (capacityIncrement < 0)
			throw new IllegalArgumentException();
		elementData = new Object[initialCapacity];
		elementCount = 0;
		this.capacityIncrement = capacityIncrement;
	}

	public synchronized void addElement(E obj) {
		if (elementCount == elementData.length) {
			grow();
		}
		elementData[elementCount++] = obj;
	}

	public int capacity() {
		return elementData.length;
	}

	public synchronized Object clone() {
		try {
			// The copy's array is sized to the count, so a clone has no spare capacity; the
			// element references are shared with this vector.
			Vector other = (Vector) super.clone();
			other.elementData = new Object[elementCount];
			System.arraycopy(elementData, 0, other.elementData, 0, elementCount);
			return other;
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}

	public boolean contains(E elem) {
		return indexOf(elem, 0) >= 0;
	}

	public synchronized void copyInto(Object[] anArray) {
		System.arraycopy(elementData, 0, anArray, 0, elementCount);
	}

	/**
	 * Only the upper bound is checked here; a negative index fails at the array access with the
	 * same exception type.
	 */
	public synchronized E elementAt(int index) {
		if (index >= elementCount)
			throw new ArrayIndexOutOfBoundsException();
		return (E) elementData[index];
	}

	public Enumeration<E> elements() {
		// The enumeration reads the live fields without locking, so elements added or removed
		// after it was created appear in or vanish from the walk.
		return new Enumeration<E>() {
			int index = 0;

			public boolean hasMoreElements() {
				return (index < elementCount);
			}

			public E nextElement() {
				if (index < elementCount) {
					return (E) elementData[index++];
				} else {
					throw new NoSuchElementException();
				}
			}
		};
	}

	/**
	 * Unlike grow, this allocates exactly minCapacity, so repeated small increases copy the array
	 * each time.
	 */
	public synchronized void ensureCapacity(int minCapacity) {
		if (elementData.length < minCapacity) {
			Object[] oldData = elementData;
			elementData = new Object[minCapacity];
			System.arraycopy(oldData, 0, elementData, 0, elementCount);
		}
	}

	public synchronized E firstElement() {
		if (elementCount == 0)
			throw new NoSuchElementException();
		return (E) elementData[0];
	}

	/**
	 * For example, capacity 6 becomes 12 with increment 0 and 10 with increment 4, and an empty
	 * array becomes 6. Both callers already hold the lock.
	 */
	private void grow() {
		int size = elementData.length;
		int newCapacity = size == 0 ? 6 : 
			capacityIncrement == 0 ? size << 1 : size + capacityIncrement;
		Object[] oldData = elementData;
		elementData = new Object[newCapacity];
		System.arraycopy(oldData, 0, elementData, 0, elementCount);
	}

	public int indexOf(Object elem) {
		return indexOf(elem, 0);
	}

	public int indexOf(Object elem, int index) {
		int i = elementCount;
		Object[] data = elementData;
		for (int x = index; x < i; x++) {
			Object o = data[x];
			// Because equals is called on the argument, a null elem matches a null slot only if no
			// non-null element comes before it.
			if (o == elem || elem.equals(o)) {
				return x;
			}
		}
		return -1;
	}

	public synchronized void insertElementAt(E obj, int index) {
		int i = elementCount;
		if (index < 0 || index > i) {
			throw new ArrayIndexOutOfBoundsException();
		}
		if (elementCount == elementData.length) {
			grow();
		}
		if (i == index) {
			elementData[elementCount++] = obj;
		} else {
			// The slots from index to count-1 move right by one; the grow above guarantees room
			// for the last of them.
			System.arraycopy(elementData, index, elementData, index + 1, i - index);
			elementData[index] = obj;
			elementCount++;
		}
	}

	public boolean isEmpty() {
		return elementCount == 0;
	}

	public synchronized E lastElement() {
		if (elementCount == 0)
			throw new NoSuchElementException();
		return (E) elementData[elementCount - 1];
	}

	public int lastIndexOf(Object elem) {
		return lastIndexOf(elem, elementCount-1);
	}
	
	public synchronized int lastIndexOf(Object elem, int index) {
		Object[] data = elementData;
		for (int x = index; x >= 0; x--) {
			Object o = data[x];
			if (o == elem || elem.equals(o)) {
				return x;
			}
		}
		return -1;
	}
	
	public synchronized void removeAllElements() {
		int i = elementCount;
		for (int x = 0; x < i; x++) {
			elementData[x] = null;
		}
		elementCount = 0;
	}
	
	public synchronized boolean removeElement(Object elem) {
		int index = indexOf(elem);
		if (index == -1)
			return false;
		removeElementAt(index);
		return true;
	}

	public synchronized void removeElementAt(int index) {
		if (index < 0 || index >= elementCount) {
			throw new ArrayIndexOutOfBoundsException();
		}
		// Shifts the tail left, then clears the freed last slot so the array keeps no stale
		// reference.
		System.arraycopy(elementData, index + 1, elementData, index, elementCount - index - 1);
		elementData[--elementCount] = null;
	}
	
	public synchronized void setElementAt(E obj, int index) {
		if (index >= elementCount) throw new ArrayIndexOutOfBoundsException("index >= " + elementCount);
		elementData[index] = obj;
	}

	public synchronized void setSize(int newSize) {
		int i = elementCount;
		if (i == newSize) return;
		if (newSize > i) {
			// Growing exposes the new positions as null elements, because slots past the count are
			// kept null.
			ensureCapacity(newSize);
		} else {
			for (int x = newSize; x < i; x++) {
				elementData[x] = null;
			}
		}
		elementCount = newSize;
	}

	public int size() {
		return elementCount;
	}

	public synchronized String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		int i = elementCount;
		Object[] data = elementData;
		for (int x = 0; x < i; x++) {
			// A null element is written as "null".
			sb.append(data[x]);
			if (x < i - 1)
				sb.append(", ");
		}
		sb.append("]");
		return sb.toString();
	}

    public synchronized void trimToSize() {
        if ( elementCount < elementData.length) {
            Object[] oldArray = elementData;
            elementData = new Object[elementCount];
            System.arraycopy(oldArray, 0, elementData, 0, elementCount);
        }
    }	
}
