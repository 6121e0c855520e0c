package adi.biopack.bwt.index;

import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharSequence;
import adi.biopack.index.WaveletTree;

/**
 * Compressed index whose ranks come from a wavelet tree over the
 * Burrows-Wheeler sequence. Symbols are read as by
 * <code>NaiveCompressedIndex</code>.
 */
public class WaveletTreeIndex extends NaiveCompressedIndex {

	protected WaveletTree waveletTree;

	/**
	 * Constructor for an ICharSequence; a Burrows-Wheeler sequence is taken as
	 * it is.
	 * 
	 * @param sequence
	 */
	public WaveletTreeIndex(final ICharSequence sequence) {
		super(sequence);
		waveletTree = new WaveletTree((ICharSequence) codedSequence);
	}

	/**
	 * Returns rank of given <code>symbol</code> for the interval
	 * [0..<code>endIndex</code>].
	 */
	@Override
	public int rank(char symbol, int endIndex) {
		return waveletTree.rank(symbol, Math.min(endIndex, length() - 1));
	}

	/**
	 * Returns symbol ranks for the interval [0..<code>endIndex</code>] in the
	 * order of <code>getAlphabet()</code>, 0 for symbols that do not occur.
	 */
	@Override
	public int[] rankAll(int endIndex) {
		// the wavelet tree ranks only the symbols that occur
		final int[] ranks = waveletTree.rankAll(Math.min(endIndex, length() - 1));
		final Alphabet alphabet = getAlphabet();
		int[] rankAll = new int[alphabet.size()];
		for (int i = 0, j = 0; i < rankAll.length; i++) {
			char symbol = alphabet.symbol(i);
			if (countOfNext(symbol) > countOf(symbol)) {
				rankAll[i] = ranks[j++];
			}
		}
		return rankAll;
	}

}
