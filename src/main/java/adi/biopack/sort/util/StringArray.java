package adi.biopack.sort.util;

/**
 * Implementation of IStringArray interface for array of {@link CharSequence}.
 * 
 */
public class StringArray implements IStringArray {

	protected CharSequence[] strings;

	private int depth = Integer.MAX_VALUE;

	/**
	 * Instantiates array.
	 * 
	 * @param strings
	 *            array of strings to sort
	 * @param depth
	 *            depth of ordering symbols in strings
	 */
	public StringArray(CharSequence[] strings, int depth) {
		this(strings);
		this.depth = depth;
	}

	/**
	 * Instantiates array.
	 * 
	 * @param strings
	 *            array of strings to sort
	 */
	public StringArray(CharSequence[] strings) {
		this.strings = strings;
	}

	public int stringLength(int i) {
		return Math.min(strings[i].length(), depth);
	}

	public int size() {
		return strings.length;
	}

	public char charAt(int i, int j) {
		return strings[i].charAt(j);
	}

	public void swap(int i, int j, boolean equal) {
		CharSequence tmp = strings[i];
		strings[i] = strings[j];
		strings[j] = tmp;
	}

	public void swap(int i, int j, int length) {
		CharSequence[] tmp = new CharSequence[length];
		System.arraycopy(strings, i, tmp, 0, length);
		System.arraycopy(strings, j, strings, i, length);
		System.arraycopy(tmp, 0, strings, j, length);
	}

	/**
	 * Returns sorted array of strings.
	 * 
	 * @return array of strings
	 */
	public CharSequence[] getArray() {
		return strings;
	}
}
