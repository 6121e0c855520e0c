/*
 * Counts approximate occurrences of a pattern in a compressed index by backward search, reading
 * the pattern from its last character to its first. Each pass extends every candidate interval of
 * index rows to the left by each alphabet symbol through countOf and rank. It drops candidates
 * whose cost exceeds k and seeds a new candidate for the current pattern character. The result is
 * the summed size of the intervals left after the first character.
 */
package adi.biopack.match;

import adi.biopack.bwt.index.ICompressedIndex;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class ApproximateMatchingAlgorithm {

	private static Logger LOGGER = Logger.getLogger(ApproximateMatchingAlgorithm.class);

	/**
	 * Mismatch-only variant: a candidate's cost is its mismatch count, and a seed is charged one
	 * per later pattern position it skips. For pattern "acg" and k = 1, the seed 'c' at j = 2
	 * costs 1, while the seed 'a' at j = 1 costs 2 and is dropped.
	 */
	public static int countMismatchOccurences(ICompressedIndex sequence, String pattern, int k) {
		ArrayList<StringMismatch> list = new ArrayList<StringMismatch>();
		for (int j = pattern.length(); j > 0; j--) {
			ArrayList<StringMismatch> newList = new ArrayList<StringMismatch>();
			for (Iterator<StringMismatch> iter = list.iterator(); iter.hasNext();) {
				StringMismatch stringMismatch = iter.next();
				// symbol 0 is the index's end marker, not a text symbol
				for (int i = 1; i < sequence.getAlphabet().size(); i++) {
					char symbol = sequence.getAlphabet().symbol(i);
					// Compared with ExactMatchingAlgorithm.patternRange, each bound is offset by
					// one, so intervals here are 1-based and inclusive; an empty result shows as
					// end below start and is skipped.
					int start = sequence.countOf(symbol) + sequence.rank(symbol, stringMismatch.getStart() - 2) + 1;
					int end = sequence.countOf(symbol) + sequence.rank(symbol, stringMismatch.getEnd() - 1);
					if (end - start + 1 > 0) {
						int t = (symbol == pattern.toLowerCase().charAt(j - 1)) ? 0 : 1;
						if (stringMismatch.getMismatches() + t <= k) {
							newList.add(new StringMismatch(symbol + stringMismatch.getString(), stringMismatch.getMismatches() + t, start, end));
						}
					}
				}
			}
			char symbol = pattern.toLowerCase().charAt(j - 1);
			int start = sequence.countOf(symbol) + 1;
			char next = sequence.getAlphabet().nextSymbol(symbol);
			// nextSymbol signals that there is no next symbol with 0xFFFF, and the interval then
			// runs to the index length.
			int end = (next != ((char) 0xFFFF)) ? sequence.countOf(next) : sequence.length();
			if (end - start + 1 > 0) {
				if (pattern.length() - j <= k) {
					newList.add(new StringMismatch("" + symbol, pattern.length() - j, start, end));
				}
			}
			// Only candidates made in this pass carry over, so every survivor is aligned with the
			// pattern position just read.
			list.clear();
			list.addAll(newList);
		}
		int count = 0;
		for (Iterator<StringMismatch> iter = list.iterator(); iter.hasNext();) {
			StringMismatch stringMismatch = iter.next();
			count += stringMismatch.getEnd() - stringMismatch.getStart() + 1;
			LOGGER.debug(stringMismatch);
		}
		return count;
	}

	/**
	 * Edit-distance variant on StringDifference objects. Only candidates whose level equals
	 * pattern.length() - j are extended; a seed made at step j has level pattern.length() - j + 1,
	 * which is that value at the next step. A candidate is kept after extension while
	 * computeDistance, fed the current pattern character, leaves its distance at most k.
	 */
	public static int countDifferenceOccurences(ICompressedIndex sequence, String pattern, int k) {
		ArrayList<StringDifference> list = new ArrayList<StringDifference>();
		for (int j = pattern.length(); j > 0; j--) {
			ArrayList<StringDifference> newList = new ArrayList<StringDifference>();
			for (Iterator<StringDifference> iter = list.iterator(); iter.hasNext();) {
				StringDifference stringDifference = iter.next();
				if (stringDifference.getLevel() == pattern.length() - j) {
					// symbol 0 is the index's end marker, not a text symbol
					for (int i = 1; i < sequence.getAlphabet().size(); i++) {
						char symbol = sequence.getAlphabet().symbol(i);
						int start = sequence.countOf(symbol) + sequence.rank(symbol, stringDifference.getStart() - 2) + 1;
						int end = sequence.countOf(symbol) + sequence.rank(symbol, stringDifference.getEnd() - 1);
						if (end - start + 1 > 0) {
							// The child is built before its parent's computeDistance runs below,
							// so it sees the parent's state from the previous pass.
							StringDifference difference = new StringDifference(stringDifference, pattern.toLowerCase().substring(j - 1), symbol, start, end);
							if (difference.getDistance() <= k) {
								newList.add(difference);
							}
						}
					}
				}
				stringDifference.computeDistance(pattern.toLowerCase().charAt(j - 1));
				if (stringDifference.getDistance() <= k) {
					newList.add(stringDifference);
				}
			}
			char symbol = pattern.toLowerCase().charAt(j - 1);
			int start = sequence.countOf(symbol) + 1;
			char next = sequence.getAlphabet().nextSymbol(symbol);
			int end = (next != ((char) 0xFFFF)) ? sequence.countOf(next) : sequence.length();
			if (end - start + 1 > 0) {
				StringDifference difference = new StringDifference(pattern.toLowerCase().substring(j - 1), symbol, start, end, pattern.length() - j + 1);
				if (difference.getDistance() <= k) {
					newList.add(difference);
				}
			}
			list.clear();
			list.addAll(newList);
		}
		int count = 0;
		for (Iterator<StringDifference> iter = list.iterator(); iter.hasNext();) {
			StringDifference stringDifference = iter.next();
			count += stringDifference.getEnd() - stringDifference.getStart() + 1;
			LOGGER.debug(stringDifference);
		}
		return count;
	}

}
