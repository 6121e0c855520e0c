/*
 * Checks on a short text that bidirectional steps keep both ranges the same width, starting from
 * 'n', prepending 'a', then appending 'e'.
 */
package adi.biopack.index;

import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.data.util.SequenceFactory;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Tests for the bidirectional search index
 */
public class TestBidirectionalIndex extends TestCase {

    protected static Logger LOGGER = Logger.getLogger(TestBidirectionalIndex.class);

    protected void setUp() throws Exception {
        super.setUp();
        // Reads the log4j settings from the file log4j.configuration, relative to the working
        // directory.
        PropertyConfigurator.configure("log4j.configuration");
    }


    public void testSimpleWalker() {
        Alphabet alphabet = AlphabetFactory.getEnglishAlphabet();
        String text = "el_anele_lepanelen";
        ICharSequence sequence = SequenceFactory.createSequence("test", text, alphabet);
        IBidirectionalIndex bidirectionalIndex = new BidirectionalIndex(sequence);
        RankRange forwardRange = bidirectionalIndex.symbolRange('n');
        RankRange reverseRange = bidirectionalIndex.symbolRange('n');
        // 'n' occurs three times in the text, so both starting ranges hold three rows.
        assertEquals(3, forwardRange.end - forwardRange.start + 1);
        assertEquals(3, reverseRange.end - reverseRange.start + 1);

        bidirectionalIndex.rank('a', forwardRange, reverseRange);
        // "an" occurs twice, in "_anele" and in "panelen".
        assertEquals(2, forwardRange.end - forwardRange.start + 1);
        assertEquals(2, reverseRange.end - reverseRange.start + 1);

        bidirectionalIndex.reverseRank('e', forwardRange, reverseRange);
        // "ane" also occurs twice, so appending 'e' through the reverse index keeps both widths at
        // 2.
        assertEquals(2, forwardRange.end - forwardRange.start + 1);
        assertEquals(2, reverseRange.end - reverseRange.start + 1);
    }
}
