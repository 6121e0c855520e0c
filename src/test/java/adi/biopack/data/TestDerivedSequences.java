package adi.biopack.data;

import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.data.util.SequenceFactory;

import java.util.Arrays;

import junit.framework.TestCase;

/**
 * Unit test for the sequences made over other sequences: reverse, selected, endless, concatenated
 */
public class TestDerivedSequences extends TestCase {

	/**
	 * Reads through symbolAt up to length, which may pass the sequence's end.
	 */
	private static String read(ICharSequence sequence, int length) {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < length; i++) {
			buffer.append(sequence.symbolAt(i));
		}
		return buffer.toString();
	}

	public void testDerivedSequences() {
		Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
		ICharSequence seq = SequenceFactory.createSequence("s", "acgtt", alphabet);
		assertEquals("ttgca", read(new ReverseCharSequence(seq), 5));

		// Symbols come in the order of the indices given: 4, 0, 2.
		ICharIterator iterator = new SelectedCharSequence(seq, new int[] {4, 0, 2}).iterator();
		String selected = "";
		while (iterator.hasNext()) {
			selected += iterator.next();
		}
		assertEquals("tag", selected);

		// Past its end an endless sequence gives '\0'.
		assertEquals("acgtt\0\0", read(new EndlessCharSequence(seq), 7));

		// each sequence followed by the separator, end of sequence beyond
		ICharSequence concatenated = new ConcatenatedSequence("c", alphabet,
				Arrays.asList(seq, SequenceFactory.createSequence("t", "ga", alphabet)), Symbol.N);
		// 5 + separator + 2 + separator = 9; position 9 already reads '$'.
		assertEquals(9, concatenated.length());
		assertEquals("acgttNgaN$", read(concatenated, 10));
	}

	/**
	 * A selected sequence prints and serialises its selected symbols only, not the whole original sequence
	 */
	public void testSelectedSequencePrintAndBytes() {
		ICharSequence selected = new SelectedCharSequence(SequenceFactory.createSequence("s", "acgtt",
				AlphabetFactory.getGenomicAlphabet()), new int[] {4, 0, 2});
		assertEquals("tag", selected.toPrint());
		assertEquals("tag", new String(selected.toBytes()));
	}
}
