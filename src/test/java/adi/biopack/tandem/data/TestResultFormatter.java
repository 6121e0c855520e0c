package adi.biopack.tandem.data;

import adi.biopack.data.bio.TandemArray;

import java.util.Arrays;

import junit.framework.TestCase;

/**
 * Unit test for ResultFormatter class
 */
public class TestResultFormatter extends TestCase {

    /**
     * Tandem arrays grouped by start block: "block;average motif length;average length;their ratio"
     */
    public void testGroupTandemArrays() {
        // Block size 20: starts 2 and 14 fall in block 0, with lengths 8 and 9 (end - start + 1,
        // average 8.50) and motifs 2 and 3 (average 2.50), so 8.50 / 2.50 = 3.40.
        assertEquals(Arrays.asList("0;2.50;8.50;3.40", "1;1.00;6.00;6.00"),
                ResultFormatter.groupTandemArrays(Arrays.asList(new TandemArray(2, 9, 2, "ac"),
                        new TandemArray(25, 30, 1, "a"), new TandemArray(14, 22, 3, "gta")), 20));
    }
}
