package adi.biopack.sort;

import adi.biopack.sort.util.IStringArray;
import adi.biopack.sort.util.StringArray;

/**
 * An array CharSequence structures sorting algorithm, using modified quick sort
 * strategy, which is allows to reduce number of critical comparisons as well as
 * indexing 'randomness' (into given CharSequences of strings of the array) 
 * which is (in contrast to comparing two CharSequences' heads) a significant 
 * additional overhead to characters comparison. The main trick of 
 * Multikey-Quicksort algorithm resides on that comparisons query in a sligty 
 * different manner than canonical quick sort: as the name suggests it calculates
 * two comparisons in once. At the 'hotspot' partitioning code where Quick-sort
 * injects <  and >  instructions Multikey-Quicksort injects <= and >=
 * correspondingly. Moreover it performs resulting swapping functions
 * in a different way, expressing additional partitions to virtually sort
 * keys with the same characters: the partition of keys equal to the pivot
 * character is re-sorted with the CharSequences heads offset incremented by
 * one, while the lower and higher partitions are re-sorted at the same offset.
 * During this process it uses simple int (or char) based comparisons of
 * single characters.<br>
 * 
 * If the number of strings in a partition is small enough (less than 16)
 * Multikey-Quicksort delegates execution to Insertion sort algorithm, which
 * is very efficient when strings are close to be sorted (since 
 * Multikey-Quicksort uses swapping and comparing logic, we operate with 2d 
 * array/strings wrappers - StringArray class is used which explicitly performs
 * swapping of pointers to keys rather than actual their indexes)
 * <p>
 *
 */
public class MultikeyQuicksort {

	private static final int THRESHOLD = 16;

	/**
	 * Sorts a given CharSequence array in alphabet order.
	 * 
	 * @param strings
	 */
	public static void sort(CharSequence[] strings) {
	    if ((strings != null) && (strings.length > 1)) {
	    	ssort(new StringArray(strings), 0, strings.length, 0);
	    }
	}

    /**
     * Sorts a given, wrapped by IStringArray interface as a 2D array, 
     * CharSequence array in alphabet order.
     * 
     * @param stringArray
     * @param offset
     */
    public static void sort(IStringArray stringArray, int offset) {
        ssort(stringArray, 0, stringArray.size(), offset);
    }
    
    /**
     * Sorts a given CharSequence array in alphabet order.
     * 
     * @param strings
     */
    public static void sort(CharSequence[] strings, int low, int high, int offset) {
        if ((strings != null) && (strings.length > 1) && (low >= 0) && (low < high) && (offset >= 0)) {
            ssort(new StringArray(strings), low, high - low, offset);
        }
    }

	/**
	 * Return the index holding median, among three array cells:
	 * start with low index in given array, one in the middle, and 
	 * the last high index.<br>
	 * This method is widely used in QuickSort family algorithms and by itself
	 * not much interesting here.
	 * 
	 * @param stringArray
	 * @param l
	 * @param m
	 * @param h
	 * @param depth depth of string indexing
	 * 
	 * @return
	 */
	private static int med3(IStringArray stringArray, int l, int m, int h, int depth) {
	    char va = stringArray.charAt(l, depth);
        char vb = stringArray.charAt(m, depth);
        if (va==vb) {
            return l;
        }
        
        char vc = stringArray.charAt(h, depth);
        if (vc==va || vc==vb) {
            return h;
        }
	    
		return va < vb ? (vb < vc ? m : va < vc ? h : l) : // a < b
			(vb > vc ? m : va < vc ? l : h);     // a > b
	}

	/**
	 * The multikey (CharSequence) Quick/Quick sort algorithm, based on quick 
	 * sort algorithm, whereas comparison offset is increased by one for the
	 * partition of keys equal to the pivot character.<p>
	 * 
	 * <b>!NB.</b> It is worth to note that given sorting algorithm, when perform
	 * sorting, swapping strings (i.e. to swap their heads, delivering 
	 * to them pointer values). This is usable numerical arrays, but for 
	 * character ones it silently supposed that string words can't be too large 
	 * (they completely fit into the memory and effectively exhibit swapping for 
	 * several couples insertion traversals, and array is never 
	 * too big - only string references are hold there)
	 * 
	 * @param stringArray 2D string word/pointer wrapping array
	 * @param base start
	 * @param n length 
	 * @param offset character indexing offset
	 */
	private static void ssort(IStringArray stringArray, int base, int n, int offset) {
		int pl, pm, pn;
		int r, partval;
		int a, b, c, d;

		if (n < THRESHOLD) {
			// for instance if number of partition strings smaller then some value
			// we use more simple and effective insertion sort fallback algorithm
		    Insertionsort.sort(stringArray, base, base + n, offset);
		    return;
		}
		
        pl = base;
        pm = base + n/2;
        pn = base + n - 1;
        if (n > 30) {  // On big arrays, pseudomedian of 9
            int span = (n/8);
            pl = med3(stringArray, base, base+span, base+2*span, offset);
            pm = med3(stringArray, base + n/2 - span, pm, base + n/2 + span, offset);
            pn = med3(stringArray, base + n - 1 - 2*span, base + n - 1 - span, pn, offset);
        }
        // select median of the medians
        pm = med3(stringArray, pl, pm, pn, offset);

		stringArray.swap(base, pm, false);
		partval = stringArray.charAt(base, offset);
		
		// stays true only while the pivot character is zero and no differing character was met
		boolean allzeros = partval == 0;
		
		a = b = base + 1;
		c = d = base + n - 1;
		for (;;) {
			while (b <= c && (r = stringArray.charAt(b, offset) - partval) <= 0) {
				if (r == 0) { 
				    // !NB. the swap method will take care about its arguments arrangement swapping pointers
					stringArray.swap(b, a, false);
					a++;
				} else {
				    allzeros = false;
				}
				b++;
			}
			while (b <= c && (r = stringArray.charAt(c, offset) - partval) >= 0) {
				if (r == 0) { 
				    stringArray.swap(c, d, false);
					d--;
				} else {
				    allzeros = false;
				}
				c--;
			}
			if (b > c) {
			    break;
			}
			stringArray.swap(b, c, false);
			b++;
			c--;
		}

		pn = base + n;
		r = Math.min(a - base, b - a);
		stringArray.swap(base, b - r, r);
		r = Math.min(d - c, pn - d - 1);
		stringArray.swap(b, pn - r, r);

		if ((r = b - a) > 1) {
		    ssort(stringArray, base, r, offset);
		}

		if (!allzeros) {
		    // Dig the equal range one character deeper since all its entries share the current character
			ssort(stringArray, base + r, a + n - d - 1, offset + 1);
		}

		if ((r = d - c) > 1) {
		    ssort(stringArray, base + n - r, r, offset);
		}
	}

}
