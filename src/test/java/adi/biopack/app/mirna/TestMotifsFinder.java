/*
 * Runs MotifsFinder end to end with a parameter parser set up like the application's, first on
 * sequence files under seq and then on three short sequences written to a temporary FASTA file.
 * discover writes that file, searches it for motifs of length 3, reads the .occ and .out results
 * and deletes them. It returns the .occ lines and keeps the .out lines in a field for the caller
 * to check. The tests compare per-position counts with total counts and check how the begin and
 * end bounds shape the positions.
 */
package adi.biopack.app.mirna;

import adi.biopack.app.InputParam;
import adi.biopack.app.ParamsParser;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Check motifs search
 */
public class TestMotifsFinder extends TestCase {

    protected static Logger LOGGER = Logger.getLogger(TestMotifsFinder.class);

    private ParamsParser paramsParser;

    /**
     * JUnit 3 runs setUp on a fresh instance before every test, so each test starts with a newly
     * built parser and the initial sequences string.
     */
    protected void setUp() throws Exception {
        super.setUp();
        // configure logging
        File conf = new File("log4j.configuration");
        if (conf.exists()) {
            PropertyConfigurator.configure("log4j.configuration");
        } else {
            Properties properties = new Properties();
            properties.put("log4j.rootLogger", "OFF");
            PropertyConfigurator.configure(properties);
        }
        LOGGER.info("LOGGER configured");

        paramsParser = new ParamsParser(false);
        paramsParser.addParameter("i", "input_file", "input file name", true);
        paramsParser.addParameter("m", "motif_length", "length of the motif", true);
        paramsParser.addParameter("s", "motif_similarity", "number of similar nucleotides", true);
        paramsParser.addParameter("b", "sequence_begin", "begin of subsequence to analyze (default: 0)", 0);
        paramsParser.addParameter("e", "sequence_end", "end of subsequence to analyze (default: all)", Integer.MAX_VALUE);
        paramsParser.addParameter("n", "sequences_loaded", "number of loaded sequences (default: all)", Integer.MAX_VALUE);
        paramsParser.addParameter("p", "patterns_analyzed", "number of analyzed patterns (default: all)", Integer.MAX_VALUE);
        paramsParser.addParameter("r", "random_ratio", "random sequence ratio (default: 1.0)", 1.0f);
        paramsParser.addParameter("o", "output_file", "output file name (default: input file + '.out')", "-i");
        paramsParser.addParameter("t", "separator_symbol", "output file separator (default: tab)", "\t");
        paramsParser.addParameter("d", "distinct_deviation", "level of distinct occurrences deviation (default: 0.05)", 0.05f);
        paramsParser.addParameter("v", "random_deviation", "level of random occurrences deviation (default: 5)", 5);

        // weight matrix type: counts or prediction logarithms
        InputParam weightMatrixParam = new InputParam("x", "weight_matrix", "type of weight matrix used for calculation (default: log)") {

            // Only the values log and cnt are accepted for -x.
            public boolean isValueCorrect(Object value) {
                return "log".equals(value) || "cnt".equals(value);
            }
        };
        paramsParser.addParameter(weightMatrixParam, "log");
        paramsParser.addParameter("f", "reported_motifs", "number of reported sequences (default: all)", Integer.MAX_VALUE);
    }

    public void testSimple() {
        // Reads seq/test.fa relative to the working directory and writes its results under out.
        String[] args = {"-i", "seq/test.fa", "-m", "7", "-s", "6", "-v", "5", "-r", "0.5", "-t", ";", "-f", "5", "-x", "log", "-o", "out/test"};
        // parse flags
        paramsParser.parseArguments(args);
        // create motifs finder
        MotifsFinder motifsFinder = new MotifsFinder(paramsParser);
        // find motifs
        long begin = System.currentTimeMillis();
        motifsFinder.performDiscovery();
        LOGGER.info("time = " + (System.currentTimeMillis() - begin) + " [ms]");
    }

    public void testFull() {
        String[] args = {"-i", "seq/hsa_RefSeq_AG.fa", "-m", "7", "-s", "6", "-e", "100", "-r", "0.5", "-v", "4", "-f", "10", "-o", "out/hsa_m7_v10_f10"};
        // parse flags
        paramsParser.parseArguments(args);
        // create motifs finder
        MotifsFinder motifsFinder = new MotifsFinder(paramsParser);
        // find motifs
        long begin = System.currentTimeMillis();
        motifsFinder.performDiscovery();
        LOGGER.info("time = " + (System.currentTimeMillis() - begin) + " [ms]");
    }

    /** every motif's occurrences per position (.occ) add up to its counted occurrences (.out) */
    public void testOccurrencesPerPosition() throws Exception {
        List<String> occ = discover("-s 2");
        // Lines of .occ and .out are matched by index, so both files must list the motifs in the
        // same order. Each .occ line starts with the three-letter motif and one separator, hence
        // substring(4). The rest are tab-separated counts, one per position, whose sum must equal
        // the second .out column.
        for (int i = 0; i < out.size(); i++) {
            int sum = 0;
            for (String count : occ.get(i).substring(4).split("\t")) {
                sum += Integer.parseInt(count);
            }
            assertEquals(out.get(i), out.get(i).split("\t")[1], "" + sum);
        }
    }

    /** a window holding an N is no occurrence: the .occ lines still add up to the .out counts */
    public void testOccurrencesBesideN() throws Exception {
        // Changing the field before the call alters only this test's input, since each test gets a
        // new instance; the N falls inside sequence b.
        sequences = sequences.replace("gacgtcacga", "gacgtcacna");
        testOccurrencesPerPosition();
    }

    /** with -b 2 -e 12 each sequence is 10 symbols long: 8 positions of a motif of 3 */
    public void testSubsequencePositions() throws Exception {
        List<String> occ = discover("-s 3 -b 2 -e 12");
        // Counts the fields of the first .occ line: 10 symbols give 10 - 3 + 1 = 8 start
        // positions.
        assertEquals(occ.get(0), 8, occ.get(0).substring(4).split("\t").length);
    }

    /** an end past the sequences' end (-e 20 for 16 symbols) takes each sequence to its end */
    public void testEndBeyondSequences() throws Exception {
        // Each sequence has 16 symbols, so the default end and an end of 20 must give the same
        // motif counts.
        discover("-s 3");
        List<String> whole = counts();
        discover("-s 3 -e 20");
        assertEquals(whole, counts());
    }

    /** motif, counted and pattern occurrences of each .out line, sorted (the random ones vary) */
    private List<String> counts() {
        List<String> counts = new ArrayList<String>();
        for (String line : out) {
            // Cuts at the second-to-last tab to drop the last two columns: acg\t5\t7\t3\t4 becomes
            // acg\t5\t7. Sorting afterwards makes the comparison independent of line order.
            counts.add(line.substring(0, line.lastIndexOf('\t', line.lastIndexOf('\t') - 1)));
        }
        Collections.sort(counts);
        return counts;
    }

    private List<String> out;

    /**
     * Three FASTA records, a, b and c, of 16 symbols each.
     */
    private String sequences = ">a\nacgacgttgacgaccg\n>b\ngacgtcacgatcgcaa\n>c\nttacgacgggacgcta\n";

    /** finds all motifs of 3 in three sequences; returns the .occ lines, keeps the .out ones */
    private List<String> discover(String args) throws Exception {
        File fasta = File.createTempFile("discover", ".fa");
        FileWriter writer = new FileWriter(fasta);
        writer.write(sequences);
        writer.close();
        // The results are read from the temp path without .fa plus each extension, so they sit
        // beside the input file.
        String output = fasta.getPath().replace(".fa", "");
        // -m 3 fixes the motif length that substring(4) and the position counts in the tests
        // depend on; the command line is split on single spaces.
        paramsParser.parseArguments(("-i " + fasta.getPath() + " -m 3 -v 0 -d 0 " + args).split(" "));
        new MotifsFinder(paramsParser).performDiscovery();
        List<String> occ = Files.readAllLines(new File(output + ".occ").toPath());
        out = Files.readAllLines(new File(output + ".out").toPath());
        // Removes the input file and the result files, so repeated runs do not pile up temporary
        // files.
        for (String ext : new String[] {".fa", ".out", ".occ", ".pwm", ".mtx"}) {
            new File(output + ext).delete();
        }
        return occ;
    }
}
