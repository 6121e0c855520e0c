package adi.biopack.sort.suffix;

import adi.biopack.data.EndlessCharSequence;
import adi.biopack.data.ICharSequence;

/**
 * Builds a suffix array by splitting positions by index mod 3: positions 1 and 2 mod 3 are sorted
 * first (recursively if needed), then positions 0 mod 3, then the two lists are merged.
 */
public class KarkkainenSuffixArray {

	public static int[] sequenceToSuffixArray(ICharSequence sequence) {
		/**
		 * Step 0. Make sequence with endless symbols.
		 */
		EndlessCharSequence string = new EndlessCharSequence(sequence);
		if (string.length() == 0) return new int[] {0}; // the end alone: an empty set of names would recurse forever

		/**
		 * Step 0.1. Determine number of S0, S1 i S2 sets sizes.
		 */
		int zeroLength = (string.length() + 2) / 3;
		int firstLength = (string.length() + 1) / 3;
		int secondLength = string.length() / 3;
		// When length % 3 == 1, the extra position equal to the length (a 1 mod 3 index past the
		// end) joins S1; for length 7 the list becomes 1,2,4,5,7.
		int appendix = (string.length() % 3 == 1 ? 1 : 0);

		/**
		 * Step 1. Construct sets S1 and S2.
		 */
		int[] firstSecondSort = createFirstSecondSort(firstLength + secondLength + appendix, string.length() + appendix);

		/**
		 * Step 2. Radix sorting of tuples.
		 */		
		firstSecondSort = radixSort(string, firstSecondSort, 2);
		// Sorting by the third symbol, then the second, then the first only works in this order;
		// each pass is stable, so the result is ordered by the whole triple.
		firstSecondSort = radixSort(string, firstSecondSort, 1);
		firstSecondSort = radixSort(string, firstSecondSort, 0);

		/**
		 * Step 3. Create rank names vector.
		 */
		int[] rankNames = new int[firstSecondSort.length];		
		// Names start at 1 and rise only when a triple differs from its predecessor, so equal
		// triples share a name.
		boolean namesAreUnique = createRankNames(string, firstSecondSort, rankNames);
		
		/**
		 * Step 4. Recursive call if names are not unique.
		 */
		if (!namesAreUnique) {
			// recursive call			
			int[] rankSort = arrayToSuffixArray(rankNames);			
			/**
			 * Step 5. Map suffixes of recurse vector back to original sequence.
			 */
			int half = (firstSecondSort.length / 2) + (firstSecondSort.length % 2);			
			for (int i = 0; i < firstSecondSort.length; i++) {
				// Entry 0 of the recursive result is skipped, so entries 1..length are read.
				// Recursive indices below half come from S1 (3r+1), the rest from S2; with half =
				// 3, r = 2 maps to 7 and r = 4 maps to 5.
				if (rankSort[i + 1] < half) {
					firstSecondSort[i] = 3 * rankSort[i + 1] + 1;	
				} else {
					firstSecondSort[i] = 3 * (rankSort[i + 1] - half) + 2;
				}
			}
		}

		/**
		 * Step 6. Create rank table.
		 */
		int[] rank = new int[string.length() + 2];		
		// Ranks start at 1, so 0 in this table marks a position past the end, which sorts first.
		// The two spare slots let rank[p + 1] and rank[p + 2] be read for p up to the length.
		for (int i = 0; i < firstSecondSort.length; i++) {
			try {
				rank[firstSecondSort[i]] = i + 1;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}		

		/**
		 * Step 7. Radix sorting of S0 set.
		 */
		int[] zeroSort = new int[zeroLength];

		int j = 0;
		for (int i = 0; i < 3 * zeroLength; i++) {
			if (i % 3 == 0) {
				zeroSort[j++] = i;
			}
		}
		// The rank of i + 1 (an S1 position) is the secondary key, so it is sorted first; the
		// stable sort by symbol then gives the final order.
		zeroSort = radixSort(rank, zeroSort, 1);
		zeroSort = radixSort(string, zeroSort, 0);

		/**
		 * Step 8. Merging two suffix arrays.
		 */
		int[] suffixArray = new int[string.length() + 1];
		int i = 0;
		j = 0;
		for (int k = 0; k <= string.length(); k++) {			
			/**
			 * In the case, where initial characters is empty add at first position last sequence position as ... in final sequence will be $.
			 */
			if (k == 0 && appendix == 0) {
				// With appendix 0 the end position is in neither list, so it is placed first as
				// the smallest suffix; with appendix 1 it is already in the S1 list.
				suffixArray[k++] = string.length();											
			}

			/**
			 * Select next value for suffix array.
			 */
			boolean cmp = false;
			// For an S1 position, both p + 1 and the S0 position + 1 have ranks, so one symbol and
			// a rank decide. For S2, p + 1 falls in S0, so two symbols are compared, then the
			// ranks at p + 2 and S0 + 2.
			if (firstSecondSort[i] % 3 == 1) {
				cmp = cmp(string.symbolAt(firstSecondSort[i]), rank[firstSecondSort[i] + 1], string.symbolAt(zeroSort[j]), rank[zeroSort[j] + 1]);  
			} else {
				cmp = cmp(string.symbolAt(firstSecondSort[i]), string.symbolAt(firstSecondSort[i] + 1), rank[firstSecondSort[i] + 2], string.symbolAt(zeroSort[j]), string.symbolAt(zeroSort[j] + 1), rank[zeroSort[j] + 2]);
			}			
						
			if (cmp) {
				/**
				 * firstSecondSort is smaller.
				 */
				suffixArray[k] = firstSecondSort[i++];

				/**
				 * If firstSecondSort bound is passed then move rest of S0 array
				 */
				if (i == firstSecondSort.length) {
					k++;
					for (; j < zeroSort.length; j++) {
						suffixArray[k] = zeroSort[j];
						k++;
					}					
				}				
			} else {				
				/**
				 * zeroSort is smaller 
				 */
				suffixArray[k] = zeroSort[j++];

				/**
				 * If zeroSort bound is passed then move rest of S1 and S2 array
				 */
				if (j == zeroSort.length) {
					k++;
					for (; i < firstSecondSort.length; i++) {
						suffixArray[k] = firstSecondSort[i];
						k++;
					}					
				}			
			}			
		}

		/**
		 * Sent result.
		 */
		return suffixArray;
	}

	/**
	 * Crate S1 and S2 set pointers. 
	 * For length == 3 * k + 1 the resulting set is the same as for length == 3 * k + 2
	 */
	private static int[] createFirstSecondSort(int length, int sequenceLength) {
		int[] firstSecondSort = new int[length];
		int j = 0;
		for (int i = 0; i < sequenceLength; i++) {
			if (i % 3 != 0) {
				firstSecondSort[j++] = i;
			}
		}		
		return firstSecondSort;
	}

	private static boolean cmp(int si, int ri, int sj, int rj) {
		// On equal symbols and equal ranks the S1/S2 side wins; ranks of distinct positions differ
		// unless both are 0 past the end.
		if (si < sj || (si == sj && ri <= rj)) {
			return true;
		}		
		return false;
	}
	
	private static boolean cmp(int si1, int si2, int ri, int sj1, int sj2, int rj) {
		if (si1 < sj1 || (si1 == sj1 && cmp(si2, ri, sj2, rj))) {
			return true;
		}		
		return false;
	}
	
	private static boolean createRankNames(ICharSequence sequence, int[] rank, int[] rankNames) {
		int j = 1;
		for (int i = 0; i < rank.length; i++) {
			int half = (rank.length / 2) + (rank.length % 2);
			// Maps S1 positions to the first half and S2 positions to the second half. With half =
			// 3, position 7 goes to slot 2 and position 5 goes to slot 4.
			int index = (rank[i]/3) + ((rank[i] % 3) - 1) * half;
			if (i == 0) {
				rankNames[index] = j;
			} else if (sequence.symbolAt(rank[i - 1]) == sequence.symbolAt(rank[i])
					&& sequence.symbolAt(rank[i - 1] + 1) == sequence.symbolAt(rank[i] + 1)
					&& sequence.symbolAt(rank[i - 1] + 2) == sequence.symbolAt(rank[i] + 2)) {
				rankNames[index] = j;
			} else {
				rankNames[index] = ++j;
			}
		}
		System.out.println("j = " + j + ", length = " + rank.length);
		// Names are unique only when every triple received a new name.
		if (j == rank.length) {
			/**
			 * Everything has been done now.
			 */
			return true;
		}
		return false;
	}

	private static int[] radixSort(ICharSequence sequence, int[] rank, int index) {
		// Counting sort over 2^24 buckets: symbol values must be below 2^24, and each call
		// allocates 16M counters.
		int[] distr = new int[0x1 << 24];		
		for (int i = 0; i < rank.length; i++) {		
			distr[sequence.symbolAt(rank[i] + index)]++;
		}

		int total = 0;
		for (int i = 0; i < distr.length; i++) {
			int temp = distr[i];
			distr[i] = total;
			total += temp;
		}

		int[] result = new int[rank.length];
		for (int i = 0; i < result.length; i++) {			
			result[distr[sequence.symbolAt(rank[i] + index)]++] = rank[i];
		}
		return result;
	}
	
	/**
	 * Same stable counting sort, but symbol values must be below 256.
	 */
	protected static int[] radixSort2(ICharSequence sequence, int[] rank, int index) {
		int[] distr = new int[0x1 << 8];		
		for (int i = 0; i < rank.length; i++) {		
			distr[sequence.symbolAt(rank[i] + index)]++;
		}

		int total = 0;
		for (int i = 0; i < distr.length; i++) {
			int temp = distr[i];
			distr[i] = total;
			total += temp;
		}

		int[] result = new int[rank.length];
		for (int i = 0; i < result.length; i++) {			
			result[distr[sequence.symbolAt(rank[i] + index)]++] = rank[i];
		}
		return result;
	}	

	
	/**
	 * Same procedure on an int array; reads past the end yield 0, which sorts below every name
	 * because names start at 1.
	 */
	public static int[] arrayToSuffixArray(int[] string) {
		/**
		 * Step 0.1. Determine number of S0, S1 i S2 sets sizes.
		 */
		int zeroLength = (string.length + 2) / 3;
		int firstLength = (string.length + 1) / 3;
		int secondLength = string.length / 3;
		int appendix = (string.length % 3 == 1 ? 1 : 0);

		/**
		 * Step 1. Construct sets S1 and S2.
		 */
		int[] firstSecondSort = createFirstSecondSort(firstLength + secondLength + appendix, string.length + appendix);

		/**
		 * Step 2. Radix sorting of tuples.
		 */		
		firstSecondSort = radixSort(string, firstSecondSort, 2);
		firstSecondSort = radixSort(string, firstSecondSort, 1);
		firstSecondSort = radixSort(string, firstSecondSort, 0);

		/**
		 * Step 3. Create rank names vector.
		 */
		int[] rankNames = new int[firstSecondSort.length];		
		boolean namesAreUnique = createRankNames(string, firstSecondSort, rankNames);
		
		/**
		 * Step 4. Recursive call if names are not unique.
		 */
		if (!namesAreUnique) {
			// recursive call			
			int[] rankSort = arrayToSuffixArray(rankNames);			
			/**
			 * Step 5. Map suffixes of recurse vector back to original sequence.
			 */
			int half = (firstSecondSort.length / 2) + (firstSecondSort.length % 2);
			for (int i = 0; i < firstSecondSort.length; i++) {
				if (rankSort[i + 1] < half) {
					firstSecondSort[i] = 3 * rankSort[i + 1] + 1;	
				} else {
					firstSecondSort[i] = 3 * (rankSort[i + 1] - half) + 2;
				}
			}
		}

		/**
		 * Step 6. Create rank table.
		 */
		int[] rank = new int[string.length + 2];		
		for (int i = 0; i < firstSecondSort.length; i++) {
			rank[firstSecondSort[i]] = i + 1;
		}				

		/**
		 * Step 7. Radix sorting of S0 set.
		 */
		int[] zeroSort = new int[zeroLength];

		int j = 0;
		for (int i = 0; i < 3 * zeroLength; i++) {
			if (i % 3 == 0) {
				zeroSort[j++] = i;
			}
		}
		zeroSort = radixSort(rank, zeroSort, 1);
		zeroSort = radixSort(string, zeroSort, 0);

		/**
		 * Step 8. Merging two suffix arrays.
		 */
		int[] suffixArray = new int[string.length + 1];
		int i = 0;
		j = 0;
		for (int k = 0; k < string.length - 0; k++) {			
			/**
			 * In the case, where initial characters is empty add at first position last sequence position as ... in final sequence will be $.
			 */
			if (k == 0 && appendix == 0) {
				suffixArray[k++] = string.length;											
			}

			/**
			 * Select next value for suffix array.
			 */
			boolean cmp = false;
			if (firstSecondSort[i] % 3 == 1) {
				cmp = cmp(symbolAt(string, firstSecondSort[i]), rank[firstSecondSort[i] + 1], symbolAt(string, zeroSort[j]), rank[zeroSort[j] + 1]);  
			} else {
				cmp = cmp(symbolAt(string, firstSecondSort[i]), symbolAt(string, firstSecondSort[i] + 1), rank[firstSecondSort[i] + 2], symbolAt(string, zeroSort[j]), symbolAt(string, zeroSort[j] + 1), rank[zeroSort[j] + 2]);
			}			
						
			if (cmp) {
				/**
				 * firstSecondSort is smaller.
				 */
				suffixArray[k] = firstSecondSort[i++];

				/**
				 * If firstSecondSort bound is passed then move rest of S0 array
				 */
				if (i == firstSecondSort.length) {
					k++;
					for (; j < zeroSort.length; j++) {
						suffixArray[k] = zeroSort[j];
						k++;
					}					
				}				
			} else {				
				/**
				 * zeroSort is smaller 
				 */
				suffixArray[k] = zeroSort[j++];

				/**
				 * If zeroSort bound is passed then move rest of S1 and S2 array
				 */
				if (j == zeroSort.length) {
					k++;
					for (; i < firstSecondSort.length; i++) {
						suffixArray[k] = firstSecondSort[i];
						k++;
					}					
				}			
			}			
		}

		/**
		 * Sent result.
		 */
		return suffixArray;
	}
	
	private static boolean createRankNames(int[] string, int[] rank, int[] rankNames) {
		int j = 1;
		for (int i = 0; i < rank.length; i++) {
			int half = (rank.length / 2) + (rank.length % 2);
			int index = (rank[i]/3) + ((rank[i] % 3) - 1) * half;
			if (i == 0) {
				rankNames[index] = j;
			} else if (symbolAt(string, rank[i - 1]) == symbolAt(string, rank[i])
					&& symbolAt(string, rank[i - 1] + 1) == symbolAt(string, rank[i] + 1)
					&& symbolAt(string, rank[i - 1] + 2) == symbolAt(string, rank[i] + 2)) {
				rankNames[index] = j;
			} else {
				rankNames[index] = ++j;
			}
		}
		System.out.println("j = " + j + ", length = " + rank.length);
		if (j == rank.length) {
			/**
			 * Everything has been done now.
			 */
			return true;
		}
		return false;
	}

	private static int[] radixSort(int[] string, int[] rank, int index) {
		long begin = System.currentTimeMillis();
		
		int[] distr = new int[0x1 << 24];		
		for (int i = 0; i < rank.length; i++) {
			try {
				distr[symbolAt(string, rank[i] + index)]++;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		int total = 0;
		for (int i = 0; i < distr.length; i++) {
			int temp = distr[i];
			distr[i] = total;
			total += temp;
		}

		int[] result = new int[rank.length];
		for (int i = 0; i < result.length; i++) {			
			result[distr[symbolAt(string, rank[i] + index)]++] = rank[i];
		}
		
		System.out.println("radixSort = " + (System.currentTimeMillis() - begin) + " for " + rank.length);
		
		return result;
	}

	/**
	 * Any index at or past the end reads as 0.
	 */
	private static int symbolAt(int[] string, int index) {
		if (index < string.length) return string[index];
		return 0;
	}
}
