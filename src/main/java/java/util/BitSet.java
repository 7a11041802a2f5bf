/*
 * Stores a growable set of non-negative bit indices packed 64 per long word, bit i living in word
 * i>>6 at position i mod 64. Writes (set, clear, or, xor) first call checkSize, which enlarges the
 * word array so the target index fits, while get treats missing words as clear. and, or and xor
 * all go through binaryOperation, which locks both sets in identity-hash order and modifies only
 * this set. equals ignores trailing zero words, and hashCode gains nothing from them, so the two
 * agree.
 */
package java.util;

/** 
 * An implementation of the BitSet class 
 */

public class BitSet implements Cloneable {

	/**
	 * Word array; bit i is in bits[i>>BIT_SIZE], and its length only ever grows, through
	 * checkSize.
	 */
	private long[] bits;

	static int BIT_SIZE = 6;           // log2 of the number of bits per word (2^6 = 64)

	/**
	 * Constructs BitSet with default size of 64 bits (one internal word).
	 * The array is expanded whenever a bit beyond the current size is
	 * accessed for modification.
	 */

	public BitSet() {

		this(64);
	}

	/**
	 * Constructs BitSet with size of indicated number of bits.
	 * 
	 * @param nbits size of the BitSet
	 */

	public BitSet(int nbits) {

		if (nbits<0)
			throw new NegativeArraySizeException();

		// Rounds up to whole words: 64 bits need 1 word, 65 need 2, and 0 gives ((-1)>>6)+1 = 0
		// words.
		bits = new long[((nbits-1)>>BIT_SIZE)+1];
	}

	/**
	 * Performs AND operation between the BitSet values. The result
	 * is sensitive to the size of the BitSet passed as an argument
	 * to the operation.
	 * 
	 * @param set BitSet used in logical operation
	 */

	public void and(BitSet set) {

		binaryOperation(set, 0);
	}

	private void binaryOperation(BitSet set, int op) {

		long[] thisBits = this.bits;
		long[] setBits = set.bits;

		int thisLength = thisBits.length;
		int setLength = setBits.length;

		// For performance reasons, first address the special case 
		// where input and output objects are the same.

		if (this == set) {

			if (op==2)  // XOR with same object clears out ALL bits
				synchronized (this) {

					for (int k=0; k<thisLength; k++)
						this.bits[k] = 0;
				} 
			// Others (OR/AND) don't affect result
			return; 
		}

		// Locks are always acquired in identity hashcode order
		// to avoid any chance of a deadlock.

		BitSet first = this;
		BitSet second = set;

		if (System.identityHashCode(first) > System.identityHashCode(second)) {
			first = set;
			second = this;
		}

		synchronized (first) {

			synchronized (second) {

				// Number of words both arrays have.
				int commonLength = (thisLength>=setLength)?setLength:thisLength;

				switch (op)  {

				case 0: // AND operation

					for (int k=0; k<commonLength; k++)
						this.bits[k] &= setBits[k];

					// AND with a missing word is AND with zero, so this set's words past the
					// other's length are cleared, counting down from the top.
					for (int k=thisLength; k-->commonLength;)
						this.bits[k] = 0;

					break;

				case 1: // OR operation

					// Grows this set to at least setLength words first, so every word of the other
					// set has a target; maxBitIndex(setLength) is the highest bit those words can
					// hold.
					checkSize(maxBitIndex(setLength));

					for (int k=setLength; k-->0;)
						this.bits[k] |= setBits[k];

					break;

				case 2: // XOR operation

					// XOR over the shared words; if this set is longer, its extra words stay as
					// they are, since XOR with zero changes nothing.
					for (int k=0; k<commonLength; k++)
						this.bits[k] ^= setBits[k];

					// When the other set is longer, this set grows, and its new words, being zero,
					// simply take the other set's words.
					if (thisLength<setLength) {

						checkSize(maxBitIndex(setLength));

						for (int k=setLength; k-->commonLength;)
							this.bits[k] = setBits[k];
					}

					break;

				default:
					break; 

				}
			}
		}
	}

	private void checkSize(int bitIndex) {

		// maxBitIndex of zero words gives -1, which needs no growth.
		if (bitIndex<0)
			return;

		// Example: bitIndex 200 with one word needs (200>>6)+1 = 4 words, and the array grows to
		// max(2, 4) = 4 words; otherwise doubling keeps repeated growth rare.
		int wordsRequired = (bitIndex>>BIT_SIZE)+1;

		if (wordsRequired>bits.length) {

			long[] newBits = new long[Math.max(bits.length<<1,wordsRequired)];

			synchronized (this) {  // Set object lock to reduce race
								   //  condition between set/add.

				System.arraycopy(bits, 0, newBits, 0, bits.length);

				bits = newBits;
			}
		}
	}

	/**
	 * Clears the bit represented by bitIndex (its value is set to false). 
	 * Increases the size of the BitSet data structure if the number of bits 
	 * is less than the bitIndex.
	 * 
	 * @param bitIndex location of bit value
	 */

	public void clear(int bitIndex) {

		if (bitIndex<0)
			throw new IndexOutOfBoundsException();

		// Clearing a bit past the end still grows the array, so the word exists before it is
		// written.
		checkSize(bitIndex);

		synchronized (this) {  // Set object lock to reduce race
							   //  condition between set/clear.

			bits[bitIndex>>BIT_SIZE] &= ~mask(bitIndex);
		}
	}

	/**
	 * Creates and returns a copy of this BitSet. 
	 * 
	 * @return copy of given BitSet
	 */

	public synchronized Object clone() {

		BitSet copy;

		try {
			// Object.clone gives a shallow copy sharing the same bits array, so the copy gets its
			// own array below.
			copy  = (BitSet) super.clone();
		} catch(CloneNotSupportedException e){
			// BitSet implements Cloneable, so Object.clone does not throw here.
			return null;
		}	
		copy.bits = new long[bits.length];
		System.arraycopy(bits, 0, copy.bits, 0, bits.length);

		return copy;
	}

	/**
	 * Returns a value indicating if object has the same bits set
	 * as this BitSet object.
	 * 
	 * @param o BitSet used in comparison
	 */

	public boolean equals(Object o) {

		if (o==null)
			return false;

		if (!(o instanceof BitSet))
			return false;

		BitSet other = (BitSet)o;

		BitSet first = this;
		BitSet second = other;

		if (System.identityHashCode(first) > System.identityHashCode(second)) {
			first = other;
			second = this;
		}

		synchronized (first) {

			synchronized (second) {

				boolean thisShorter = false;

				// thisShorter records which array is shorter so the tail check below scans the
				// longer one.
				int commonLength = (thisShorter = bits.length < other.bits.length)?
						bits.length:other.bits.length;

						for (int k=0; k<commonLength; k++)
							if (bits[k]!=other.bits[k])
								return false;

						long[] longer = thisShorter?other.bits:bits;

						// Words only the longer set has must all be zero, so sets with different
						// word counts but the same set bits compare equal.
						for (int k= commonLength; k<longer.length; k++)
							if (longer[k]!=0)
								return false;

						return true;
			}
		}

	}

	/**
	 * Returns the value of the bit at the specified location in this
	 * BitSet data structure.
	 * 
	 * @param bitIndex location of the bit in the BitSet
	 * @return true if the bit is set, false if the bit is cleared
	 */

	public boolean get(int bitIndex) {

		if (bitIndex<0)
			throw new IndexOutOfBoundsException();

		int wordIndex = bitIndex>>BIT_SIZE;

		synchronized (this) {

			// A word past the end counts as all-clear rather than an error, and get never grows
			// the array.
			return wordIndex < bits.length && ((bits[wordIndex]&mask(bitIndex))!=0); 
		}
	}

	/**
	 * Returns the hashcode value for this BitSet object.
	 * 
	 * @return hashcode value for this BitSet object.
	 */

	public synchronized int hashCode() {

		// Each word is multiplied by its position plus one before the XOR so equal words at
		// different positions do not cancel; zero words add nothing, matching equals. The 64-bit
		// result is folded into an int by XORing its halves.
		long h = 1234;

		synchronized (this) {

			for (int index = bits.length; --index >= 0;)
				h ^= bits[index] * (index + 1);

		} 

		return (int)((h >> 32) ^ h);
	}

	private static long mask(int bitIndex) {

		// Java uses only the low 6 bits of a long shift distance, so this gives the bit within its
		// word: bitIndex 70 yields 1L<<6.
		return 1L << bitIndex;
	}

	private static int maxBitIndex(int words) {

		// Highest bit index the given number of words can hold: 2 words give 127.
		return (words<<BIT_SIZE)-1;
	}

	/**
	 * Performs OR operation between the BitSet values. The result
	 * is sensitive to the size of the BitSet passed as an argument
	 * to the operation.
	 * 
	 * @param set BitSet used in logical operation
	 */

	public void or(BitSet set) {

		binaryOperation(set, 1);
	}

	/**
	 * Sets the bit at the specified index to true.
	 * @param bitIndex index of bit to set to true
	 */

	public void set(int bitIndex) {

		if (bitIndex<0)
			throw new IndexOutOfBoundsException();

		checkSize(bitIndex);

		synchronized (this) {  // Set object lock to reduce race
							   //  condition between set/clear.

			bits[bitIndex>>BIT_SIZE] |= mask(bitIndex);
		}

	}

	/**
	 * Returns the size this BitSet object.
	 * 
	 * @return size of this BitSet object
	 */

	public int size() {

		// Capacity in bits, always a multiple of 64, not the number of set bits.
		return bits.length << BIT_SIZE;
	}

	/**
	 * Returns string representation of this BitSet object. 
	 * 
	 * @return string representation of this BitSet object.
	 */

	public synchronized String toString() {

		StringBuffer buffer = new StringBuffer("{");

		boolean appended = false;

		int limit = size();

		// Walks every bit up to capacity, calling get for each; get re-enters the monitor already
		// held here.
		for (int bit=0; bit<limit; bit++)
			if (get(bit)) {
				if (appended)
					buffer.append(", ");
				else
					appended = true;
				buffer.append(bit);
			}

		return buffer.append("}").toString();
	}

	/**
	 * Performs XOR operation between the BitSet values. The result
	 * is sensitive to the size of the BitSet passed as an argument
	 * to the operation.
	 * 
	 * @param set BitSet used in logical operation
	 */

	public void xor(BitSet set) {

		binaryOperation(set, 2);
	}
}
