package adi.biopack.tandem.approx;

import adi.biopack.bwt.BurrowsWheelerEncoder;
import adi.biopack.bwt.BurrowsWheelerSequence;
import adi.biopack.bwt.index.PhatCompressedIndex;
import adi.biopack.bwt.index.WaveletTreeIndex;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.data.util.SequenceFactory;
import adi.biopack.index.BidirectionalIndex;
import adi.biopack.index.RankNextCompressedIndex;
import adi.biopack.tandem.AbstractTandemSearcher;

import java.io.StringWriter;

import junit.framework.TestCase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;

/**
 * Every approximate tandem searcher on gacctc x 4 with one substitution in the second copy (gacctg)
 * and on the same repeat without it: the searchers report only through their loggers.
 */
public class TestApproximateTandemRepeats extends TestCase {

	/**
	 * 40 symbols: flanks of 8, copies at 8, 14, 20 and 26, the substituted one at 14. The array
	 * covers 8..31, and reversed (39 - i) it is again 8..31.
	 */
	private static final String APPROX = "gagaggag" + "gacctc" + "gacctg" + "gacctc" + "gacctc" + "taagagcc";
	/**
	 * Replacing the only gacctg gives four exact copies of gacctc.
	 */
	private static final String EXACT = APPROX.replace("gacctg", "gacctc");

	private static ICharSequence sequence(String text) {
		return SequenceFactory.createSequence("atr", text, AlphabetFactory.getGenomicAlphabet());
	}

	/** Runs the searcher with motifs 5..10 and returns what it logged, one line per report. */
	private static String log(AbstractTandemSearcher searcher) {
		return log(searcher, 5, 10);
	}

	/** Runs the searcher with motifs min..max and returns what it logged, one line per report. */
	static String log(AbstractTandemSearcher searcher, int min, int max) {
		// The searcher reports through the logger of its own class.
		Logger logger = Logger.getLogger(searcher.getClass());
		StringWriter log = new StringWriter();
		// "%m%n" puts each message alone on a line, so checks ending in \n match a whole line end.
		WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
		Level level = logger.getLevel();
		// Level and appender are set before the search and undone in finally, so other tests keep
		// the previous level and get no extra output.
		logger.setLevel(Level.DEBUG);
		logger.addAppender(appender);
		try {
			// Only the motif range varies. The other two parameters stay 6 and 3 for every
			// searcher.
			searcher.setInputParameters(min, max, 6, 3);
			searcher.detectTandemRepeats();
		} finally {
			logger.removeAppender(appender);
			logger.setLevel(level);
		}
		return log.toString();
	}

	/** The logs of all searchers on text: Basic, Filtered, Queued, Interval, LcpInterval, Prefix, CommonPrefix. */
	private static String[] logs(String text) {
		ICharSequence sequence = sequence(text);
		// One suffix array feeds the encoding, the lcp table and the CommonPrefix searcher, so all
		// three agree.
		int[] sa = BurrowsWheelerEncoder.sequenceToSuffixArray(sequence);
		int[] lcp = BurrowsWheelerEncoder.computeLongestCommonPrefixes(sequence, sa,
				BurrowsWheelerEncoder.burrowsWheelerToRankNext(BurrowsWheelerSequence.encode(sequence, sa)));
		// Prefix and CommonPrefix searchers take the index of the reversed text
		ICharSequence reverse = sequence(new StringBuilder(text).reverse().toString());
		// The order fixes the indexes 0..6 used below. CommonPrefix gets the reversed index but
		// the forward suffix array.
		return new String[] {
				log(new BasicApproximateTandemSearcher(new PhatCompressedIndex(sequence))),
				log(new FilteredApproximateTandemSearcher(new RankNextCompressedIndex(new PhatCompressedIndex(sequence)))),
				log(new QueuedApproximateTandemSearcher(new RankNextCompressedIndex(new PhatCompressedIndex(sequence)))),
				log(new IntervalApproximateTandemSearcher(new BidirectionalIndex(sequence, WaveletTreeIndex.class))),
				log(new LcpIntervalApproximateTandemSearcher(new BidirectionalIndex(sequence, WaveletTreeIndex.class), sa, lcp)),
				log(new PrefixIntervalATRSearcher(new BidirectionalIndex(reverse, WaveletTreeIndex.class))),
				log(new CommonPrefixIntervalATRSearcher(new BidirectionalIndex(reverse, WaveletTreeIndex.class), sa)) };
	}

	public void testPlacedRepeatIsReported() {
		String[] approx = logs(APPROX), exact = logs(EXACT);
		// Basic: the neighbouring copies (rotation cctcga) with the substituted one, exact copies as exact
		assertTrue(approx[0].contains("Inexact tandem: [cctcga]cctgga"));
		assertTrue(approx[0].contains("Inexact tandem: cctgga[cctcga]"));
		assertTrue(exact[0].contains("Exact tandem: cctcgacctcga"));
		// Filtered: a seed of the motif whose copies differ, only exact tandems without the substitution
		assertTrue(approx[1].contains("checkSeed gacct at distance 6"));
		assertFalse(exact[1].contains("checkSeed gacct"));
		assertTrue(exact[1].contains("Exact tandem: gacctcgacctc"));
		// Queued: the motif as seed of a pattern met once
		assertTrue(approx[2].contains("Seed of the pattern: gacctc\n"));
		assertFalse(exact[2].contains("Seed of the pattern: gacctc\n"));
		// Interval: the motif with one error both ways round the substitution, nothing for exact copies
		assertTrue(approx[3].contains("Tandem repeat: gacct [1] cgacct|ggacct at 13"));
		assertTrue(approx[3].contains("Tandem repeat: gacct [1] ggacct|cgacct at 19"));
		assertFalse(exact[3].contains("Tandem repeat"));
		// LcpInterval: the substitution cuts the copies into maximal repeats gacct
		assertTrue(approx[4].contains("maximal repeat of length 5 between"));
		assertFalse(exact[4].contains("maximal repeat of length 5 between"));
		// Prefix: the whole array (8..31 in the symmetric reversed text), motif 6, one error; no exact one
		assertTrue(approx[5].contains("ATR -> s=8:31 l=6 e=1"));
		assertFalse(exact[5].contains("ATR"));
		// CommonPrefix: a maximal repeat whose flanks match within the error bound
		assertTrue(approx[6].contains("lesscandidates = 1"));
		assertTrue(exact[6].contains("lesscandidates = 0"));
	}
}
