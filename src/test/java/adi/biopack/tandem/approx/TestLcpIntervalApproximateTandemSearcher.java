/*
 * Exercises LcpIntervalApproximateTandemSearcher, which takes a suffix array and an LCP array
 * besides the bidirectional index, and each test computes both arrays itself. The arrays come from
 * a fixed chain in which each step needs the one before. First the suffix array of the sequence,
 * then the Burrows-Wheeler sequence encoded from it, then the lf array from that, and finally lcp
 * from the sequence, suffix array and lf. Short-text tests may log the suffix table at debug
 * level, then set four input parameters and run detection without asserting any result.
 * testTreeSet stands apart and only logs TreeSet neighbour queries.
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
import java.util.TreeSet;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TestLcpIntervalApproximateTandemSearcher extends
		TestSimpleTandemSearcher {
	
	/**
	 * Logs what TreeSet.higher and lower return on the set {2, 6, 9, 13, 15, 20}. Both are strict
	 * and return null past either end, so higher(13) gives 15 and lower(2) gives null.
	 */
	public void testTreeSet() {
		TreeSet<Integer> set = new TreeSet<Integer>();
		set.add(2);
		set.add(6);
		set.add(9);
		set.add(13);
		set.add(15);
		set.add(20);

		// These four calls return 2, 9, 15 and null.
		LOGGER.info(set.higher(1));
		LOGGER.info(set.higher(8));
		LOGGER.info(set.higher(13));
		LOGGER.info(set.higher(20));

		// These four calls return null, null, 2 and 9.
		LOGGER.info(set.lower(1));
		LOGGER.info(set.lower(2));
		LOGGER.info(set.lower(5));
		LOGGER.info(set.lower(12));
	}

	public void testMississippiTandemRepeats() {
		Alphabet alphabet = new Alphabet(new Symbol[] { new Symbol('i'),
				new Symbol('m'), new Symbol('p'), new Symbol('s') });
		String text = "mississippi";
		ICharSequence sequence = SequenceFactory.createSequence("mississippi",
				text, alphabet);
		IBidirectionalIndex bidirectionalIndex = new BidirectionalIndex(
				sequence, WaveletTreeIndex.class);
		// sa is used twice: to encode the BW sequence and, together with lf, to compute lcp. The
		// searcher later receives sa and lcp but not lf.
		int[] sa = BurrowsWheelerEncoder.sequenceToSuffixArray(sequence);
		BurrowsWheelerSequence bwSequence = BurrowsWheelerSequence.encode(
				sequence, sa);
		int[] lf = BurrowsWheelerEncoder.burrowsWheelerToRankNext(bwSequence);
		int[] lcp = BurrowsWheelerEncoder.computeLongestCommonPrefixes(
				sequence, sa, lf);

		// Prints one row per suffix-array entry: the row k, its 1-based text position sa[k]+1, the
		// BW symbol at k, and the suffix from that position closed by #.
		String input = sequence.toPrint();
		for (int k = 0; k < sa.length; k++) {
			LOGGER.debug(k + "\t" + (sa[k] + 1) + "\t"
					+ bwSequence.symbolAt(k) + "    "
					+ input.substring(sa[k]) + "#");
		}

		// sa and lcp were computed from the same sequence object the index was built on.
		LcpIntervalApproximateTandemSearcher tandemSearcher = new LcpIntervalApproximateTandemSearcher(
				bidirectionalIndex, sa, lcp);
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
		// Uses the same array chain as testMississippiTandemRepeats.
		int[] sa = BurrowsWheelerEncoder.sequenceToSuffixArray(sequence);
		BurrowsWheelerSequence bwSequence = BurrowsWheelerSequence.encode(
				sequence, sa);
		int[] lf = BurrowsWheelerEncoder.burrowsWheelerToRankNext(bwSequence);
		int[] lcp = BurrowsWheelerEncoder.computeLongestCommonPrefixes(
				sequence, sa, lf);

		String input = sequence.toPrint();
		for (int k = 0; k < sa.length; k++) {
			LOGGER.debug(k + "\t" + (sa[k] + 1) + "\t"
					+ bwSequence.symbolAt(k) + "    "
					+ input.substring(sa[k]) + "#");
		}

		LcpIntervalApproximateTandemSearcher tandemSearcher = new LcpIntervalApproximateTandemSearcher(
				bidirectionalIndex, sa, lcp);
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
		int[] sa = BurrowsWheelerEncoder.sequenceToSuffixArray(sequence);
		BurrowsWheelerSequence bwSequence = BurrowsWheelerSequence.encode(
				sequence, sa);
		int[] lf = BurrowsWheelerEncoder.burrowsWheelerToRankNext(bwSequence);
		int[] lcp = BurrowsWheelerEncoder.computeLongestCommonPrefixes(
				sequence, sa, lf);

		// No suffix table is printed here; the arrays go straight to the searcher.
		LcpIntervalApproximateTandemSearcher tandemSearcher = new LcpIntervalApproximateTandemSearcher(
				bidirectionalIndex, sa, lcp);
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
		int[] sa = BurrowsWheelerEncoder.sequenceToSuffixArray(sequence);
		BurrowsWheelerSequence bwSequence = BurrowsWheelerSequence.encode(
				sequence, sa);
		int[] lf = BurrowsWheelerEncoder.burrowsWheelerToRankNext(bwSequence);
		int[] lcp = BurrowsWheelerEncoder.computeLongestCommonPrefixes(
				sequence, sa, lf);

		LcpIntervalApproximateTandemSearcher tandemSearcher = new LcpIntervalApproximateTandemSearcher(
				bidirectionalIndex, sa, lcp);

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
		int[] sa = BurrowsWheelerEncoder.sequenceToSuffixArray(sequence);
		BurrowsWheelerSequence bwSequence = BurrowsWheelerSequence.encode(
				sequence, sa);
		int[] lf = BurrowsWheelerEncoder.burrowsWheelerToRankNext(bwSequence);
		int[] lcp = BurrowsWheelerEncoder.computeLongestCommonPrefixes(
				sequence, sa, lf);
		// Drops this method's references to the sequence and lf once lcp exists. The sequence can
		// only be reclaimed if nothing else, the index included, still refers to it.
		sequence = null;
		lf = null;
		LcpIntervalApproximateTandemSearcher tandemSearcher = new LcpIntervalApproximateTandemSearcher(
				bidirectionalIndex, sa, lcp);
		// The second parameter is 30 here, against 50 in testExampleFastaSequence.
		tandemSearcher.setInputParameters(5, 30, 20, 4);
		// The timing covers only detection, after all arrays are built.
		long start = System.currentTimeMillis();
		tandemSearcher.detectTandemRepeats();
		LOGGER.info("time = " + (System.currentTimeMillis() - start) + " [ms]");
	}

	/**
	 * Keeps every array alive during detection and leaves the log level untouched.
	 */
	public void testExampleFastaSequence() {
		File fastaFile = new File("seq/TESTRPO.fasta");
		ICharSequence sequence = FileManager.loadFirstFastaSequence(fastaFile);
		IBidirectionalIndex bidirectionalIndex = new BidirectionalIndex(
				sequence, WaveletTreeIndex.class);
		int[] sa = BurrowsWheelerEncoder.sequenceToSuffixArray(sequence);
		BurrowsWheelerSequence bwSequence = BurrowsWheelerSequence.encode(
				sequence, sa);
		int[] lf = BurrowsWheelerEncoder.burrowsWheelerToRankNext(bwSequence);
		int[] lcp = BurrowsWheelerEncoder.computeLongestCommonPrefixes(
				sequence, sa, lf);
		LcpIntervalApproximateTandemSearcher tandemSearcher = new LcpIntervalApproximateTandemSearcher(
				bidirectionalIndex, sa, lcp);
		tandemSearcher.setInputParameters(5, 50, 20, 4);
		long start = System.currentTimeMillis();
		tandemSearcher.detectTandemRepeats();
		LOGGER.info("time = " + (System.currentTimeMillis() - start) + " [ms]");
	}
}
