/*
 * Presents the suffixes of a sequence that begin at the positions in sample as an IStringArray, so
 * a string sorter can order them without copying text. Sorting permutes only order, which holds
 * indexes into sample. A swap flagged as equal stores the bitwise complement of an entry instead
 * of exchanging entries. charAt, stringLength and getArray undo that complement, and getPos turns
 * it into a shared rank.
 */
package adi.biopack.sort.util;

import adi.biopack.data.ICharSequence;

public class SampleSuffixArray implements IStringArray {

	private final ICharSequence sequence;

	private final int[] sample;

	private final int[] order;

	private int depth = Integer.MAX_VALUE;

	/**
	 * Instantiates class.
	 * 
	 * @param sequence
	 *            sequence
	 * @param sample
	 *            sample array
	 * @param depth
	 *            depth of ordering symbols
	 */
	public SampleSuffixArray(ICharSequence sequence, int[] sample, int depth) {
		this(sequence, sample);
		this.depth = depth;
	}

	/**
	 * Instantiates class.
	 * 
	 * @param sequence
	 *            sequence
	 * @param sample
	 *            sample array
	 */
	public SampleSuffixArray(ICharSequence sequence, int[] sample) {
		this.sequence = sequence;
		this.sample = sample;
		order = new int[sample.length];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
	}

	public int stringLength(int i) {
		// The suffix length is what remains of the sequence from the decoded start, capped at
		// depth.
		return Math.min(sequence.length() - sample[order[i] < 0 ? ~order[i] : order[i]], depth);
	}

	public int size() {
		return order.length;
	}

	public char charAt(int i, int j) {
		return sequence.symbolAt(sample[order[i] < 0 ? ~order[i] : order[i]] + j);
	}

	public void swap(int i, int j, boolean equal) {
		if (equal) {
			// mark as revert of i position (complemented, as 0 has no negative)
			order[i] = ~order[i];
		} else {
			int tmp = order[i];
			order[i] = order[j];
			order[j] = tmp;
		}
	}

	public void swap(int i, int j, int length) {
		int[] tmp = new int[length];
		// The block at i is saved first so that the block at j can overwrite it.
		System.arraycopy(order, i, tmp, 0, length);
		System.arraycopy(order, j, order, i, length);
		System.arraycopy(tmp, 0, order, j, length);
	}

	public int[] getPos() {
		int[] pos = new int[size()];

		int j = 0;
		// Each marked entry takes the rank of the nearest unmarked entry before it. For example,
		// order {2, ~0, 1} gives pos[2]=0, pos[0]=0 and pos[1]=1.
		for (int i = 0; i < order.length; i++) {
			if (order[i] >= 0) {
				pos[order[i]] = j;
				j++;
			} else {
				pos[~order[i]] = j - 1;
			}
		}
		return pos;
	}

	public CharSequence[] getArray() {
		CharSequence[] stringArray = new CharSequence[size()];
		for (int i = 0; i < stringArray.length; i++) {
			stringArray[i] = sequence.toPrint().subSequence(
					sample[order[i] < 0 ? ~order[i] : order[i]], sequence.length());
		}
		return stringArray;
	}
}
