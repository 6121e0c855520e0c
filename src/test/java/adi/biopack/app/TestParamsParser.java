package adi.biopack.app;

import adi.biopack.app.bwtrs.BWtrsParamParser;
import junit.framework.TestCase;

public class TestParamsParser extends TestCase {

    public void testCommandValuesAndDefaults() {
        BWtrsParamParser parser = new BWtrsParamParser();
        parser.parseArguments(new String[] {"test.fasta", "-i", "4", "-r", "2"});
        assertEquals("test.fasta", parser.getFileName());
        assertEquals(4, parser.getMinMotifLength());
        assertEquals(60, parser.getMaxMotifLength());
        assertEquals(2, parser.getMinTandemRatio());

        parser = new BWtrsParamParser();
        parser.parseArguments(new String[] {"-i", "4"});
        assertNull(parser.getFileName());
        assertEquals(4, parser.getMinMotifLength());

        ParamsParser flagsOnly = new ParamsParser(false);
        flagsOnly.addParameter("o", "output_file", "output file name", "-i");
        flagsOnly.addParameter("d", "deviation_level", "deviation", 0.05f);
        flagsOnly.addParameter("b", "begin", "begin", true);
        flagsOnly.addParameter("e", "end", "end", false);
        flagsOnly.parseArguments(new String[] {"-b", "2"});
        assertEquals("-i", flagsOnly.getStringParameter("o"));
        assertEquals(0.05f, flagsOnly.getFloatParameter("d"), 0f);
        assertEquals(2, flagsOnly.getIntParameter("b"));
        assertEquals(Integer.MIN_VALUE, flagsOnly.getIntParameter("e"));
    }

    public void testRefusedArguments() {
        ParamsParser parser = new ParamsParser(false);
        parser.addParameter("i", "input_file", "input file name", true);
        parser.addParameter("m", "motif_length", "length of the motif", 7);
        parser.addParameter(new InputParam("x", "weight_matrix", "type of weight matrix") {
            @Override
            public boolean isValueCorrect(Object value) {
                return "log".equals(value) || "cnt".equals(value);
            }
        }, "log");

        assertRefused(parser, "Missing required parameter: -i", "-m", "5");
        assertRefused(parser, "Unknown parameter: -q", "-i", "a.fa", "-q", "1");
        assertRefused(parser, "Unknown parameter: a.fa", "a.fa", "-m", "5");
        assertRefused(parser, "Missing value of parameter: -m", "-i", "a.fa", "-m");
        assertRefused(parser, "Incorrect value of parameter -x: foo", "-i", "a.fa", "-x", "foo");
        assertRefused(parser, "Incorrect value of parameter -m: seven", "-i", "a.fa", "-m", "seven");
        assertTrue(parser.printSupportedParameters().contains("-x\tweight_matrix\ttype of weight matrix"));
    }

    private static void assertRefused(ParamsParser parser, String message, String... args) {
        try {
            parser.parseArguments(args);
            fail("accepted: " + message);
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
