package adi.biopack.sort.suffix;

import adi.biopack.data.ICharSequence;

/**
 * Suffix sorting of a sequence; suffixes are ordered by char code.
 * The sorting itself is done by {@link KoSuffixArray}.
 */
public class FasterSuffixSorting {

	/**
	 * Creates the suffix array of a sequence, without the end-of-sequence suffix.
	 * 
	 * @param sequence the sequence
	 * @return the suffix starting positions sorted lexicographically, of length <code>sequence.length()</code>
	 */
	public static int[] sequenceToSuffixArray(ICharSequence sequence) {
		return sequenceToSuffixArray(sequence, false);
	}

	/**
	 * Creates the suffix array of a sequence.
	 * 
	 * @param sequence the sequence, read through <code>symbolAt</code> only
	 * @param terminator whether the end-of-sequence suffix is kept (it comes first, the array is one longer)
	 * @return the suffix starting positions sorted lexicographically
	 */
	public static int[] sequenceToSuffixArray(ICharSequence sequence, boolean terminator) {
		char[] value = new char[sequence.length()];
		for (int i = 0; i < value.length; i++)
			value[i] = sequence.symbolAt(i);
		return sort(value, terminator);
	}

	/**
	 * Creates the suffix array of a char array.
	 * 
	 * @param value the chars of the sequence
	 * @param terminator whether the end-of-sequence suffix is kept (it comes first, the array is one longer)
	 * @return the suffix starting positions sorted lexicographically
	 */
	public static int[] sort(char[] value, boolean terminator) {
		int[] array = KoSuffixArray.sequenceToSuffixArray(value);
		if (terminator)
			return array;
		int[] suffixArray = new int[value.length];
		System.arraycopy(array, 1, suffixArray, 0, suffixArray.length);
		return suffixArray;
	}

}
