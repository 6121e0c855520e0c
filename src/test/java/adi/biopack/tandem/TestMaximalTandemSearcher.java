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
 * Unit tests for MaximalTandemSearcher class
 *  
 *
 */
public class TestMaximalTandemSearcher extends TestSimpleTandemSearcher { 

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
        MaximalTandemSearcher searcher = new MaximalTandemSearcher(index);
        Collection<TandemArray> tandemArrays = searcher.detectTandemRepeats();
        
        // This reuses the parent's seven expected arrays, so this searcher must match
        // SimpleTandemSearcher on this text.
        checkSimpleTandemArrays(tandemArrays);
    }

    /**
     * An array that ends at the last symbol of the sequence is found
     */
    public void testArrayAtSequenceEnd() {
        MaximalTandemSearcher searcher = new MaximalTandemSearcher(new SuperBucketCompressedIndex(
                SequenceFactory.createSequence("s", "ctgaagtaagtaagt", AlphabetFactory.getGenomicAlphabet())));
        // aagt covers indexes 3..14, up to the last symbol. That is 12 symbols, exactly 3.00
        // copies, printed 1-based as 4;15.
        assertEquals("[4;15;4;3.00;aagt]", searcher.detectTandemRepeats().toString());
    }

    /**
     * A two-copy array is found when the symbol after it equals its motif's last symbol
     */
    public void testTwoCopiesFollowedByLastMotifSymbol() {
        MaximalTandemSearcher searcher = new MaximalTandemSearcher(new SuperBucketCompressedIndex(
                SequenceFactory.createSequence("s", "tagatgtctagatgtcc", AlphabetFactory.getGenomicAlphabet())));
        // Motifs of 3 to 10 and a minimum tandem length of 6, so the 8-symbol motif and its
        // 16-symbol array are both allowed.
        searcher.setInputParameters(3, 10, 6, 2);
        // Indexes 0..15 hold tagatgtc twice. The c at index 16 equals the motif's last symbol but
        // not symbol 8 (t), so the array ends at 15.
        assertEquals("[1;16;8;2.00;tagatgtc]", searcher.detectTandemRepeats().toString());
    }
}
