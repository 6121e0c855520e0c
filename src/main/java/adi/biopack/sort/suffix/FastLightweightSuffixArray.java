package adi.biopack.sort.suffix;

import adi.biopack.data.ICharSequence;

/**
 * Suffix array of a sequence, built by {@link FasterSuffixSorting}.
 */
public class FastLightweightSuffixArray {

	/**
	 * Creates the suffix array of a sequence, without the end-of-sequence suffix.
	 * 
	 * @param sequence the sequence
	 * @return the suffix starting positions sorted lexicographically
	 */
	public static int[] sequenceToSuffixArray(ICharSequence sequence) {
		return FasterSuffixSorting.sequenceToSuffixArray(sequence);
	}

}
