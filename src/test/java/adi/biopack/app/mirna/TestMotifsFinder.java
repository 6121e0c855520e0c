package adi.biopack.app.mirna;

import adi.biopack.app.InputParam;
import adi.biopack.app.ParamsParser;

import java.io.File;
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

            public boolean isValueCorrect(Object value) {
                return "log".equals(value) || "cnt".equals(value);
            }
        };
        paramsParser.addParameter(weightMatrixParam, "log");
        paramsParser.addParameter("f", "reported_motifs", "number of reported sequences (default: all)", Integer.MAX_VALUE);
    }

    public void testSimple() {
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
}
