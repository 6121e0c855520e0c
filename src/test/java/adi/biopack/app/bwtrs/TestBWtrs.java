package adi.biopack.app.bwtrs;

import adi.biopack.data.bio.TandemArray;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * Unit test for BWtrs program
 */
public class TestBWtrs extends TestCase {

    /**
     * Runs BWtrs on a fasta file of two sequences and checks the tandem arrays saved in its .out file
     */
    public void testFastaFileTandemArrays() throws Exception {
        File fasta = File.createTempFile("bwtrs", ".fasta");
        // The output is written beside the input, with .fasta replaced by .out.
        File out = new File(fasta.getParent(), fasta.getName().replace(".fasta", ".out"));
        // The second record spans two lines, which are joined: ctc from 15 to 25 follows the N's
        // at 11 to 14. Upper and lower case count as the same symbol (aat from 1 to 9).
        Files.write(fasta.toPath(), ">one\nttgacgacgacgacta\n>two\ncAATaatAATgNN\nnnctcctcctcctg\n".getBytes());

        BWtrs.main(new String[] {fasta.getPath()});

        assertEquals(Arrays.asList(new TandemArray(2, 13, 3, "gac").toString(),
                new TandemArray(1, 9, 3, "aat").toString(),
                new TandemArray(15, 25, 3, "ctc").toString()), Files.readAllLines(out.toPath()));
        fasta.delete();
        out.delete();
    }
}
