/*
 * Checks command-line parsing. A BWtrs parser given only options leaves its file name unset, and a
 * generic parser with one required and one integer parameter refuses bad argument lists with exact
 * messages. Each refusal goes through assertRefused.
 */
package adi.biopack.app;

import adi.biopack.app.bwtrs.BWtrsParamParser;
import junit.framework.TestCase;

public class TestParamsParser extends TestCase {

    /** an option first is not taken for the command (BWtrs's file name) */
    public void testOptionsWithoutCommand() {
        BWtrsParamParser parser = new BWtrsParamParser();
        // -i sets the minimum motif length, and since no bare word comes first nothing is taken
        // for the file name.
        parser.parseArguments(new String[] {"-i", "4"});
        assertNull(parser.getFileName());
        assertEquals(4, parser.getMinMotifLength());
    }

    public void testRefusedArguments() {
        ParamsParser parser = new ParamsParser(false);
        parser.addParameter("i", "input_file", "input file name", true);
        parser.addParameter("m", "motif_length", "length of the motif", 7);

        assertRefused(parser, "Missing required parameter: -i", "-m", "5");
        assertRefused(parser, "Unknown parameter: -q", "-i", "a.fa", "-q", "1");
        // Here a leading bare word is refused as an unknown parameter.
        assertRefused(parser, "Unknown parameter: a.fa", "a.fa", "-m", "5");
        assertRefused(parser, "Missing value of parameter: -m", "-i", "a.fa", "-m");
        assertRefused(parser, "Incorrect value of parameter -m: seven", "-i", "a.fa", "-m", "seven");
        assertTrue(parser.printSupportedParameters().contains("-m\tmotif_length\tlength of the motif"));
    }

    /**
     * Passes only if parsing throws IllegalArgumentException carrying exactly message; if the
     * arguments are accepted, the failure text names the expected message.
     */
    private static void assertRefused(ParamsParser parser, String message, String... args) {
        try {
            parser.parseArguments(args);
            fail("accepted: " + message);
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
