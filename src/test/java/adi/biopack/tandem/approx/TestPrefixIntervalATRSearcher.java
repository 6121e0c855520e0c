/*
 * Exercises PrefixIntervalATRSearcher, which each test gives a BidirectionalIndex. In the
 * mississippi, right-repeat and log-based tests, that index is built over the reversed text. The
 * two reversed direct tests also build the forward text's suffix array and BW sequence, but only
 * to log its suffix table at debug level. The direct tests set four input parameters, run
 * detection and assert nothing. testRepeatsStartingTogether instead checks report lines of the
 * form "ATR -> s=... l=... e=..." returned through log.
 */
package adi.biopack.tandem.approx;

import adi.biopack.bwt.BurrowsWheelerEncoder;
import adi.biopack.bwt.BurrowsWheelerSequence;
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

public class TestPrefixIntervalATRSearcher extends
		TestSimpleTandemSearcher {

	public void testMississippiTandemRepeats() {
		Alphabet alphabet = new Alphabet(new Symbol[] { new Symbol('i'),
				new Symbol('m'), new Symbol('p'), new Symbol('s') });
		String text = "mississippi";
		// the index is built over the reversed text
		StringBuffer reversedText = new StringBuffer(text);
		reversedText.reverse();
		ICharSequence sequence = SequenceFactory.createSequence("mississippi",
				reversedText.toString(), alphabet);
		// forwardSequence only feeds the debug table below; the searcher never sees it.
		ICharSequence forwardSequence = SequenceFactory.createSequence("mississippi",
				text, alphabet);
		int[] suff = BurrowsWheelerEncoder.sequenceToSuffixArray(forwardSequence);
		BurrowsWheelerSequence bw = BurrowsWheelerSequence.encode(forwardSequence,
				suff);

		// Each row holds k, the 1-based start suff[k]+1, the BW symbol, and the suffix of the
		// unreversed text closed by #.
		for (int k = 0; k < suff.length; k++) {
			LOGGER.debug(k + "\t" + (suff[k] + 1) + "\t" + bw.symbolAt(k)
					+ "    " + text.substring(suff[k]) + "#");
		}

		IBidirectionalIndex bidirectionalIndex = new BidirectionalIndex(
				sequence, WaveletTreeIndex.class);
		PrefixIntervalATRSearcher tandemSearcher = new PrefixIntervalATRSearcher(
				bidirectionalIndex);
		tandemSearcher.setInputParameters(3, 5, 6, 3);
		tandemSearcher.detectTandemRepeats();
	}

	public void testRightTandemRepeat() {
		Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
		// The text has 36 symbols; it is reversed for the index and kept forward for the debug
		// table.
		String text = "tatccgaacagaactgcacccgaaccacgaactgct";
		// the index is built over the reversed text
		StringBuffer reversedText = new StringBuffer(text);
		reversedText.reverse();
		ICharSequence sequence = SequenceFactory.createSequence(
				"RightTandem", reversedText.toString(), alphabet);
		ICharSequence forwardSequence = SequenceFactory.createSequence("RightTandem",
				text, alphabet);
		int[] suff = BurrowsWheelerEncoder.sequenceToSuffixArray(forwardSequence);
		BurrowsWheelerSequence bw = BurrowsWheelerSequence.encode(forwardSequence,
				suff);

		for (int k = 0; k < suff.length; k++) {
			LOGGER.debug(k + "\t" + (suff[k] + 1) + "\t" + bw.symbolAt(k)
					+ "    " + text.substring(suff[k]) + "#");
		}

		IBidirectionalIndex bidirectionalIndex = new BidirectionalIndex(
				sequence, WaveletTreeIndex.class);
		PrefixIntervalATRSearcher tandemSearcher = new PrefixIntervalATRSearcher(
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

		BurrowsWheelerEncoder.sequenceToSuffixArray(sequence);

		IBidirectionalIndex bidirectionalIndex = new BidirectionalIndex(
				sequence, WaveletTreeIndex.class);
		PrefixIntervalATRSearcher tandemSearcher = new PrefixIntervalATRSearcher(
				bidirectionalIndex);
		tandemSearcher.setInputParameters(5, 18, 6, 3);
		tandemSearcher.detectTandemRepeats();
	}

	public void testLongInternalTandemRepeat() {
		Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
		String text = "ggtaacgctaactaacgctaacgg";
		ICharSequence sequence = SequenceFactory.createSequence("mississippi",
				text, alphabet);

		BurrowsWheelerEncoder.sequenceToSuffixArray(sequence);

		IBidirectionalIndex bidirectionalIndex = new BidirectionalIndex(
				sequence, WaveletTreeIndex.class);
		PrefixIntervalATRSearcher tandemSearcher = new PrefixIntervalATRSearcher(
				bidirectionalIndex);
		tandemSearcher.setInputParameters(5, 18, 6, 3);
		tandemSearcher.detectTandemRepeats();
	}

	/** Runs the searcher on the index of the reversed text, as the searcher takes it. */
	private static String log(String text) {
		// The reversal uses StringBuilder, the sequence is named atr, and min 3 and max 12 are
		// fixed for every caller.
		return TestApproximateTandemRepeats.log(new PrefixIntervalATRSearcher(new BidirectionalIndex(
				SequenceFactory.createSequence("atr", new StringBuilder(text).reverse().toString(),
						AlphabetFactory.getGenomicAlphabet()), WaveletTreeIndex.class)), 3, 12);
	}

	/**
	 * A repeat that starts where a stored one of another period starts is merged with the repeat that follows: the
	 * period 5 arrays 1:22 and 18:27 were left overlapping (the stored period 4 one at 13 was trimmed twice, to
	 * 23:12). A repeat trimmed away by its neighbours is not stored in place of the one that follows (18:33).
	 */
	public void testRepeatsStartingTogether() {
		// The text has 32 symbols. The report must contain the line for s=1:27 with l=5 and e=1,
		// with \n pinning the end of that line, and nothing at all with s=18:27.
		String log = log("ttgccatgccttgccttcccttgccgcgacga");
		assertTrue(log.contains("ATR -> s=1:27 l=5 e=1\n"));
		assertFalse(log.contains("s=18:27"));
		// The text has 36 symbols, and its repeat must be reported as s=18:33 with l=8 and e=2.
		assertTrue(log("ttttagcttttggcttttgccttttggcttttggcc").contains("ATR -> s=18:33 l=8 e=2\n"));
	}

	public void testFastaSequence() {
		Logger rootLogger = Logger.getRootLogger();
		rootLogger.setLevel(Level.INFO);
		File fastaFile = new File("seq/NT_023678.fasta");
		ICharSequence sequence = FileManager.loadFirstFastaSequence(fastaFile);
		IBidirectionalIndex bidirectionalIndex = new BidirectionalIndex(
				sequence, WaveletTreeIndex.class);
		// Drops the local references to the file and the sequence before the search. The sequence
		// stays reachable if the index refers to it.
		fastaFile = null;
		sequence = null;
		PrefixIntervalATRSearcher tandemSearcher = new PrefixIntervalATRSearcher(
				bidirectionalIndex);
		// The second parameter is 30 here, against 50 in testExampleFastaSequence.
		tandemSearcher.setInputParameters(5, 30, 20, 4);
		// Only detectTandemRepeats is timed; index construction happened earlier.
		long start = System.currentTimeMillis();
		tandemSearcher.detectTandemRepeats();
		LOGGER.info("time = " + (System.currentTimeMillis() - start) + " [ms]");
	}

	/**
	 * Leaves the logger level as configured, so debug output from the searcher may appear.
	 */
	public void testExampleFastaSequence() {
		File fastaFile = new File("seq/TESTRPO.fasta");
		ICharSequence sequence = FileManager.loadFirstFastaSequence(fastaFile);
		BurrowsWheelerEncoder.sequenceToSuffixArray(sequence);

		IBidirectionalIndex bidirectionalIndex = new BidirectionalIndex(
				sequence, WaveletTreeIndex.class);
		PrefixIntervalATRSearcher tandemSearcher = new PrefixIntervalATRSearcher(
				bidirectionalIndex);
		tandemSearcher.setInputParameters(5, 50, 20, 4);
		long start = System.currentTimeMillis();
		tandemSearcher.detectTandemRepeats();
		LOGGER.info("time = " + (System.currentTimeMillis() - start) + " [ms]");
	}

}
