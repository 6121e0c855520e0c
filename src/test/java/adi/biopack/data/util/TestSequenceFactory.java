/*
 * Checks factory-made sequences: weighted random draws, Fibonacci and full-word sequences, and one
 * built over its own symbols that comes back through Burrows-Wheeler coding.
 */
package adi.biopack.data.util;

import adi.biopack.bwt.BurrowsWheelerSequence;
import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharSequence;

import junit.framework.TestCase;

public class TestSequenceFactory extends TestCase {

	public void testRandomSequenceWithProbabilities() {
		Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
		// Weight 0.5 on alphabet indexes 1 and 3 and 0 elsewhere, so every drawn symbol is one of
		// those two.
		ICharSequence seq = SequenceFactory.generateRandomSequence("test", alphabet, new float[] {0f, 0.5f, 0f, 0.5f, 0f}, 200);
		assertEquals(200, seq.length());
		String value = seq.toPrint();
		assertTrue(value.matches("[" + alphabet.symbol(1) + alphabet.symbol(3) + "]+"));
		assertEquals(seq.symbolAt(7), (char) seq.toBytes()[7]);
	}

	public void testGeneratedSequences() {
		// Ten symbols of the Fibonacci word, written with a and t.
		assertEquals("ataatataat", SequenceFactory.generateFibonacciSequence("f", AlphabetFactory.getGenomicAlphabet(), 10).toPrint());
		// every word of length 2 over 0 and 1
		assertEquals("00100111", SequenceFactory.generateFullSequence("w", AlphabetFactory.getBinaryAlphabet(), 2).toPrint());
		assertTrue(SequenceFactory.generateRandomSequence("r", AlphabetFactory.getBinaryAlphabet(), 50).toPrint().matches("[01]{50}"));
	}

	/**
	 * A sequence over its own symbols has them in char order, which its Burrows-Wheeler code relies on
	 */
	public void testSequenceOverItsOwnSymbols() {
		// Upper-case input decodes back lower-case.
		ICharSequence seq = SequenceFactory.createSequence("s", "TCGATCGATCGA");
		assertEquals("tcgatcgatcga", BurrowsWheelerSequence.encode(seq).decoder().getSequence().toPrint());
	}

}
