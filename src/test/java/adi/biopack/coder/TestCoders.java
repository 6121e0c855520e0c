package adi.biopack.coder;

import adi.biopack.data.ICharSequence;
import adi.biopack.data.util.AlphabetFactory;

import junit.framework.TestCase;

public class TestCoders extends TestCase {

	private static final String TEXT = "aaaaaaccgtttttttttgacgaaacccccctta";

	private ICharSequence sequence() {
		return new adi.biopack.data.CharSequence("test", AlphabetFactory.getGenomicAlphabet(), TEXT.toCharArray());
	}

	/**
	 * Each coder decodes back to its source, alone and chained (MTF then Huffman, as the indexes chain them).
	 */
	public void testRoundTrip() {
		ICodedSequence[] coded = {MoveToFrontSequence.encode(sequence()), RunLenghtSequence.encode(sequence()),
				HuffmanSequence.encode(sequence())};
		for (ICodedSequence c : coded) {
			assertEquals(TEXT, c.decoder().getSequence().toPrint());
		}
		HuffmanSequence huffman = HuffmanSequence.encode(MoveToFrontSequence.encode(sequence()));
		ISequentialSequenceDecoder decoder = new MoveToFrontDecoder(new HuffmanDecoder(huffman));
		assertEquals(TEXT, decoder.getSequence().toPrint());
		assertEquals(2, decoder.getHeader().coding());
	}

}
