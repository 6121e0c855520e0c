package adi.biopack.sort.util;

import adi.biopack.data.ICharSequence;

/**
 * Implementation of IStringArray interface for array of sequences suffixes
 * represented as start position in sequence and ending after {@link CharSequence} end.
 * 
 */

public class SuffixStringArray implements IStringArray {

	private final ICharSequence sequence;

	private final int[] order;

	private int depth = Integer.MAX_VALUE;

	/**
	 * Instantiates class.
	 * 
	 * @param sequence
	 *            sequence
	 * @param depth
	 *            depth of ordering symbols
	 */
	public SuffixStringArray(ICharSequence sequence, int depth) {
		this(sequence);
		this.depth = depth;
	}

	/**
	 * Instantiates class. It will order suffixes starting from start position
	 * in sequence.
	 * 
	 * @param sequence
	 *            sequence
	 */
	public SuffixStringArray(ICharSequence sequence) {
		this.sequence = sequence;
		order = new int[sequence.length()];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
	}

	public int stringLength(int i) {
		// return the number of symbols from i to the end of sequence
		return Math.min(size() - Math.abs(order[i]), depth);

	}

	public int size() {
		return order.length;
	}

	public char charAt(int i, int j) {
		return sequence.symbolAt(Math.abs(order[i]) + j);
	}

	public void swap(int i, int j, boolean equal) {
		if (equal) {
			// mark as revert of i position
			order[i] = 0 - order[i];
		} else {
			int tmp = order[i];
			order[i] = order[j];
			order[j] = tmp;
		}
	}

	public void swap(int i, int j, int length) {
		int[] tmp = new int[length];
		System.arraycopy(order, i, tmp, 0, length);
		System.arraycopy(order, j, order, i, length);
		System.arraycopy(tmp, 0, order, j, length);
	}

	/**
	 * Returns order of strings in sequence.
	 * 
	 * @return order number array
	 */
	public int[] getOrder() {
		return order;
	}

	/**
	 * Returns position in sequence for sorted sequences sufixes array.
	 * 
	 * @return positions in sequence for sorted sequences sufixes array
	 */
	public int[] getPos() {
		int[] pos = new int[size()];
		for (int i = 0; i < order.length; i++) {
			if (order[i] < 0) {
				pos[i] = -order[i];
			} else {
				pos[i] = order[i];
			}
		}
		return pos;
	}

	/**
	 * Returns sorted array of suffixes.
	 * 
	 * @return array of suffixes
	 */
	public CharSequence[] getArray() {
		CharSequence[] stringArray = new CharSequence[size()];
		for (int i = 0; i < stringArray.length; i++) {
			stringArray[i] = sequence.toPrint().subSequence(
					Math.abs(order[i]), size());
		}
		return stringArray;
	}
}
