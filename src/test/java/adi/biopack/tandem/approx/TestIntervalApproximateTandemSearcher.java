/*
 * Runs IntervalApproximateTandemSearcher over short hand-written texts and over FASTA files. Each
 * test wraps the text in a BidirectionalIndex backed by WaveletTreeIndex, sets four input
 * parameters with setInputParameters, and only then calls detectTandemRepeats. Most tests assert
 * nothing and pass as long as detection finishes without throwing. The two asserting tests go
 * through log, which hands a freshly built searcher to TestApproximateTandemRepeats.log and
 * searches the returned report text. The FASTA tests also log how many milliseconds detection
 * took.
 */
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

/**
 * No LOGGER field is declared here, so the LOGGER used by the FASTA tests is reached through the
 * TestSimpleTandemSearcher superclass.
 */
public class TestIntervalApproximateTandemSearcher extends
		TestSimpleTandemSearcher {

	/**
	 * The four-symbol alphabet holds exactly the letters of mississippi, so every text symbol can
	 * be encoded.
	 */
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

	/**
	 * Neither this test nor the two below asserts anything; whatever the searcher finds is only
	 * reported by it.
	 */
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

	/**
	 * Indexes the text as given, not reversed, using the genomic alphabet and the name atr. It
	 * passes min and max unchanged to TestApproximateTandemRepeats.log and returns the report that
	 * call collects.
	 */
	private static String log(String text, int min, int max) {
		return TestApproximateTandemRepeats.log(new IntervalApproximateTandemSearcher(new BidirectionalIndex(
				SequenceFactory.createSequence("atr", text, AlphabetFactory.getGenomicAlphabet()),
				WaveletTreeIndex.class)), min, max);
	}

	/**
	 * Each mismatching flank symbol starts from its parent's errors, not from those of the sibling tried before it:
	 * period 8 allows 2 errors, and ttagcgcattagtgcac (left flank c, tried after a) and ttagagcattagtgcac (right
	 * flank c, tried after a) were cut off with 3.
	 */
	public void testSiblingFlankErrors() {
		// a, c and d have 17 symbols each. c differs from a in its fifth and last symbols, d only
		// in its last.
		String a = "ttagagcattagtgcaa", c = "ttagcgcattagtgcac", d = "ttagagcattagtgcac";
		// The text a g a g c g c is 71 symbols long. The \n in the expected string makes the match
		// end where that report line ends.
		assertTrue(log(a + "g" + a + "g" + c + "g" + c, 5, 10).contains("Tandem repeat: " + c + " [2]\n"));
		// A 27-symbol tail, starting with the separator g, follows the second d, so the d pair no
		// longer ends the text.
		assertTrue(log(a + "g" + a + "g" + d + "g" + d + "gtgcattagtgcagtgcattagtgcag", 5, 10)
				.contains("Tandem repeat: " + d + " [2]\n"));
	}

	/**
	 * The end marker is no text symbol: a tandem read round the start ($gtgcgtgagtg|cgtgagtgcgtg) or past the end
	 * (agattccatgattcca$) of the text is not reported.
	 */
	public void testEndMarker() {
		// The text has 24 symbols. No report line anywhere may contain $, the end marker named in
		// the test's description.
		String log = log("gtgcgtgagtgcgtgagtgcgtga", 3, 12);
		assertTrue(log.contains("Tandem repeat: gtg [1] cgtg|agtg at 11"));
		assertFalse(log.contains("$"));
		// The second text has 67 symbols and is searched with min 5 and max 18 instead of 3 and
		// 12.
		log = log("agattccatgattccacggattccatgattccagggattccatgattccatagattccatgattcca", 5, 18);
		assertTrue(log.contains("Tandem repeat: gattccat [1] tgattccat|agattccat at 42"));
		assertFalse(log.contains("$"));
	}

	public void testFastaSequence() {
		// Setting the root log4j level to INFO drops debug output for this run. The FASTA path is
		// resolved against the working directory.
		Logger rootLogger = Logger.getRootLogger();
		rootLogger.setLevel(Level.INFO);
		File fastaFile = new File("seq/NT_023678.fasta");
		ICharSequence sequence = FileManager.loadFirstFastaSequence(fastaFile);
		IBidirectionalIndex bidirectionalIndex = new BidirectionalIndex(
				sequence, WaveletTreeIndex.class);
		IntervalApproximateTandemSearcher tandemSearcher = new IntervalApproximateTandemSearcher(
				bidirectionalIndex);
		tandemSearcher.setInputParameters(5, 50, 20, 4);
		// Only detectTandemRepeats is timed, because loading and indexing happen before start is
		// taken.
		long start = System.currentTimeMillis();
		tandemSearcher.detectTandemRepeats();
		LOGGER.info("time = " + (System.currentTimeMillis() - start) + " [ms]");
	}

	/**
	 * Unlike testFastaSequence, this test leaves the logger level as it is configured.
	 */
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
