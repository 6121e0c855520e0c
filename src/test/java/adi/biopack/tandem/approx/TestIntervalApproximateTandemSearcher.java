package adi.biopack.tandem.approx;

import adi.biopack.bwt.index.WaveletTreeIndex;
import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.Symbol;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.data.util.SequenceFactory;
import adi.biopack.index.BidirectionalIndex;
import adi.biopack.index.IBidirectionalIndex;
import adi.biopack.io.FileManager;
import adi.biopack.tandem.TestSimpleTandemSearcher;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TestIntervalApproximateTandemSearcher extends
		TestSimpleTandemSearcher {

	public void testMississippiTandemRepeats() {
		Alphabet alphabet = new Alphabet(new Symbol[] { new Symbol('i'),
				new Symbol('m'), new Symbol('p'), new Symbol('s') });
		String text = "mississippi";
		ICharSequence sequence = SequenceFactory.createSequence("mississippi",
				text, alphabet);
		IBidirectionalIndex bidirectionalIndex = new BidirectionalIndex(
				sequence, WaveletTreeIndex.class);
		IntervalApproximateTandemSearcher tandemSearcher = new IntervalApproximateTandemSearcher(
				bidirectionalIndex);
		tandemSearcher.setInputParameters(3, 5, 6, 3);
		tandemSearcher.detectTandemRepeats();
	}

	public void testRightTandemRepeat() {
		Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
		// tatccGAACAAcgAACtgcATCCGAACcacg AACtgct
		String text = "tatccgaacaacgaactgcatccgaaccacgaactgct";
		ICharSequence sequence = SequenceFactory.createSequence("mississippi",
				text, alphabet);

		IBidirectionalIndex bidirectionalIndex = new BidirectionalIndex(
				sequence, WaveletTreeIndex.class);
		IntervalApproximateTandemSearcher tandemSearcher = new IntervalApproximateTandemSearcher(
				bidirectionalIndex);
		tandemSearcher.setInputParameters(5, 18, 6, 3);
		tandemSearcher.detectTandemRepeats();
	}

	public void testInternalTandemRepeat() {
		Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
		// caaacccgAACAAggatatacgcgAACAAGGagatcg
		String text = "caaacccgaacaaggatatacgcgaacaaggagatcg";
		ICharSequence sequence = SequenceFactory.createSequence("mississippi",
				text, alphabet);

		IBidirectionalIndex bidirectionalIndex = new BidirectionalIndex(
				sequence, WaveletTreeIndex.class);
		IntervalApproximateTandemSearcher tandemSearcher = new IntervalApproximateTandemSearcher(
				bidirectionalIndex);
		tandemSearcher.setInputParameters(5, 18, 6, 3);
		tandemSearcher.detectTandemRepeats();
	}

	public void testLongInternalTandemRepeat() {
		Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
		String text = "ggtaacgctaactaacgctaacgg";
		ICharSequence sequence = SequenceFactory.createSequence("mississippi",
				text, alphabet);

		IBidirectionalIndex bidirectionalIndex = new BidirectionalIndex(
				sequence, WaveletTreeIndex.class);
		IntervalApproximateTandemSearcher tandemSearcher = new IntervalApproximateTandemSearcher(
				bidirectionalIndex);
		tandemSearcher.setInputParameters(5, 18, 6, 3);
		tandemSearcher.detectTandemRepeats();
	}

	public void testFastaSequence() {
		Logger rootLogger = Logger.getRootLogger();
		rootLogger.setLevel(Level.INFO);
		File fastaFile = new File("seq/NT_023678.fasta");
		ICharSequence sequence = FileManager.loadFirstFastaSequence(fastaFile);
		IBidirectionalIndex bidirectionalIndex = new BidirectionalIndex(
				sequence, WaveletTreeIndex.class);
		IntervalApproximateTandemSearcher tandemSearcher = new IntervalApproximateTandemSearcher(
				bidirectionalIndex);
		tandemSearcher.setInputParameters(5, 50, 20, 4);
		long start = System.currentTimeMillis();
		tandemSearcher.detectTandemRepeats();
		LOGGER.info("time = " + (System.currentTimeMillis() - start) + " [ms]");
	}

	public void testExampleFastaSequence() {
		File fastaFile = new File("seq/TESTRPO.fasta");
		ICharSequence sequence = FileManager.loadFirstFastaSequence(fastaFile);
		IBidirectionalIndex bidirectionalIndex = new BidirectionalIndex(
				sequence, WaveletTreeIndex.class);
		IntervalApproximateTandemSearcher tandemSearcher = new IntervalApproximateTandemSearcher(
				bidirectionalIndex);
		tandemSearcher.setInputParameters(5, 50, 20, 4);
		long start = System.currentTimeMillis();
		tandemSearcher.detectTandemRepeats();
		LOGGER.info("time = " + (System.currentTimeMillis() - start) + " [ms]");
	}
}
