package java.util;

public class Arrays {

	private Arrays() {}

	public static char[] copyOf(char[] chars, int newLength) {
		char[] copy = new char[newLength];
		System.arraycopy(chars, 0, copy, 0, 
				Math.min(chars.length, newLength));
		return copy;
	}


	/**
	 * Assigns the specified char value to each element of the specified 
	 * range of the specified array of chars.  The range to be filled 
	 * extends from index <tt>fromIndex</tt>, inclusive, to index
	 * <tt>toIndex</tt>, exclusive. (If <tt>fromIndex==toIndex</tt>, the 
	 * range to be filled is empty.)<p>
	 *
	 * @param chars the array to be filled
	 * @param fromIndex the index of the first element (inclusive) that 
	 *        is to be filled with the specified value
	 * @param toIndex the index of the last element (exclusive) that
	 *        is to be filled with the specified value
	 * @param value the value to be stored in all elements of the array
	 * 
	 * @throws IllegalArgumentException if <tt>fromIndex > toIndex</tt>
	 * @throws ArrayIndexOutOfBoundsException if <tt>fromIndex < 0</tt> or
	 *                                        <tt>toIndex > array.length</tt>
	 */

	public static void fill(char[] chars, int fromIndex, int toIndex, char value) {

		bounds(chars.length, fromIndex, toIndex);

		for (int k=fromIndex; k<toIndex; k++)
			chars[k] = value;

	}

	/**
	 * Copies the specified range of the specified array into a new array.
	 * The initial index of the range (<tt>from</tt>) must lie between zero
	 * and <tt>original.length</tt>, inclusive.  The value at 
	 * <tt>original[from]</tt> is placed into the initial element of the copy
	 * (unless <tt>from == original.length</tt> or <tt>from == to</tt>).
	 * Values from subsequent elements in the original array are placed into
	 * subsequent elements in the copy.  The final index of the range
	 * (<tt>to</tt>), which must be greater than or equal to <tt>from</tt>,
	 * may be greater than <tt>original.length</tt>, in which case 
	 * {@code '\u0000'} is placed in all elements of the copy whose index is
	 * greater than or equal to <tt>original.length - from</tt>.  The length
	 * of the returned array will be <tt>to - from</tt>. <p>
	 *
	 * @param original the array from which a range is to be copied
	 * @param from the initial index of the range to be copied, inclusive
	 * @param to the final index of the range to be copied, exclusive.
	 *     (This index may lie outside the array.)
	 * @return a new array containing the specified range from the original array, 
	 *     truncated or padded with null characters to obtain the required length
	 * @throws ArrayIndexOutOfBoundsException if <tt>from < 0</tt> or 
	 *     <tt>from > original.length</tt>
	 * @throws IllegalArgumentException if <tt>from > to</tt>
	 */

	public static char[] copyOfRange(char[] chars, int from, int to) {
		int newLength = to - from;
		if (newLength < 0)
			throw new IllegalArgumentException(from + ">" + to);
		char[] copy = new char[newLength];
		System.arraycopy(chars, from, copy, 0,
				Math.min(chars.length - from, newLength));
		return copy;
	}

	private static void bounds(int length, int from, int to) {
		if (from > to)
			throw new IllegalArgumentException();
		if (from < 0)
			throw new ArrayIndexOutOfBoundsException(from);
		if (to > length)
			throw new ArrayIndexOutOfBoundsException(to);
	}
}
