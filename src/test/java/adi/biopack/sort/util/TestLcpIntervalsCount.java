/*
 * Builds the lcp array of acaaacatat from the text, its suffix array and its Burrows-Wheeler
 * encoding, then checks how many lcp-intervals LcpIntervals finds in it.
 */
package adi.biopack.sort.util;

import adi.biopack.bwt.BurrowsWheelerEncoder;
import adi.biopack.bwt.BurrowsWheelerSequence;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.data.util.SequenceFactory;

import junit.framework.TestCase;

public class TestLcpIntervalsCount extends TestCase {

	/** Abouelhoda's example: the lcp-intervals of a, aa, aca, at, ca and t. */
	public void testAbouelhodaIntervals() {
		String text = "acaaacatat";
		ICharSequence sequence = SequenceFactory.createSequence(
				"Abouelhoda", text, AlphabetFactory.getGenomicAlphabet());
		// The characters passed carry a '$' after the text, while the suffix array and the
		// rank-next table come from the sequence.
		int[] lcp = BurrowsWheelerEncoder.computeLongestCommonPrefixes(
				(text + '$').toCharArray(),
				BurrowsWheelerEncoder.sequenceToSuffixArray(sequence),
				BurrowsWheelerEncoder.burrowsWheelerToRankNext(
						BurrowsWheelerSequence.encode(sequence)));
		LcpIntervals lcpIntervals = new LcpIntervals(lcp);
		// count is only read after computeLcpIntervals has run over the lcp array given to the
		// constructor.
		lcpIntervals.computeLcpIntervals();
		assertEquals(6, lcpIntervals.count);
	}
}
