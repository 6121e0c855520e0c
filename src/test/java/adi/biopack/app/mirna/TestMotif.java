/*
 * Exercises the matrix chain of Motif and its similar-pattern generation under JUnit 3,
 * configuring logging from log4j.configuration before each test.
 */
package adi.biopack.app.mirna;

import java.util.Collection;
import java.util.HashSet;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class TestMotif extends TestCase {

    protected static Logger LOGGER = Logger.getLogger(TestMotif.class);

    protected void setUp() throws Exception {
        super.setUp();
        PropertyConfigurator.configure("log4j.configuration");
    }

    /**
     * Builds all four matrices from eight 12-symbol patterns; it only checks that the chain runs
     * without an exception and asserts no values.
     */
    public void testDiscovery() {
        Motif motif = new Motif("agccacgtggaa", 1);
        motif.addSimilarPattern("agccacgtggaa", 1);
        motif.addSimilarPattern("ccgcacgttctc", 1);
        motif.addSimilarPattern("cgccacgtgtgg", 1);
        motif.addSimilarPattern("taacacgtggtt", 1);
        motif.addSimilarPattern("ttgcacgttgga", 1);
        motif.addSimilarPattern("gaccacgtgcgc", 1);
        motif.addSimilarPattern("tagcacgtgtgg", 1);
        motif.addSimilarPattern("tcacacgttggt", 1);

        motif.getCountMatrix();

        motif.getFrequencyMatrix();

        motif.getCorrectedFrequencyMatrix();

        motif.getWeightMatrix();

        LOGGER.info("done");
    }

    /**
     * The pattern taa is added twice, with 1 and with 6, so its counts add up: column 0 gets t = 7
     * of 10 occurrences.
     */
    public void testPWM() {
        Motif motif = new Motif("aat", 1);
        motif.addSimilarPattern("aac", 1);
        motif.addSimilarPattern("ata", 1);
        motif.addSimilarPattern("taa", 1);
        motif.addSimilarPattern("taa", 6);

        motif.getCountMatrix();

        motif.getFrequencyMatrix();

        motif.getCorrectedFrequencyMatrix();

        motif.getWeightMatrix();

        LOGGER.info("done");
    }

    /** patterns differing from acg in at most 2 positions: 1 + 3 * 3 + 3 * 9 = 37, each once */
    public void testSimilarPatterns() {
        Collection<String> patterns = new Motif("acg", 1).getSimilarPatterns(2);
        // Comparing the size of a set with the size of the returned collection shows the result
        // has no repeats.
        assertEquals(37, new HashSet<String>(patterns).size());
        assertEquals(37, patterns.size());
    }
}
