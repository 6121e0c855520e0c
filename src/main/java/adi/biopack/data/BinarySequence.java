package adi.biopack.data;

import java.util.Arrays;

/**
 * Growable bit vector; bit <code>i</code> is bit <code>(i &amp; 63)</code> of <code>words[i &gt;&gt; 6]</code>,
 * low bit first.
 */
public class BinarySequence {

	private static final int ADDRESS_BITS_PER_WORD = 6;

	/** the bits, 64 to a word */
	protected long[] words;

	/** the number of words up to the last one holding a set bit */
	protected int wordsInUse = 0;

	/**
	 * Creates a bit vector with room for <code>nbits</code> bits, all clear.
	 * @param nbits the initial size
	 */
	public BinarySequence(int nbits) {
		words = new long[wordIndex(nbits - 1) + 1];
	}

	/**
	 * @param bitIndex the bit index
	 * @return index of the word holding the bit
	 */
	protected static int wordIndex(int bitIndex) {
		return bitIndex >> ADDRESS_BITS_PER_WORD;
	}

	/**
	 * @param bitIndex the bit index
	 * @return the bit value, false past the end
	 */
	public boolean get(int bitIndex) {
		int wordIndex = wordIndex(bitIndex);
		return (wordIndex < wordsInUse) && ((words[wordIndex] & (1L << bitIndex)) != 0);
	}

	/**
	 * Sets the bit to true, growing the vector when needed.
	 * @param bitIndex the bit index
	 */
	public void set(int bitIndex) {
		int wordIndex = wordIndex(bitIndex);
		if (wordIndex >= wordsInUse) {
			if (wordIndex >= words.length) {
				words = Arrays.copyOf(words, Math.max(2 * words.length, wordIndex + 1));
			}
			wordsInUse = wordIndex + 1;
		}
		words[wordIndex] |= (1L << bitIndex);
	}

	/**
	 * Sets the bit to the given value.
	 * @param bitIndex the bit index
	 * @param value the bit value
	 */
	public void set(int bitIndex, boolean value) {
		if (value) {
			set(bitIndex);
			return;
		}
		int wordIndex = wordIndex(bitIndex);
		if (wordIndex >= wordsInUse) {
			return;
		}
		words[wordIndex] &= ~(1L << bitIndex);
		while (wordsInUse > 0 && words[wordsInUse - 1] == 0) {
			wordsInUse--;
		}
	}

	/**
	 * @return index of the highest set bit plus one, 0 when no bit is set
	 */
	public int length() {
		if (wordsInUse == 0) {
			return 0;
		}
		return 64 * (wordsInUse - 1) + (64 - Long.numberOfLeadingZeros(words[wordsInUse - 1]));
	}

	/**
	 * @return the number of bits of space in use
	 */
	public int size() {
		return words.length * 64;
	}

}
