/*
 * Finds exact occurrences in a compressed index by backward search. patternRange narrows a 0-based
 * inclusive row interval from the pattern's last character to its first through countOf and rank.
 * countOccurences turns that interval into a count, and determineOccurences maps each row to a
 * text position through suffixIndex. Every pattern character is lowercased before lookup, and an
 * empty pattern makes charAt(-1) throw.
 */
package adi.biopack.match;

import adi.biopack.bwt.index.ICompressedIndex;

import org.apache.log4j.Logger;

public class ExactMatchingAlgorithm {

	protected static Logger LOGGER = Logger.getLogger(ExactMatchingAlgorithm.class);

	public static int countOccurences(ICompressedIndex compressedIndex, String pattern) {
		int[] range = patternRange(compressedIndex, pattern);
		if (range.length == 2) {
			return range[1] - range[0] + 1;
		} else {
			throw new RuntimeException();
		}
	}

	public static int[] determineOccurences(ICompressedIndex compressedIndex, String pattern) {
		int index = pattern.length() - 1;
		char symbol = pattern.toLowerCase().charAt(index);
		int start = compressedIndex.countOf(symbol);
		int end = compressedIndex.countOfNext(symbol) - 1;
		// Stops as soon as end falls below start, returning an empty array.
		while (start <= end && index >= 1) {
			symbol = pattern.toLowerCase().charAt(index - 1);
			start = compressedIndex.countOf(symbol) + compressedIndex.rank(symbol, start - 1);
			end = compressedIndex.countOf(symbol) + compressedIndex.rank(symbol, end) - 1;
			index--;
		}
		if (end < start) {
			return new int[0];
		} else {
			return rankScopeToIndices(compressedIndex, start, end);
		}
	}

	private static int[] rankScopeToIndices(ICompressedIndex compressedIndex, int start, int end) {
		int[] indexes = new int[end - start + 1];
		for (int i = 0; i < indexes.length; i++) {
			indexes[i] = compressedIndex.suffixIndex(start + i);
		}
		return indexes;
	}

	public static int[] patternRange(ICompressedIndex compressedIndex, String pattern) {
		int index = pattern.length() - 1;
		char symbol = pattern.toLowerCase().charAt(index);
		int start = compressedIndex.countOf(symbol);
		int end = compressedIndex.countOfNext(symbol) - 1;
		while (start <= end && index >= 1) {
			symbol = pattern.toLowerCase().charAt(index - 1);
			// start takes rank at start - 1 and end takes rank at end, so the new bounds stay
			// inclusive.
			start = compressedIndex.countOf(symbol) + compressedIndex.rank(symbol, start - 1);
			end = compressedIndex.countOf(symbol) + compressedIndex.rank(symbol, end) - 1;
			index--;
		}
		return new int[] { start, end };
	}

}
