/*
 * Runs FastLightweightSuffixArray on two fixed strings and on a random genomic sequence of ten
 * million symbols, printing suffixes, positions or timing. Nothing is asserted, so each test fails
 * only if a call throws.
 */
package adi.biopack.sort.suffix;

import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.data.util.SequenceFactory;

import junit.framework.TestCase;

public class TestFastLightweightSuffixArray extends TestCase {

	public void testSuffixSort() {
		ICharSequence sequence = SequenceFactory.createSequence("test", "a rose is a rose is a rose");
		int[] sa = FastLightweightSuffixArray.sequenceToSuffixArray(sequence);
		String string = sequence.toPrint();
		for (int i = 0; i < sa.length; i++) {
			// Each array entry is used as a start offset into the printed text, so the lines show
			// the suffixes in array order.
			System.out.println(string.substring(sa[i]));
		}
	
	}
		
	public void testSuffixSort2() {
		ICharSequence sequence = SequenceFactory.createSequence("test", "taagcagacgagattccaagttttaattgaggtttaaaggtgagtcgcaa");
		int[] sa = FastLightweightSuffixArray.sequenceToSuffixArray(sequence);
		for (int i = 0; i < sa.length; i++) {
			System.out.print(sa[i] + ", ");
		}
		System.out.println();
	}

	
	public void testPerformance() {
		Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
		ICharSequence sequence = SequenceFactory.generateRandomSequence("test", alphabet, 10000000);
		
		// The timing covers only the suffix sort, not the sequence generation.
		long begin = System.currentTimeMillis();
		int[] pos = FastLightweightSuffixArray.sequenceToSuffixArray(sequence);
		System.out.println(pos.length);
		System.out.println("time = " + (System.currentTimeMillis() - begin) + " [ms]");
	}
}
