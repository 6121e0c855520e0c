/*
 * Runs BasicApproximateTandemSearcher on a short text and on a FASTA file, each with a different
 * compressed index; neither test asserts anything, so each passes unless the search throws.
 */
package adi.biopack.tandem.approx;

import adi.biopack.bwt.index.ICompressedIndex;
import adi.biopack.bwt.index.NaiveCompressedIndex;
import adi.biopack.bwt.index.PhatCompressedIndex;
import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.Symbol;
import adi.biopack.data.util.SequenceFactory;
import adi.biopack.io.FileManager;
import adi.biopack.tandem.TestSimpleTandemSearcher;

import java.io.File;

public class TestBasicApproximateTandemSearcher extends TestSimpleTandemSearcher {

	@Override
	public void testSimpleTandemRepeats() {
		
		Alphabet alphabet = new Alphabet(new Symbol[]{
				new Symbol('i'),
				new Symbol('m'),
				new Symbol('p'),
				new Symbol('s')
		});
		String text = "mississippi";
		ICharSequence sequence = SequenceFactory.createSequence("mississippi", text, alphabet);
		// The index covers the forward text only; no reversed copy is built for this searcher.
		ICompressedIndex compressedIndex = new NaiveCompressedIndex(sequence);
		
		BasicApproximateTandemSearcher tandemSearcher = 
			new BasicApproximateTandemSearcher(compressedIndex);
		tandemSearcher.detectTandemRepeats();
		
	}

	public void testFastaSequence() {
		
		// Resolved against the working directory; only the first sequence of the file is searched.
		File fastaFile = 
			new File("seq/NT_023678.fasta");
		ICharSequence sequence = 
			FileManager.loadFirstFastaSequence(fastaFile);
		ICompressedIndex compressedIndex = new PhatCompressedIndex(sequence);
		
		BasicApproximateTandemSearcher tandemSearcher = 
			new BasicApproximateTandemSearcher(compressedIndex);
		// These are the only parameters set in this file; the short-text test runs with the
		// searcher's defaults.
		tandemSearcher.setInputParameters(5, 100, 20, 4);
		
		tandemSearcher.detectTandemRepeats();
	}

}
