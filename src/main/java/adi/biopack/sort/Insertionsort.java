package adi.biopack.sort;

import adi.biopack.sort.util.IStringArray;
import adi.biopack.sort.util.StringArray;

/**
 * Simple/Insertion sort algorithm implementation. 'Text book' algorithm form.
 * 
 * Note that insertion sort itself is not a good sorting algorithm, in theory
 * it scales in very inefficient way, rather O(N^2). However in case if given
 * data set is almost sorted (for instance it was sorted using more efficient 
 * algorithm and we would like just to 'touch-up' sorting order) it can lead to
 * very efectient sorting.
 *
 */
public class Insertionsort {

	/**
	 * Perform string array uping insertion sort algorithm.
	 * 
	 * @param strings
	 */
    public static void sort(CharSequence[] strings, int low, int high, int offset) {
        sort(new StringArray(strings), low, high, offset);
    }
    
	/**
	 * 
	 * @param stringArray
	 * @param offset
	 */
	public static void sort(IStringArray stringArray, int offset) {
		sort(stringArray, 0, stringArray.size(), offset);
	}

	/**
	 * 
	 * @param stringArray
	 * @param low
	 * @param high
	 * @param offset
	 */
	public static void sort(IStringArray stringArray, int low, int high, int offset) {
		if (stringArray == null || low < 0 || high <= low || offset < 0 ) {
			return;
		}
		
		for (int i=low+1; i<high; i++) {
			int j = i;
			 while (j > low) {
				 int idx = offset; 
				 char s;
				 char t;
				 // characters past the end of a string compare as '\0'
				 do {
					 s = idx < stringArray.stringLength(j-1) ? stringArray.charAt(j-1, idx) : '\0';
					 t = idx < stringArray.stringLength(j) ? stringArray.charAt(j, idx) : '\0';
				 } while (s == t && ++idx < stringArray.stringLength(j-1));
				 
				 if (s > t) {
					 stringArray.swap(j, j-1, false);
					 j--;
				 } else {
					 if (s == t) {
						 stringArray.swap(j, j-1, true);
					 }
					 break;
				 }
			 }
		}
	}
}
