/*
 * Runs the shared test sequence through ImprovedTandemSearcher over a SuperBucketCompressedIndex
 * and checks the result against the base class's checkSimpleTandemArrays. A second test checks the
 * motif and ratio reported for one short array. setUp and the print helpers come from
 * TestSimpleTandemSearcher.
 */
package adi.biopack.tandem;

import adi.biopack.bwt.index.ICompressedIndex;
import adi.biopack.bwt.index.SuperBucketCompressedIndex;
import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.bio.TandemArray;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.data.util.SequenceFactory;

import java.util.Collection;

/**
 * Unit tests for ImprovedTandemSearcher class
 *
 */
public class TestImprovedTandemSearcher extends TestSimpleTandemSearcher { 


    /**
     * Test parsing a small and simple dna sequence
     */
    @Override
    public void testSimpleTandemRepeats() {
        
        Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
        String sequence = 
        "actgacgacgacgacgccgccgcatatatagaagaagaacggtggtgggtggagctattattatattattatattattatcggg";
        
        ICharSequence data = SequenceFactory.createSequence("test", sequence, alphabet);
        ICompressedIndex index = new SuperBucketCompressedIndex(data);
        // No setInputParameters call, so the searcher's default thresholds must yield exactly the
        // seven expected arrays.
        ImprovedTandemSearcher searcher = new ImprovedTandemSearcher(index);
        Collection<TandemArray> tandemArrays = searcher.detectTandemRepeats();
        
        checkSimpleTandemArrays(tandemArrays);
    }

    /**
     * The arrays carry their motif, the first copy of the array
     */
    public void testArrayMotif() {
        ImprovedTandemSearcher searcher = new ImprovedTandemSearcher(new SuperBucketCompressedIndex(
                SequenceFactory.createSequence("s", "gacagtcagtcagtcg", AlphabetFactory.getGenomicAlphabet())));
        // The positions 3 to 15 span 13 symbols, and 13 divided by the motif length 4 gives the
        // expected ratio 3.25.
        assertEquals("[3;15;4;3.25;cagt]", searcher.detectTandemRepeats().toString());
    }
}
