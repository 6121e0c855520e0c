package adi.biopack.tandem;

import adi.biopack.data.bio.FastaSequence;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.data.util.SequenceFactory;
import adi.biopack.tandem.data.TandemArraysMemory;

import adi.biopack.data.CharSequence;

import java.util.ArrayList;
import java.util.Collections;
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
        List found = (List) TandemSearcherOpaque.searchTandemArrays(
                SequenceFactory.createSequence("s", "ggacacacacacttgcagcagcagcagtt", AlphabetFactory.getGenomicAlphabet()),
                TandemSearcherOpaque.REARMOST_ALGORITHM, 2, 3, 6, 2);
        TandemArraysMemory memory = new TandemArraysMemory();
        FastaSequence sequence = new FastaSequence(">s");
        assertEquals(1, memory.addSequenceTandemArrays(sequence, new ArrayList(found.subList(0, 1))));
        assertEquals(1, memory.addSequenceTandemArrays(sequence, new ArrayList(found.subList(1, 2))));
        assertEquals(2, memory.size());
        assertEquals(Collections.singletonList(sequence), memory.getFastaSequences());
        assertEquals("[3;12;2;5.00;ac, 15;27;3;4.33;gca]", memory.getFastaSequenceTandemArrays(sequence).toString());
    }

    /**
     * A sequence of two blocks (2000000 symbols, overlap 80000): the arrays of the overlap are reported once
     */
    public void testArraysInBlockOverlapOnce() {
        Random random = new Random(1);
        char[] value = new char[2000100];
        for (int i = 0; i < value.length; i++) {
            value[i] = "acgt".charAt(random.nextInt(4));
        }
        for (int i = 0; i < 40; i++) {
            value[1919980 + i] = "tg".charAt(i % 2);
            value[1920100 + i] = "ac".charAt(i % 2);
        }
        assertEquals("[1919981;1920020;2;20.00;tg, 1920100;1920141;2;21.00;ca]", TandemSearcherOpaque.searchTandemArrays(
                new CharSequence("r", AlphabetFactory.getGenomicAlphabet(), value),
                TandemSearcherOpaque.REARMOST_ALGORITHM, 2, 4, 30, 2).toString());
    }

    /**
     * An array at position 0 is kept: the first block has nothing before it to report it
     */
    public void testArrayAtSequenceStart() {
        assertEquals("[1;15;5;3.00;ttgca]", TandemSearcherOpaque.searchTandemArrays(
                SequenceFactory.createSequence("s", "ttgcattgcattgcag", AlphabetFactory.getGenomicAlphabet()),
                TandemSearcherOpaque.REARMOST_ALGORITHM, 3, 10, 9, 3).toString());
    }
}
