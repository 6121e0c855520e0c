package adi.biopack.bwt;

import adi.biopack.bwt.index.ICompressedIndex;
import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharIterator;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.Symbol;
import adi.biopack.sort.suffix.FasterSuffixSorting;
import adi.biopack.sort.suffix.KoSuffixArray;

/**
 * Encoder for the BurrowsWheeler transform.
 * 
 */
public final class BurrowsWheelerEncoder {

	/** This is the default EOS character */
	public static final char BWT_EOS = '$';

	/** End of sequence symbol $ (dollar) */
	public static final Symbol EOS = new Symbol(BWT_EOS, true);

	/**
	 * Selection codes for sequenceToSuffixArray. Only the value held in suffixSort is used.
	 */
	private static int SUFFIX_QUICK_SORT = 1;
	private static int SUFFIX_MERGE_SORT = 2;
	private static int SUFFIX_KOLINEAR_SORT = 3;
	private static int SUFFIX_FASTER_SORTING = 4;

	private static int suffixSort = SUFFIX_FASTER_SORTING;

	/**
	 * String to BurrowsWheeler transform.
	 * 
	 * @param sequence
	 *            The source characters.
	 * @return The BurrowsWheeler transform of the source.
	 */
	public static char[] sequenceToBurrowsWheeler(ICharSequence sequence) {
		int[] suffixArray = sequenceToSuffixArray(sequence);
		return sequenceToBurrowsWheeler(sequence, suffixArray);
	}

	/**
	 * String to BurrowsWheeler transform.
	 * 
	 * @param sequence
	 *            The source string characters.
	 * @param suffixArray
	 *            The suffix array of the source string.
	 * @return The BurrowsWheeler transform of the source.
	 */
	public static char[] sequenceToBurrowsWheeler(ICharSequence sequence, int[] suffixArray) {
		// The output has one entry per suffix-array row, including the row of the empty suffix.
		// Example "ab" with SA {2,0,1} gives "b$a". A suffix starting at 0 has no preceding
		// symbol, so its row gets the EOS.
		char[] burrowsWheeler = new char[suffixArray.length];

		for (int i = 0; i < burrowsWheeler.length; i++) {
			// Position 0 wraps around to the EOS, which is never stored in sequence.
			if (suffixArray[i] == 0) {
				burrowsWheeler[i] = BWT_EOS;
			} else {
				// EOS placed at the end of original sequence will appear at the
				// end
				// of BurrowsWheeler in first element, which is defined as
				// column F
				// and should be omitted from permutation.
				// However the EOS symbol is used for navigating through suffix
				// array,
				// therefore it is included in zero position.
				burrowsWheeler[i] = sequence.symbolAt(suffixArray[i] - 1);
			}
		}

		return burrowsWheeler;
	}

	/**
	 * String to BurrowsWheeler transform.
	 * 
	 * @param sequence
	 *            The source string characters.
	 * @param suffixArray
	 *            The suffix array of the source string.
	 * @return The BurrowsWheeler transform of the source.
	 */
	public static char[] sequenceToBurrowsWheeler(char[] sequence, int[] suffixArray) {
		// Same rule as the ICharSequence overload, applied to a plain char array.
		char[] burrowsWheeler = new char[suffixArray.length];

		for (int i = 0; i < burrowsWheeler.length; i++) {
			if (suffixArray[i] == 0) {
				burrowsWheeler[i] = BWT_EOS;
			} else {
				// EOS placed at the end of original sequence will appear at the
				// end
				// of BurrowsWheeler in first element, which is defined as
				// column F
				// and should be omitted from permutation.
				// However the EOS symbol is used for navigating through suffix
				// array,
				// therefore it is included in zero position.
				burrowsWheeler[i] = sequence[suffixArray[i] - 1];
			}
		}

		return burrowsWheeler;
	}

	/**
	 * Computes the suffix array for a sequence.
	 * 
	 * @param sequence
	 *            The source characters.
	 * @return The source's suffix array in table
	 */
	public static int[] sequenceToSuffixArray(ICharSequence sequence) {
		int[] array = null;

		if (suffixSort == SUFFIX_QUICK_SORT) {
			// There are n+1 entries because position n, the empty suffix, counts as a suffix.
			// compare sorts it first.
			array = new int[sequence.length() + 1];

			// initialize the original position array
			for (int i = 0; i < array.length; i++) {
				array[i] = i;
			}

			quickSort(sequence, array);
		} else if (suffixSort == SUFFIX_MERGE_SORT) {
			array = new int[sequence.length() + 1];

			// initialize the original position array
			for (int i = 0; i < array.length; i++) {
				array[i] = i;
			}

			// mergeSort swaps src and dest at each level, so both arrays must start with the same
			// contents.
			int[] sortBuffer = array.clone();
			mergeSort(sequence, sortBuffer, array, 0, array.length, 0);
		} else if (suffixSort == SUFFIX_KOLINEAR_SORT) {
			array = KoSuffixArray.sequenceToSuffixArray(sequence);
		} else if (suffixSort == SUFFIX_FASTER_SORTING) {
			array = FasterSuffixSorting.sequenceToSuffixArray(sequence, true);
		}

		return array;
	}

	/**
	 * Convert BurrowsWheeler sequence to rank next.
	 * 
	 * @param sequence
	 *            The BurrowsWheeler sequence.
	 * @return The rank next table.
	 */
	public static int[] burrowsWheelerToRankNext(BurrowsWheelerSequence sequence) {
		// rankNext maps an F-column row to the L-column row holding the same symbol occurrence.
		// Every symbol, including '$', needs an alphabet index here, because -1 fails the array
		// access.
		int[] rankNext = new int[sequence.length()];
		int[] counts = countSymbols(sequence);

		for (int i = 0; i < rankNext.length; i++) {
			char c = sequence.symbolAt(i);
			int index = sequence.getAlphabet().index(c);
			// counts holds start rows, so the k-th occurrence of c gets row start(c)+k.
			int next = counts[index]++;
			rankNext[next] = i;
		}
		return rankNext;
	}

	/**
	 * Convert compressed index to rank next.
	 * 
	 * @param compressedIndex
	 *            The compressed index.
	 * @return The rank next table.
	 */
	public static int[] compressedIndexToRankNext(ICompressedIndex compressedIndex) {
		int[] rankNext = new int[compressedIndex.length()];
		int[] counts = countSymbols(compressedIndex);

		for (int i = 0; i < rankNext.length; i++) {
			char c = compressedIndex.symbolAt(i);
			int index = compressedIndex.getAlphabet().index(c);
			int next = counts[index]++;
			rankNext[next] = i;
		}
		return rankNext;
	}

	/**
	 * Convert BurrowsWheeler sequence to rank prev.
	 * 
	 * @param sequence
	 *            The BurrowsWheeler sequence.
	 * @return The rank prev table.
	 */
	public static int[] burrowsWheelerToRankPrev(BurrowsWheelerSequence sequence) {
		int[] rankPrev = new int[sequence.length()];
		int[] counts = countSymbols(sequence);

		for (int i = 0; i < rankPrev.length; i++) {
			char c = sequence.symbolAt(i);

			// The EOS maps to row 0, where the suffix beginning with it sorts.
			if (c == BWT_EOS) {
				rankPrev[i] = 0;
			} else {
				int index = sequence.getAlphabet().index(c);
				rankPrev[i] = counts[index]++;
			}
		}
		return rankPrev;
	}

	/**
	 * Convert CompressedIndex to rank prev.
	 * 
	 * @param compressedIndex
	 *            The compressed index.
	 * @return The rank prev table.
	 */
	public static int[] compressedIndexToRankPrev(ICompressedIndex compressedIndex) {
		int[] rankPrev = new int[compressedIndex.length()];
		int[] counts = new int[compressedIndex.getAlphabet().size()];

		for (int i = 0; i < counts.length; i++) {
			// Each counter starts at countOf for its symbol. rankPrev[pos] is that start plus the
			// occurrences of c before pos.
			counts[i] = compressedIndex.countOf(compressedIndex.getAlphabet().symbol(i));
		}

		int pos = 0;
		ICharIterator iter = compressedIndex.iterator();
		while (iter.hasNext()) {
			char c = iter.next();
			rankPrev[pos] = counts[compressedIndex.getAlphabet().index(c)]++;
			pos++;
		}

		return rankPrev;
	}

	/**
	 * Convert CompressedIndex to rank prev with extra column.
	 * 
	 * @return The extended rank prev table; size n+1.
	 */
	public static int[] compressedIndexToRankPrevExt(ICompressedIndex compressedIndex) {
		int[] rankPrev = new int[compressedIndex.length() + 1];

		Alphabet alphabet = compressedIndex.getAlphabet();
		int[] counts = new int[alphabet.size()];

		for (int i = 0; i < counts.length; i++) {
			counts[i] = compressedIndex.countOf(alphabet.symbol(i));
		}

		int pos = 0;
		ICharIterator iter = compressedIndex.iterator();
		while (iter.hasNext()) {
			char c = iter.next();
			if (c == BWT_EOS) {
				// The extra last slot records the BWT position of '$'. It stays 0 when there is
				// none, and the last one wins when there are several.
				rankPrev[rankPrev.length - 1] = pos;
			}
			rankPrev[pos] = counts[alphabet.index(c)]++;
			pos++;
		}

		return rankPrev;
	}

	/**
	 * Count symbols in sequence.
	 * 
	 * @param sequence
	 *            A char sequence.
	 * @return An integer array of symbol counts. The size of the array is equal
	 *         to given alphabet size. For next ranks the array can be
	 *         accumulated on successful calls.
	 */
	private static int[] countSymbols(ICharSequence sequence) {
		Alphabet alphabet = sequence.getAlphabet();
		int[] counts = new int[alphabet.size()];

		for (int i = 0; i < sequence.length(); i++) {
			// Counting symbols to ranks column of the symbol.
			int index = alphabet.index(sequence.symbolAt(i));
			// Symbols with no alphabet index take no row.
			if (index != -1) {
				counts[index]++;
			}
		}

		// accumulate counts into starting positions
		int sum = 0;
		// This turns counts into exclusive prefix sums, for example {2,1,3} into {0,2,3}.
		for (int i = 0; i < counts.length; i++) {
			int tempCount = counts[i];
			counts[i] = sum;
			sum += tempCount;
		}
		return counts;
	}

	/**
	 * Count symbols in compressed index.
	 * 
	 * @param compressedIndex
	 *            A compressed index.
	 * @return An integer array of symbol counts. The size of the array is equal
	 *         to given alphabet size. For next ranks the array can be
	 *         accumulated on successful calls.
	 */
	private static int[] countSymbols(ICompressedIndex compressedIndex) {
		Alphabet alphabet = compressedIndex.getAlphabet();
		int[] counts = new int[alphabet.size()];

		for (int i = 0; i < compressedIndex.length(); i++) {
			// Counting symbols to ranks column of the symbol.
			int index = alphabet.index(compressedIndex.symbolAt(i));
			if (index != -1) {
				counts[index]++;
			}
		}

		// accumulate counts into starting positions
		int sum = 0;
		for (int i = 0; i < counts.length; i++) {
			int tempCount = counts[i];
			counts[i] = sum;
			sum += tempCount;
		}
		return counts;
	}

	/**
	 * Convert BurrowsWheeler to rank next.
	 * 
	 * @param bwt
	 *            The BurrowsWheeler transform.
	 * @param count
	 *            Counts of the BurrowsWheeler.
	 * @param alphabet
	 *            The sequence alphabet.
	 * @return The rank next table.
	 */
	public static int[] burrowsWheelerToRankNext(char[] bwt, int[] count, Alphabet alphabet) {
		int[] rankNext = new int[bwt.length];
		int[] tempCount = new int[count.length];

		// The work happens on a copy, so the caller's count is left unchanged.
		System.arraycopy(count, 0, tempCount, 0, count.length);

		for (int i = 0; i < bwt.length; i++) {
			char c = bwt[i];
			// EOS symbol should not be presented in alphabet, therefore the
			// alphabet index(symbol) should return -1.
			int index = alphabet.index(c);

			if (index != -1) {
				int j = tempCount[index]++;
				// Row 0 is kept for the EOS, so every counted symbol lands one row later. count
				// must therefore hold start rows that leave the EOS out.
				rankNext[j + 1] = i;
			} else {
				// EOS symbol should appear in rank next at first place.
				rankNext[0] = i;
			}
		}

		return rankNext;
	}

	/**
	 * Convert rank next array to suffix array.
	 * 
	 * @param rankNext
	 *            The rank next array.
	 * @return The suffix array.
	 */
	public static int[] rankNextToSuffixArray(int[] rankNext) {
		// Starting at rankNext[0], the walk visits rows in text order and gives them positions 0,
		// 1, 2 and so on.
		int[] suffixArray = new int[rankNext.length];
		int k = rankNext[0];

		for (int i = 0; i < suffixArray.length; i++) {
			suffixArray[k] = i;
			k = rankNext[k];
		}

		return suffixArray;
	}

	/**
	 * Convert BurrowsWheeler to suffix array.
	 * 
	 * @param sequence
	 *            The BurrowsWheeler sequence to compute.
	 * @return The suffix array.
	 */
	public static int[] burrowsWheelerToSuffixArray(BurrowsWheelerSequence sequence) {
		int[] rankPrev = burrowsWheelerToRankPrev(sequence);
		int[] suffixArray = new int[rankPrev.length];

		// Row 0 holds the last suffix. Each rankPrev step moves to the suffix one text position
		// earlier, so positions are assigned in descending order.
		int k = 0;
		for (int i = suffixArray.length - 1; i >= 0; i--) {
			suffixArray[k] = i;
			k = rankPrev[k];
		}

		return suffixArray;
	}

	/**
	 * Convert compressed index to suffix array.
	 * 
	 * @param compressedIndex
	 *            The compressed index to compute.
	 * @return The suffix array.
	 */
	public static int[] compressedIndexToSuffixArray(ICompressedIndex compressedIndex) {
		int[] rankPrev = compressedIndexToRankPrev(compressedIndex);
		int[] suffixArray = new int[rankPrev.length];

		int k = 0;
		for (int i = suffixArray.length - 1; i >= 0; i--) {
			suffixArray[k] = i;
			k = rankPrev[k];
		}

		return suffixArray;
	}

	/**
	 * Compute suffix array from rank prev.
	 * 
	 * @param rankPrev
	 *            The rank prev array.
	 * @return The suffix array.
	 */
	public static int[] rankPrevToSuffixArray(int[] rankPrev) {
		int[] suffixArray = new int[rankPrev.length];

		int k = 0;
		for (int i = suffixArray.length - 1; i >= 0; i--) {
			suffixArray[k] = i;
			k = rankPrev[k];
		}

		return suffixArray;
	}

	/**
	 * Compute inverse suffix array.
	 * 
	 * @param array
	 *            A given array to invert.
	 * @return The inverted array.
	 */
	public static int[] inverseArray(int[] array) {
		int[] inverse = new int[array.length];

		for (int i = 0; i < array.length; i++) {
			// array must be a permutation of 0..length-1. A duplicate leaves another slot at 0.
			inverse[array[i]] = i;
		}

		return inverse;
	}

	/**
	 * Compute the source string from the BurrowsWheeler. Warning: the first
	 * avaliable BurrowsWheeler char will be treaded as EndSequence.
	 * 
	 * @param bwt
	 *            The BurrowsWheeler char array.
	 * @param rankNext
	 *            The rank next array.
	 * @return The source string.
	 */
	public static char[] computeSourceString(char[] bwt, int[] rankNext) {
		// The result keeps rankNext.length symbols, so the EOS appears in it.
		char[] source = new char[rankNext.length];
		int k = rankNext[0];

		for (int i = 0; i < source.length; i++) {
			source[i] = bwt[rankNext[k]];
			k = rankNext[k];
		}

		return source;
	}

	/**
	 * Compute the source string from the BurrowsWheeler.
	 * 
	 * @param bws
	 *            The BurrowsWheeler.
	 * @return The source string.
	 */
	public static char[] burrowsWheelerToSequence(BurrowsWheelerSequence bws) {
		int[] rankNext = BurrowsWheelerEncoder.burrowsWheelerToRankNext(bws);
		// One fewer than the row count, which drops the EOS.
		char[] source = new char[rankNext.length - 1];
		int k = rankNext[0];

		for (int i = 0; i < source.length; i++) {
			source[i] = bws.symbolAt(rankNext[k]);
			k = rankNext[k];
		}

		return source;
	}

	/**
	 * Compute the Longest Common Prefixes presented in rankNext array.
	 * 
	 * @param source
	 *            The source string.
	 * @param suffixArray
	 *            The suffix array.
	 * @param rankNext
	 *            The rank next array.
	 * @return The rewriten rank next array with longest common prefixes.
	 */
	public static int[] computeLongestCommonPrefixes(char[] source, int[] suffixArray, int[] rankNext) {
		// For each text position in order, the row k of its suffix is taken from the rankNext
		// chain. The chain entry is then overwritten with the LCP between rows k and k-1, and row
		// 0 gets -1.
		int n = source.length;
		int k = rankNext[0];
		int h = 0;

		for (int i = 0; i < n; i++) {
			// If we need renew index value it has to be stored before
			// overwriting.
			int temp = rankNext[k];

			if (k == 0) {
				rankNext[k] = -1;
			} else {
				// According to the definition prev value is i+h in one sorting
				// step.
				int prev = suffixArray[k - 1];
				// compare current i with prev, and advance by h symbols during
				// match
				while (i + h < n && prev + h < n && source[i + h] == source[prev + h]) {
					h++;
				}

				// h is the characters matched between "current" textpos and
				// "prev"
				// only two symbols match. Initial assignment is k=rankNext[0]
				rankNext[k] = h;
			}

			// Dropping one matched symbol per text position is enough. The next suffix shares at
			// least h-1 symbols with its row predecessor, so h never restarts from zero and the
			// whole walk stays linear. Example "banana": "anana" against "ana" gives 3, then
			// "nana" against "na" gives 2.
			if (h > 0) {
				// The common values compensates second match, that is always at
				// least one symbol.
				h--;
			}

			k = temp;
		}

		return rankNext;
	}

	/**
	 * Compute the Longest Common Prefixes from rank prev table.
	 * 
	 * @param source
	 *            The source string.
	 * @param suffixArray
	 *            The suffix array.
	 * @param rank
	 *            The rank next or rank prev array.
	 * @return The longest common prefixes array.
	 */
	public static int[] rankToLongestCommonPrefixes(char[] source, int[] suffixArray, int[] rank) {
		int n = suffixArray.length;
		int[] lcp = new int[n];
		int h = 0;

		for (int i = 0; i < n; i++) {
			// rank[i] is the row of the suffix starting at text position i.
			int k = rank[i];

			if (k == 0) {
				lcp[k] = -1;
			} else {
				// According to the definition prev value is i+h in one sorting
				// step.
				int prev = suffixArray[k - 1];
				// compare current i with prev, and advance by h symbols during
				// match
				while (i + h < n && prev + h < n && source[i + h] == source[prev + h]) {
					h++;
				}

				// h is the characters matched between "current" textpos and
				// "prev"
				// only two symbols match. Initial assignment is k=rankNext[0]
				lcp[k] = h;
			}

			if (h > 0) {
				// The common values compensates second match, that is always at
				// least one symbol.
				h--;
			}
		}

		return lcp;
	}

	/**
	 * Compute the Longest Common Prefixes from rank BurrowsWheeler table.
	 * 
	 * @param bws
	 *            The BurrowsWheeler sequence.
	 * @param suffixArray
	 *            The suffix array.
	 * @param rank
	 *            The rank next or rank prev array.
	 * @return The longest common prefixes array.
	 */
	public static int[] burrowsWheelerToLongestCommonPrefixes(BurrowsWheelerSequence bws, int[] suffixArray, int[] rank) {
		// Works without the source text: the BWT symbol in the row of suffix p+1 is the text
		// symbol at position p. So bws.symbolAt(rank[i+h+1]) stands for source[i+h], and the loop
		// bound stays one position short of n.
		int n = suffixArray.length;
		int[] lcp = new int[n];
		int h = 0;

		for (int i = 0; i < n; i++) {
			int k = rank[i];

			if (k == 0) {
				lcp[k] = -1;
			} else {
				// According to the definition prev value is i+h in one sorting
				// step.
				int prev = suffixArray[k - 1];
				// compare current i with prev, and advance by h symbols during
				// match
				while (i + h + 1 < n && prev + h + 1 < n && bws.symbolAt(rank[i + h + 1]) == bws.symbolAt(rank[prev + h + 1])) {
					h++;
				}

				// h is the characters matched between "current" textpos and
				// "prev"
				// only two symbols match. Initial assignment is k=rankNext[0]
				lcp[k] = h;
			}

			if (h > 0) {
				// The common values compensates second match, that is always at
				// least one symbol.
				h--;
			}
		}

		return lcp;
	}

	private static final int INSERTIONSORT_THRESHOLD = 7;

	/**
	 * Mergesort algorithm. Source <code>src</code> is not modified.
	 * 
	 * @param sequence
	 *            A char sequence.
	 * @param src
	 *            The source array.
	 * @param dest
	 *            The destination array.
	 * @param low
	 *            The lower bound.
	 * @param high
	 *            The upper bound.
	 * @param off
	 *            The offset to source.
	 */
	private static void mergeSort(ICharSequence sequence, int[] src, int[] dest, int low, int high, int off) {
		int length = high - low;

		// Insertion sort on smallest arrays
		if (length < INSERTIONSORT_THRESHOLD) {
			for (int i = low; i < high; i++)
				for (int j = i; j > low && (compare(sequence, dest[j - 1], dest[j]) > 0); j--)
					swap(dest, j, j - 1);
			return;
		}

		// Recursively sort halves of dest into src
		int destLow = low;
		int destHigh = high;
		// The call from sequenceToSuffixArray passes off 0. Negating 0 keeps it 0, so src and dest
		// share indices at every level.
		low += off;
		high += off;
		int mid = (low + high) >> 1;
		mergeSort(sequence, dest, src, low, mid, -off);
		mergeSort(sequence, dest, src, mid, high, -off);

		// If every element in the lower partition is <= first element in
		// upper partition, just copy them and return (elements are sorted)
		if (compare(sequence, src[mid - 1], src[mid]) <= 0) {
			// The two halves are already in order, so they are copied whole.
			System.arraycopy(src, low, dest, destLow, length);
			return;
		}

		// Merge dest.
		for (int i = destLow, p = low, q = mid; i < destHigh; i++) {
			// The <= takes from the left half on ties.
			if (q >= high || p < mid && compare(sequence, src[p], src[q]) <= 0) {
				dest[i] = src[p++];
			} else {
				dest[i] = src[q++];
			}
		}
	}

	/** 
	 * Lexicografical suffix array comparision. 
	 */
	public static int compare(ICharSequence sequence, int i, int j) {
		// Orders suffixes i and j by symbol difference. When one suffix runs out, the next symbol
		// of the longer one is compared against '$'. The empty suffix at position length therefore
		// sorts first only if every symbol is above '$'.
		int length = sequence.length();
		// Note: we don't have to think of equality and < > for last the symbols
		// of sequences,
		// because the '$' symbol used at the end of the suffix array should be
		// treaded as
		// -infinity. Obvious, there cannot be the same suffix mixed.
		// But because there are multiple and indirect local substring matches,
		// we need
		// to return substraction value, not only 1 and -1.
		int n = Math.min(length - i, length - j);
		do {
			if (n-- == 0) {
				if (i == j)
					return 0; // suffixes are equal
				// Here i and j have advanced past the common part. If i started lower, suffix j
				// ended first, so symbolAt(i) is the longer suffix's next symbol. Example "aa":
				// suffix 0 against suffix 1 returns 'a' - '$' > 0, so "a" sorts before "aa".
				if (i < j)
					return sequence.symbolAt(i) - '$';
				return '$' - sequence.symbolAt(j);
			}
			char c1 = sequence.symbolAt(i++);
			char c2 = sequence.symbolAt(j++);
			if (c1 != c2) {
				return c1 - c2;
			}
		} while (true);
	}

	private static void swap(int[] x, int a, int b) {
		int t = x[a];
		x[a] = x[b];
		x[b] = t;
	}

	private static void quickSort(ICharSequence sequence, int[] array) {
		quickSort(sequence, array, 0, array.length - 1);
	}

	private static void quickSort(final ICharSequence sequence, final int[] array, int m, int n) {
		final int l_hold = m;
		final int r_hold = n;

		// Taking the pivot leaves a hole at m. The two scans fill holes from the opposite side
		// until m meets n, and that meeting point is the pivot's final row.
		final int pivot = array[m];

		while (m < n) {
			while ((compare(sequence, array[n], pivot) >= 0) && (m < n))
				n--;
			if (m != n) {
				array[m] = array[n];
				m++;
			}
			while ((compare(sequence, array[m], pivot) <= 0) && (m < n))
				m++;
			if (m != n) {
				array[n] = array[m];
				n--;
			}
		}
		array[m] = pivot;
		final int p = m;
		m = l_hold;
		n = r_hold;
		if (m < p) {
			quickSort(sequence, array, m, p - 1);
		}
		if (n > p) {
			quickSort(sequence, array, p + 1, n);
		}

	}

	/**
	 * Compute the Longest Common Prefixes presented in rankNext array.
	 * 
	 * @param charSequence
	 *            The source string.
	 * @param suffixArray
	 *            The suffix array.
	 * @param rankNext
	 *            The rank next array.
	 * @return The rewriten rank next array with longest common prefixes.
	 */
	public static int[] computeLongestCommonPrefixes(ICharSequence charSequence, int[] suffixArray, int[] rankNext) {
		// Same walk as the char[] overload, reading symbols through charSequence.
		int n = charSequence.length();
		int k = rankNext[0];
		int h = 0;

		for (int i = 0; i < n; i++) {
			// If we need renew index value it has to be stored before
			// overwriting.
			int temp = rankNext[k];

			if (k == 0) {
				rankNext[k] = -1;
			} else {
				// According to the definition prev value is i+h in one sorting
				// step.
				int prev = suffixArray[k - 1];
				// compare current i with prev, and advance by h symbols during
				// match
				while (i + h < n && prev + h < n && charSequence.symbolAt(i + h) == charSequence.symbolAt(prev + h)) {
					h++;
				}

				// h is the characters matched between "current" i position and
				// "prev"
				// only two symbols match. Initial assignment is k=rankNext[0]
				rankNext[k] = h;
			}

			if (h > 0) {
				// The common values compensates second match, that is always at
				// least one symbol.
				h--;
			}

			k = temp;
		}

		// The loop covers only charSequence.length() steps. Row 0 is set here so it always holds
		// -1, meaning no predecessor row.
		rankNext[0] = -1;
		return rankNext;
	}

}
