/*
 * Runs FilteredApproximateTandemSearcher on short texts and one FASTA file, each over a
 * RankNextCompressedIndex wrapping a PhatCompressedIndex of the forward text. The tests only run
 * the search and assert nothing, so they pass unless it throws; testFastaSequence also logs the
 * search time.
 */
package adi.biopack.tandem.approx;

import adi.biopack.bwt.index.PhatCompressedIndex;
import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.Symbol;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.data.util.SequenceFactory;
import adi.biopack.index.IBidirectionalIndex;
import adi.biopack.index.RankNextCompressedIndex;
import adi.biopack.io.FileManager;
import adi.biopack.tandem.TestSimpleTandemSearcher;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TestFilteredApproximateTandemSearcher extends TestSimpleTandemSearcher {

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
		// The searcher receives only this wrapper; the test keeps no reference to the inner index.
		IBidirectionalIndex bidirectionalIndex = 
			new RankNextCompressedIndex(
					new PhatCompressedIndex(sequence)
			);
		
		FilteredApproximateTandemSearcher tandemSearcher = 
			new FilteredApproximateTandemSearcher(bidirectionalIndex);
		
		tandemSearcher.setInputParameters(3, 5, 6, 3);
		tandemSearcher.detectTandemRepeats();
		
	}

	
	public void testRightTandemRepeat() {
		
		Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
		String text = "tatccgaacaacgaactgcatccgaaccacgaactgct";
		// Indexed forward here with no reversed copy; the 18-symbol stretches starting at 1 and 19
		// differ in one position.
		ICharSequence sequence = SequenceFactory.createSequence("mississippi", text, alphabet);
		IBidirectionalIndex bidirectionalIndex = 
			new RankNextCompressedIndex(
					new PhatCompressedIndex(sequence)
			);
		
		FilteredApproximateTandemSearcher tandemSearcher = 
			new FilteredApproximateTandemSearcher(bidirectionalIndex);
		
		tandemSearcher.setInputParameters(5, 18, 6, 3);
		tandemSearcher.detectTandemRepeats();
		
	}

	public void testInternalTandemRepeat() {
		
		Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
		// cgaacaacga occurs at 6 and 22, sixteen symbols apart with unrelated symbols between.
		String text = "caaacccgaacaacgatatacgcgaacaacgagatcg";
		ICharSequence sequence = SequenceFactory.createSequence("mississippi", text, alphabet);
		IBidirectionalIndex bidirectionalIndex = 
			new RankNextCompressedIndex(
					new PhatCompressedIndex(sequence)
			);
		
		FilteredApproximateTandemSearcher tandemSearcher = 
			new FilteredApproximateTandemSearcher(bidirectionalIndex);
		
		tandemSearcher.setInputParameters(5, 18, 6, 3);
		tandemSearcher.detectTandemRepeats();
		
	}

	public void testLongInternalTandemRepeat() {
		
		Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
		String text = "caaacacgaacaacgagatacccgaacaacgatatacgcgaacaacgagatacacgaacaacgagatcg";
		ICharSequence sequence = SequenceFactory.createSequence("mississippi", text, alphabet);
		IBidirectionalIndex bidirectionalIndex = 
			new RankNextCompressedIndex(
					new PhatCompressedIndex(sequence)
			);
		
		FilteredApproximateTandemSearcher tandemSearcher = 
			new FilteredApproximateTandemSearcher(bidirectionalIndex);
		
		// Only the first argument differs from the other short-text tests here, 9 instead of 5.
		tandemSearcher.setInputParameters(9, 18, 6, 3);
		tandemSearcher.detectTandemRepeats();
		
	}

	public void testFastaSequence() {
		Logger root = Logger.getRootLogger();
		// INFO on the root logger silences DEBUG lines for this run while keeping the timing line
		// below.
		root.setLevel(Level.INFO);
		
		File fastaFile = 
			new File("seq/NT_023678.fasta");
		ICharSequence sequence = 
			FileManager.loadFirstFastaSequence(fastaFile);
		
		IBidirectionalIndex bidirectionalIndex = 
			new RankNextCompressedIndex(
					new PhatCompressedIndex(sequence)
			);
		
		FilteredApproximateTandemSearcher tandemSearcher = 
			new FilteredApproximateTandemSearcher(bidirectionalIndex);
		
		tandemSearcher.setInputParameters(5, 50, 20, 4);
		
		// Measures only the search; building the wrapped index above is excluded.
		long begin = System.currentTimeMillis();
		tandemSearcher.detectTandemRepeats();
		LOGGER.info("time = "+(System.currentTimeMillis()-begin)+" [ms]");
	}
	
}
