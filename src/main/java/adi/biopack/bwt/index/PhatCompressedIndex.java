package adi.biopack.bwt.index;

import adi.biopack.bwt.BurrowsWheelerEncoder;
import adi.biopack.bwt.BurrowsWheelerSequence;
import adi.biopack.data.ICharSequence;

/**
 * Compressed index keeping a complete suffix array and rank prev. array in
 * memory in addition to the super bucket compressed symbol sequence.
 * <p> The class includes a functionality to
 * retrieve for each rank the previous rank and suffix index. These are
 * calculated during construction.</p>
 */
public class PhatCompressedIndex extends SuperBucketCompressedIndex {
	/**
	 * Rank previous integer array for the whole sequence. If stored as integer
	 * array the cost of memory storage is 4*length in bytes.
	 */
	protected int[] rankPrev;

	/**
	 * Suffix array integer array for the whole sequence. If stored as integer
	 * array the cost of memory storage is 4*length in bytes.
	 */
	protected int[] suffixArray;

	/**
	 * Constructor for an ICharSequence without additional coding.
	 * 
	 * @param sequence
	 */
	public PhatCompressedIndex(final ICharSequence sequence) {
		this(sequence, BURROWS_WHEELER);
	}

	/**
	 * Constructor for an ICharSequence and custom coding flags. If a
	 * Burrows-Wheeler sequence is given the BWT transformation will be
	 * omitted.
	 * 
	 * @param sequence
	 * @param coding
	 */
	public PhatCompressedIndex(final ICharSequence sequence, final int coding) {
		// Both arrays below are filled after the superclass constructor, so calls made from inside
		// that constructor to the overridden methods would see null arrays.
		super(sequence, coding);
		if (sequence instanceof BurrowsWheelerSequence) {
			// derive suffix array from the given Burrows-Wheeler sequence
			suffixArray = BurrowsWheelerEncoder
					.burrowsWheelerToSuffixArray((BurrowsWheelerSequence) sequence);
			rankPrev = BurrowsWheelerEncoder
					.burrowsWheelerToRankPrev((BurrowsWheelerSequence) sequence);
		} else {
			// The suffix array is computed once and reused to build the BWT, so the sequence is
			// not sorted a second time.
			suffixArray = BurrowsWheelerEncoder.sequenceToSuffixArray(sequence);
			final BurrowsWheelerSequence burrowsWheelerSequence = BurrowsWheelerSequence
					.encode(sequence, suffixArray);
			rankPrev = BurrowsWheelerEncoder
					.burrowsWheelerToRankPrev(burrowsWheelerSequence);
		}
	}

	/**
	 * Return the index of the corresponding suffix for a main symbol sequence
	 * rank m for the BWT from the given <code>rank</code> position. The suffix
	 * array is calculated on construction time.
	 * 
	 * @return
	 */
	@Override
	public int suffixIndex(final int rank) {
		// Constant-time lookup instead of walking back through rankPrev; a rank outside [0,
		// length) throws ArrayIndexOutOfBoundsException.
		return suffixArray[rank];
	}

	/**
	 * Return the rank previous symbol for the symbol at main seqeunce rank
	 * <code>rank</code>. The rank prev. array is calculated on construction
	 * time.
	 * 
	 * @return
	 */
	@Override
	public int rankPrev(final int rank) {
		// Precomputed LF mapping; this replaces the O(rank) decode-and-count done by the
		// superclass path.
		return rankPrev[rank];
	}

}
