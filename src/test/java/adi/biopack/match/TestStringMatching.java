package adi.biopack.match;

import junit.framework.TestCase;

public class TestStringMatching extends TestCase {

	/**
	 * Knuth-Morris-Pratt: the first occurrence; in ababaaba the mismatch after aba
	 * goes on from the border a, so the occurrence at 2 is found; -1 when there is none.
	 */
	public void testKnuthMorrisPratt() {
		assertEquals(2, KnuthMorrisPratt.stringMatching("ababaaba", "abaaba"));
		// The text stops two characters into the abaaba at index 9 of the longer text.
		assertEquals(-1, KnuthMorrisPratt.stringMatching("abcbaaacbab", "abaaba"));
	}
}
