package adi.biopack.temp;

import adi.biopack.bwt.index.NaiveCompressedIndex;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.data.util.SequenceFactory;

import java.io.StringWriter;

import junit.framework.TestCase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.varia.StringMatchFilter;

/**
 * Text ggggacgtacgtac, pattern acgt, k = 1: in suffix order the a's are rows 1-3 (all ac), the c's 4-6, gt 11-12.
 */
public class TestFactorFilter extends TestCase {

    private String run(Logger logger, Runnable filter) {
        StringWriter log = new StringWriter();
        // Every message is followed by '|', so the expected strings list the log lines in order.
        WriterAppender appender = new WriterAppender(new PatternLayout("%m|"), log);
        StringMatchFilter time = new StringMatchFilter();
        // Messages containing "time" are dropped, since timings differ from run to run.
        time.setStringToMatch("time");
        time.setAcceptOnMatch(false);
        appender.addFilter(time);
        logger.setLevel(Level.DEBUG);
        logger.addAppender(appender);
        try {
            filter.run();
        } finally {
            // Removed in finally so later tests do not also write into this appender.
            logger.removeAppender(appender);
        }
        return log.toString();
    }

    private final ICharSequence sequence = SequenceFactory.createSequence("test", "ggggacgtacgtac", AlphabetFactory.getGenomicAlphabet());

    /**
     * Factors ac and gt; reading back from the ac at 12 and 8 gives acgt: the two occurrences end there.
     */
    public void testBasicFactorFilter() {
        // Each HIT is the position where a read back from an ac occurrence completed acgt within
        // one error.
        assertEquals("ac = 1 : 3|HIT at 12|HIT at 8|gt = 11 : 12|", run(BasicFactorFilter.LOGGER,
                () -> new BasicFactorFilter().stringMatching(new NaiveCompressedIndex(sequence), "acgt", 1)));
    }

    /**
     * k + 2 factors: a, c, gt.
     */
    public void testMultipleFactorFilter() {
        // With k = 1 the pattern acgt is cut into k + 2 = 3 factors, logged with their
        // suffix-order row ranges.
        assertEquals("a = 1 : 3|c = 4 : 6|gt = 11 : 12|", run(MultipleFactorFilter.LOGGER,
                () -> new MultipleFactorFilter().stringMatching(sequence, "acgt", 1)));
    }

    /**
     * 11 symbols into 7 factors (k + 2): six factors of 2 would run past its end, so they take 1 and the last the rest.
     */
    public void testMultipleFactorFilterShortPattern() {
        assertEquals("a = 1 : 3|c = 4 : 6|g = 7 : 12|t = 13 : 14|a = 1 : 3|c = 4 : 6|gtacg = 12 : 12|", run(MultipleFactorFilter.LOGGER,
                () -> new MultipleFactorFilter().stringMatching(sequence, "acgtacgtacg", 5)));
    }
}
