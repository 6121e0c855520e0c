package adi.biopack.app.rnass;

import java.util.Stack;

import junit.framework.TestCase;

public class TestNussinovFolding extends TestCase {

	/**
	 * Hairpin: 9 bases with a loop of 3 hold at most 3 pairs, only as (((...))).
	 * Two hairpins: 6 G can only pair with C, so 6 pairs at most, and they fit.
	 */
	public void testBestFolding() {
		// G-U counts as a pair: (0,8) G-C, (1,7) G-C, (2,6) G-U.
		assertFolding("GGGAAAUCC", 3);
		assertEquals("(((...)))", fold("GGGAAAUCC").getResult());
		assertFolding("GGGAAACCCAGGGAAACCC", 6);
		assertFolding("GGUAAACU", 2);
	}

	private Nussinov fold(String rna) {
		Nussinov nussinov = new Nussinov(rna);
		nussinov.execute();
		return nussinov;
	}

	/**
	 * Structure holds the best number of pairs, each a valid pair closing at least 3 bases.
	 */
	private void assertFolding(String rna, int pairs) {
		Nussinov nussinov = fold(rna);
		String result = nussinov.getResult();
		// The cell for the whole sequence, 0 to n-1, holds its best pair count.
		assertEquals(pairs, nussinov.getMatrix()[0][rna.length() - 1]);
		Stack<Integer> open = new Stack<Integer>();
		int count = 0;
		for (int j = 0; j < result.length(); j++) {
			if (result.charAt(j) == '(') {
				open.push(j);
			} else if (result.charAt(j) == ')') {
				// An unmatched ')' empties the stack and pop throws, failing the test.
				int i = open.pop();
				assertTrue(j - i > Nussinov.MIN_LOOP);
				// The spaces keep a match to one listed pair, never two letters from neighbouring
				// pairs.
				assertTrue("AU UA GC CG GU UG".contains("" + rna.charAt(i) + rna.charAt(j)));
				count++;
			}
		}
		// Every '(' must have been closed.
		assertTrue(open.isEmpty());
		assertEquals(pairs, count);
	}
}
