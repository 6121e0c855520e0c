package adi.biopack.match;

import adi.biopack.bwt.index.NaiveCompressedIndex;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.data.util.SequenceFactory;

import java.io.StringWriter;

import junit.framework.TestCase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;

public class TestApproximateMatching extends TestCase {
	/**
	 * The algorithm's own logger, so its debug messages reach this test's writer.
	 */
	private final Logger logger = Logger.getLogger(ApproximateMatchingAlgorithm.class);
	private final StringWriter log = new StringWriter();
	/**
	 * Each message is followed by a bar, so the log reads as a bar-separated list that one
	 * assertion can compare whole.
	 */
	private final WriterAppender appender = new WriterAppender(new PatternLayout("%m|"), log);

	@Override
	protected void setUp() throws Exception {
		// The match lines are logged at debug level; any higher level leaves the log empty and the
		// log assertions fail.
		logger.setLevel(Level.DEBUG);
		logger.addAppender(appender);
	}

	@Override
	protected void tearDown() throws Exception {
		// Log4j keeps one logger per name, so an appender left attached would go on collecting
		// messages from later tests.
		logger.removeAppender(appender);
	}

	/**
	 * Indexes the text over the genomic alphabet, so texts here use only a, c, g and t.
	 */
	private static NaiveCompressedIndex index(String text) throws Exception {
		return new NaiveCompressedIndex(SequenceFactory.createSequence("test", text, AlphabetFactory.getGenomicAlphabet()));
	}

	/**
	 * acg occurs 3 times in acgtacgaacgt; within 1 mismatch its prefix ac, the missing g counted as one, adds 3.
	 */
	public void testMismatchOccurences() throws Exception {
		assertEquals(6, ApproximateMatchingAlgorithm.countMismatchOccurences(index("acgtacgaacgt"), "acg", 1));
		assertEquals("acg (0) x 3|ac (1) x 3|", log.toString());
	}

	/**
	 * The end marker is not prepended as a text symbol: in cg, gacg within 2 mismatches had g$cg and g$c (read round the
	 * text's end), within 2 differences also $cg; only cg is left.
	 */
	public void testEndMarker() throws Exception {
		assertEquals(0, ApproximateMatchingAlgorithm.countMismatchOccurences(index("cg"), "gacg", 2));
		assertEquals(1, ApproximateMatchingAlgorithm.countDifferenceOccurences(index("cg"), "gacg", 2));
	}

	/**
	 * Within 2 differences of cttc, aacc holds only cc: 2, 1, 1, 2, 2 edits from the pattern suffixes "" to cttc
	 * (acc is 3 away).
	 */
	public void testDifferenceOccurences() throws Exception {
		assertEquals(1, ApproximateMatchingAlgorithm.countDifferenceOccurences(index("aacc"), "cttc", 2));
		assertEquals("cc [2, 1, 1, 2, 2]|", log.toString());
	}
}
