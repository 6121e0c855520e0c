package adi.biopack.coder;

import adi.biopack.bwt.BurrowsWheelerSequence;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.io.FileManager;

import java.io.File;
import java.io.IOException;

import junit.framework.TestCase;

public class TestCoders extends TestCase {

	private static final String TEXT = "aaaaaaccgtttttttttgacgaaacccccctta";

	private ICharSequence sequence() {
		// Fully qualified to avoid java.lang.CharSequence.
		return new adi.biopack.data.CharSequence("test", AlphabetFactory.getGenomicAlphabet(), TEXT.toCharArray());
	}

	/**
	 * Each coder decodes back to its source, alone and chained (MTF then Huffman, as the indexes chain them).
	 */
	public void testRoundTrip() {
		ICodedSequence[] coded = {BurrowsWheelerSequence.encode(sequence()), MoveToFrontSequence.encode(sequence()),
				RunLenghtSequence.encode(sequence()), HuffmanSequence.encode(sequence())};
		for (ICodedSequence c : coded) {
			assertEquals(TEXT, c.decoder().getSequence().toPrint());
		}
		HuffmanSequence huffman = HuffmanSequence.encode(MoveToFrontSequence.encode(sequence()));
		// Decoders wrap in the reverse of encoding: Huffman is undone first, then move-to-front.
		ISequentialSequenceDecoder decoder = new MoveToFrontDecoder(new HuffmanDecoder(huffman));
		assertEquals(TEXT, decoder.getSequence().toPrint());
		assertEquals(2, decoder.getHeader().coding());
	}

	/**
	 * A coded sequence saved and loaded back decodes as before, a run-length one with over 127 symbols too.
	 */
	public void testSaveLoad() throws IOException {
		BurrowsWheelerSequence bwt = BurrowsWheelerSequence.encode(sequence());
		StringBuilder runs = new StringBuilder(); // runs of 1 to 127 symbols: a code for each long run
		for (int run = 1; run <= 127; run++) {
			// run % 4 differs for neighbouring runs, so adjacent runs never merge; in all
			// 1+...+127 = 8128 symbols.
			runs.append(new String(new char[run]).replace('\0', "acgt".charAt(run % 4)));
		}
		ICodedSequence[] coded = {bwt, MoveToFrontSequence.encode(bwt), RunLenghtSequence.encode(sequence()),
				HuffmanSequence.encode(MoveToFrontSequence.encode(bwt)), RunLenghtSequence.encode(
						new adi.biopack.data.CharSequence("runs", AlphabetFactory.getGenomicAlphabet(), runs.toString().toCharArray()))};
		for (ICodedSequence c : coded) {
			File file = File.createTempFile("coded", ".seq");
			file.deleteOnExit();
			FileManager.saveCodedSequence(c, file);
			ICodedSequence loaded = FileManager.loadCodedSequence(file);
			assertEquals(c.getHeader().coding(), loaded.getHeader().coding());
			assertEquals(c.decoder().getSequence().toPrint(), loaded.decoder().getSequence().toPrint());
		}
	}

	/**
	 * A run of 128 symbols or more is coded in runs whose codes fit a byte.
	 */
	public void testLongRun() {
		// 300 is over 127, so this run has to be coded as several.
		String text = "acg" + new String(new char[300]).replace('\0', 't') + "gca";
		ICharSequence sequence = new adi.biopack.data.CharSequence("test", AlphabetFactory.getGenomicAlphabet(), text.toCharArray());
		assertEquals(text, RunLenghtSequence.encode(sequence).decoder().getSequence().toPrint());
	}

}
