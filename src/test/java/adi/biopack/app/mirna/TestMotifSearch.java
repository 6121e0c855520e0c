/*
 * Runs the motif finder's main entry as a user would. It runs once on generated FASTA with a
 * planted motif, expecting it in the top three result lines and four output files, and once with a
 * refused -x value, reading the captured standard error.
 */
package adi.biopack.app.mirna;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import junit.framework.TestCase;

/**
 * MotifSearch.jar as its users run it.
 */
public class TestMotifSearch extends TestCase {

    public void testPlantedMotif() throws Exception {
        File fasta = File.createTempFile("planted", ".fa");
        Random random = new Random(3);
        FileWriter writer = new FileWriter(fasta);
        // Thirty random sequences of 50 bases from a fixed seed; each whose index is not a
        // multiple of 5 gets ctgatcc inserted at a random place, so 24 of 30 carry it.
        for (int s = 0; s < 30; s++) {
            StringBuilder sequence = new StringBuilder();
            for (int i = 0; i < 50; i++) {
                sequence.append("acgt".charAt(random.nextInt(4)));
            }
            sequence.insert(random.nextInt(50), s % 5 != 0 ? "ctgatcc" : "");
            writer.write(">s" + s + "\n" + sequence + "\n");
        }
        writer.close();
        // Expected outputs are named by the input path with .fa removed, plus each extension
        // checked below.
        String out = fasta.getPath().replace(".fa", "");
        // exact motifs: with -s 6 its one-mismatch and shifted relatives rank by the random background too
        MotifsFinder.main(new String[] {"-i", fasta.getPath(), "-m", "7", "-s", "7"});
        List<String> lines = Files.readAllLines(new File(out + ".out").toPath());
        assertTrue(String.join("|", lines.subList(0, 3)).contains("ctgatcc\t"));
        for (String ext : new String[] {".out", ".occ", ".pwm", ".mtx"}) {
            assertTrue(new File(out + ext).delete());
        }
        fasta.delete();
    }

    /** a refused weight matrix is reported with the usage */
    public void testRefusedParameters() {
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Standard error goes to a buffer and is restored in finally, so later output prints
        // normally even if main throws.
        System.setErr(new PrintStream(buffer));
        try {
            MotifsFinder.main(new String[] {"-i", "seq/test.fa", "-m", "7", "-s", "6", "-x", "foo"});
        } finally {
            System.setErr(err);
        }
        String printed = buffer.toString();
        assertTrue(printed.contains("Incorrect value of parameter -x: foo"));
        assertTrue(printed.contains("Usage:"));
    }
}
