package adi.biopack.temp;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

public class TestApproximateMatcher extends TestCase {

    /**
     * The table of "cgatcagacctgagca" with k = 2: "cag" and "tga" are 3 edits apart, so suffixes
     * cagacctgagca and tgagca (the last one in suffix order) agree on a prefix of 2 within 2 errors.
     */
    public void testMainTable() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer));
        try {
            ApproximateMatcher.main(new String[0]);
        } finally {
            // Restored in finally so a failing main does not leave System.out redirected for later
            // tests.
            System.setOut(out);
        }
        String[] lines = buffer.toString().split("\n");
        // The table is the last 18 lines: the header, with a label cell and 17 suffix columns,
        // then one row per suffix.
        List<String> header = Arrays.asList(lines[lines.length - 18].split(";"));
        assertEquals(18, header.size());
        // Row i of the table sits i lines below the header, the same offset as its suffix's header
        // column.
        String[] row = lines[lines.length - 18 + header.indexOf("cagacctgagca#")].split(";");
        assertEquals("cagacctgagca#", row[0]);
        assertEquals("2", row[header.indexOf("tgagca#")]);
    }
}
