/*
 * Exercises the KnuthMorrisPratt helpers on short strings. Most tests print the pattern and the
 * computed border or next arrays, or run a search, without asserting anything, so they fail only
 * if a call throws. Only the cyclic rotation test checks its results.
 */
package adi.biopack.match;

import junit.framework.TestCase;

public class TestKnuthMorrisPratt extends TestCase {
	
	public void testStringMatching() {
		// "abaaba" occurs once in this text, starting at 0-based index 9.
		String text = "abcbaaacbabaabacbcabaabbacabab";
		String pattern = "abaaba";
		
		int position = KnuthMorrisPratt.stringMatching(text, pattern);
		System.out.println(position);
	}
	
	public void testCreateBorders() {
		String pattern = "ababaa";
		// The pattern's characters print on one row and the array on the next, so each entry can
		// be read against its position.
		System.out.print("    ");
		for (int i = 0; i < pattern.length(); i++) {
			System.out.print(pattern.charAt(i) + ", ");
		}
		System.out.println();
		
		int borders[] = KnuthMorrisPratt.createBorders(pattern);
		for (int i = 0; i < borders.length; i++) {
			System.out.print(borders[i] + ", ");
		}
		System.out.println();
	}
	
	public void testKmpPreprocess() {
		String pattern = "abaaba";
		System.out.print("    ");
		for (int i = 0; i < pattern.length(); i++) {
			System.out.print(pattern.charAt(i) + ", ");
		}
		System.out.println();
		
		int kmpNext[] = KnuthMorrisPratt.kmpPreprocess(pattern);
		for (int i = 0; i < kmpNext.length; i++) {
			System.out.print(kmpNext[i] + ", ");
		}
		System.out.println();
	}
	
	public void testKmpSearch() {
		String text = "abcbaaacbabaabacbcabaabbacabab";
		String pattern = "abaaba";
		
		KnuthMorrisPratt.kmpSearch(text, pattern);
	}
	
	public void testPreKmp() {
		String pattern = "abaaba";
		System.out.print("    ");
		for (int i = 0; i < pattern.length(); i++) {
			System.out.print(pattern.charAt(i) + ", ");
		}
		System.out.println();
		
		int kmpNext[] = KnuthMorrisPratt.preKmp(pattern);
		for (int i = 0; i < kmpNext.length; i++) {
			System.out.print(kmpNext[i] + ", ");
		}
		System.out.println();
	}
	
	public void testSearchKMP() {
		String text = "abcbaaacbabaabacbcabaabbacabab";
		String pattern = "abaaba";
		
		KnuthMorrisPratt.searchKMP(text, pattern);
	}
	
	public void testCreateBasicBorders() {
		String pattern = "ababaa";
		System.out.print("");
		for (int i = 0; i < pattern.length(); i++) {
			System.out.print(pattern.charAt(i) + ", ");
		}
		System.out.println();
		
		int borders[] = KnuthMorrisPratt.createBasicBorders(pattern);
		for (int i = 0; i < borders.length; i++) {
			System.out.print(borders[i] + ", ");
		}
		System.out.println();
	}
	
	public void testAreCyclicRotations() {
		String firstString = "tabletka";
		// "atabletk" is "tabletka" with its last character moved to the front.
		String secondString = "atabletk";
		
		boolean result = KnuthMorrisPratt.areCyclicRotations(firstString, secondString);
		System.out.println(result);
		assertTrue(result);
		// a string itself, a rotation whose joined strings have longer borders, and no rotation of another length
		assertTrue(KnuthMorrisPratt.areCyclicRotations("tabletka", "tabletka"));
		// "abaa" is "aaba" with its first character moved to the end.
		assertTrue(KnuthMorrisPratt.areCyclicRotations("aaba", "abaa"));
		assertFalse(KnuthMorrisPratt.areCyclicRotations("a", "ab"));
	}
}
