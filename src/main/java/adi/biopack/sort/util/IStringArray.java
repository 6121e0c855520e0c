package adi.biopack.sort.util;

/**
 * An interface for defining arrays of {@link CharSequence}.
 * 
 */

public interface IStringArray {

	/**
	 * Gives lenght of string at position i.
	 * 
	 * @param i
	 *            index value
	 * @return length of string at index i
	 */
	public int stringLength(int i);

	/**
	 * Returns number of strings in array.
	 * 
	 * @return size of array.
	 */
	public int size();

	/**
	 * Gives cahr at position j in string at position i.
	 * 
	 * @param i
	 *            index value
	 * @param j
	 *            index value
	 * @return cahr at position j in string at position i
	 */
	public char charAt(int i, int j);

	/**
	 * Swaps substrings that starts at i-position with substring starting at
	 * j-position sequence.
	 * 
	 * @param i
	 *            index value
	 * @param j
	 *            index value
	 * @param equal
	 *            it is hint tha two swapping strings are equal so in smart
	 *            implementation it can be clum by changing the sign on one
	 *            position
	 */
	public void swap(int i, int j, boolean equal);

	/**
	 * Swaps sequences starting at positions [i, i+ length] and
	 * [j, j+lenght).
	 * 
	 * @param i
	 *            index value
	 * @param j
	 *            index value
	 * @param length
	 *            numer of orders to swap
	 */
	public void swap(int i, int j, int length);

}
