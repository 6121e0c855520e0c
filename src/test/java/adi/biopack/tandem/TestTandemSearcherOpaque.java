package adi.biopack.tandem;

import adi.biopack.data.bio.FastaBlockFileHandler;
import adi.biopack.data.bio.FastaSequence;
import adi.biopack.data.bio.TandemArray;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.data.util.SequenceFactory;
import adi.biopack.tandem.data.TandemArraysMemory;

import adi.biopack.data.CharSequence;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import junit.framework.TestCase;

/**
 * Unit test for TandemSearcherOpaque on a sequence, results kept in TandemArraysMemory
 */
public class TestTandemSearcherOpaque extends TestCase {

    /**
     * The arrays found go to memory in two parts, as blocks do, and come back as one list of the sequence
     */
    public void testSequenceTandemArraysIntoMemory() {
        // Motifs 2 to 3, minimum tandem length 6. The result is used as a List of two arrays in
        // order.
        List found = (List) TandemSearcherOpaque.searchTandemArrays(
                SequenceFactory.createSequence("s", "ggacacacacacttgcagcagcagcagtt", AlphabetFactory.getGenomicAlphabet()),
                TandemSearcherOpaque.REARMOST_ALGORITHM, 2, 3, 6, 2);
        TandemArraysMemory memory = new TandemArraysMemory();
        FastaSequence sequence = new FastaSequence(">s");
        // The two halves go in as separate calls for the same FastaSequence, and each call returns
        // 1 for its one array.
        assertEquals(1, memory.addSequenceTandemArrays(sequence, new ArrayList(found.subList(0, 1))));
        assertEquals(1, memory.addSequenceTandemArrays(sequence, new ArrayList(found.subList(1, 2))));
        // Both calls add to the one entry of the sequence, giving two arrays and one sequence.
        assertEquals(2, memory.size());
        assertEquals(Collections.singletonList(sequence), memory.getFastaSequences());
        // ac covers indexes 2..11 (10 symbols, 5.00 copies) and gca covers 14..26 (13 symbols,
        // 4.33), printed 1-based.
        assertEquals("[3;12;2;5.00;ac, 15;27;3;4.33;gca]", memory.getFastaSequenceTandemArrays(sequence).toString());
    }

    /**
     * A sequence of two blocks (2000000 symbols, overlap 80000): the arrays of the overlap are reported once
     */
    public void testArraysInBlockOverlapOnce() {
        // A fixed seed keeps the random text, and so the expected arrays, the same on every run.
        Random random = new Random(1);
        // 2000100 symbols is 100 more than one block of 2000000, so a second block is needed.
        char[] value = new char[2000100];
        for (int i = 0; i < value.length; i++) {
            value[i] = "acgt".charAt(random.nextInt(4));
        }
        // tg x 20 goes at 1919980..1920019, across index 1920000, which is 80000 before the end of
        // the first block. ac x 20 goes at 1920100..1920139.
        for (int i = 0; i < 40; i++) {
            value[1919980 + i] = "tg".charAt(i % 2);
            value[1920100 + i] = "ac".charAt(i % 2);
        }
        // A minimum tandem length of 30 keeps the short arrays of the random text out. The ca
        // array is reported as 42 symbols, indexes 1920099..1920140, because the seeded random
        // symbols on each side continue it by one.
        assertEquals("[1919981;1920020;2;20.00;tg, 1920100;1920141;2;21.00;ca]", TandemSearcherOpaque.searchTandemArrays(
                new CharSequence("r", AlphabetFactory.getGenomicAlphabet(), value),
                TandemSearcherOpaque.REARMOST_ALGORITHM, 2, 4, 30, 2).toString());
    }

    /**
     * An array at position 0 is kept: the first block has nothing before it to report it
     */
    public void testArrayAtSequenceStart() {
        // ttgca x 3 covers indexes 0..14.
        assertEquals("[1;15;5;3.00;ttgca]", TandemSearcherOpaque.searchTandemArrays(
                SequenceFactory.createSequence("s", "ttgcattgcattgcag", AlphabetFactory.getGenomicAlphabet()),
                TandemSearcherOpaque.REARMOST_ALGORITHM, 3, 10, 9, 3).toString());
    }

    /**
     * The arrays of two searches of a sequence are equal, so they count once in a hash set
     */
    public void testTandemArraysInHashSet() {
        // Two searches give separate TandemArray objects. The set holding one element shows that
        // equals and hashCode agree for equal arrays.
        HashSet found = new HashSet();
        for (int i = 0; i < 2; i++) {
            found.addAll(TandemSearcherOpaque.searchTandemArrays(
                    SequenceFactory.createSequence("s", "ttgcattgcattgcag", AlphabetFactory.getGenomicAlphabet()),
                    TandemSearcherOpaque.REARMOST_ALGORITHM, 3, 10, 9, 3));
        }
        // The constructor takes 0-based positions, 0..14, for the array printed as 1;15.
        assertEquals(Collections.singleton(new TandemArray(0, 14, 5, "ttgca")), found);
    }

    /** A sequence whose cag x 5 starts on the first symbol of the second block when blocks are 60 long, overlap 20 */
    private static final String BORDER_ARRAY = "ggatcacagtctacactgctcactccaaccccggccccttcagcagcagcagcagtgcttcagagtatgt";

    /** Sets the block and overlap sizes (2000000 and 80000 by default) */
    private static void setBlockSize(int blockSize, int overlapSize) throws Exception {
        // Writes private static fields by reflection. They must stay non-final, since setting a
        // static final field this way throws IllegalAccessException.
        Field field = TandemSearcherOpaque.class.getDeclaredField("BLOCK_SIZE");
        field.setAccessible(true);
        field.setInt(null, blockSize);
        field = TandemSearcherOpaque.class.getDeclaredField("OVERLAP_SIZE");
        field.setAccessible(true);
        field.setInt(null, overlapSize);
    }

    /**
     * On a sequence, an array starting on the next block's first symbol is kept (the previous block's copy was
     * replaced by the next block's, which is dropped as being on the border)
     */
    public void testSequenceArrayOnBlockBorder() throws Exception {
        // Blocks of 60 overlapping by 20 put the second block's start at index 40, where cag x 5
        // begins (40..54).
        setBlockSize(60, 20);
        try {
            assertEquals("[41;55;3;5.00;cag]", TandemSearcherOpaque.searchTandemArrays(
                    SequenceFactory.createSequence("s", BORDER_ARRAY, AlphabetFactory.getGenomicAlphabet()),
                    TandemSearcherOpaque.REARMOST_ALGORITHM, 3, 10, 9, 3).toString());
        } finally {
            // Restored in finally: the static sizes would otherwise stay 60 and 20 for every later
            // test.
            setBlockSize(2000000, 80000);
        }
    }

    /**
     * In a fasta file, an array starting on the second block's first symbol is kept (the first block passed it on
     * to the second one, which drops it as being on the border)
     */
    public void testFastaArrayOnBlockBorder() throws Exception {
        File fasta = File.createTempFile("border", ".fasta");
        Files.write(fasta.toPath(), (">s\n" + BORDER_ARRAY + "\n").getBytes());
        TandemArraysMemory memory = new TandemArraysMemory();
        setBlockSize(60, 20);
        try {
            TandemSearcherOpaque.searchTandemArrays(fasta, TandemSearcherOpaque.REARMOST_ALGORITHM, 3, 10, 9, 3, memory);
        } finally {
            setBlockSize(2000000, 80000);
            // The file is deleted before the assertion, and the arrays are already in memory by
            // then.
            fasta.delete();
        }
        // The file holds one sequence, so the first one returned is it.
        assertEquals("[41;55;3;5.00;cag]", memory.getFastaSequenceTandemArrays(
                (FastaSequence) memory.getFastaSequences().iterator().next()).toString());
    }

    /**
     * A fasta sequence in lines of 2 symbols is read in blocks of 60 symbols overlapping by 20, and the reading
     * ends (line breaks took a third of a 60-byte block, which never reached its overlap and was read again and again)
     */
    public void testFastaBlocksOfShortLines() throws Exception {
        File fasta = File.createTempFile("short", ".fasta");
        StringBuilder text = new StringBuilder(">s\n");
        // Each 2-symbol line takes 3 bytes, so a third of every block of bytes read is line
        // breaks.
        for (int i = 0; i < BORDER_ARRAY.length(); i += 2) {
            text.append(BORDER_ARRAY, i, i + 2).append('\n');
        }
        Files.write(fasta.toPath(), text.toString().getBytes());
        FastaBlockFileHandler handler = new FastaBlockFileHandler(fasta, 60, 20);
        handler.nextSequence();
        List<String> blocks = new ArrayList<String>();
        // three blocks at most, so that a block read again fails the case and does not hang it
        for (int i = 0; i < 3 && handler.hasNextBlock(); i++) {
            blocks.add(new String(handler.nextBlock()));
        }
        handler.close();
        fasta.delete();
        // BORDER_ARRAY has 70 symbols. The first block holds 0..59, and the second starts 20 back
        // at 40 and holds the last 30. Each block ends with an extra N.
        assertEquals(Arrays.asList(BORDER_ARRAY.substring(0, 60) + "N", BORDER_ARRAY.substring(40) + "N"), blocks);
    }

    /**
     * A fasta file that cannot be opened fails the search with its name (it was read as empty, then closing it threw
     * a NullPointerException)
     */
    public void testMissingFastaFile() {
        // nanoTime in the name makes an existing file of that name unlikely.
        File fasta = new File(System.getProperty("java.io.tmpdir"), "missing-" + System.nanoTime() + ".fasta");
        try {
            TandemSearcherOpaque.searchTandemArrays(fasta, TandemSearcherOpaque.REARMOST_ALGORITHM, 3, 10, 9, 3,
                    new TandemArraysMemory());
            // fail() throws an Error, not a RuntimeException, so the catch below does not take it.
            fail();
        } catch (RuntimeException e) {
            assertEquals("Unable to open fasta file: " + fasta.getPath(), e.getMessage());
        }
    }
}
