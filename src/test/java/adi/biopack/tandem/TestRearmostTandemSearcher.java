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
 * Unit tests for RearmostTandemSearcher class
 *  
 *
 */
public class TestRearmostTandemSearcher extends TestSimpleTandemSearcher {
    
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
        RearmostTandemSearcher searcher = new RearmostTandemSearcher(index);
        Collection<TandemArray> tandemArrays = searcher.detectTandemRepeats();
        
        // This reuses the parent's seven expected arrays, so this searcher must match
        // SimpleTandemSearcher on this text.
        checkSimpleTandemArrays(tandemArrays);
    }

    /**
     * An array of ratio about 2 is found when its last square is the last suffix of its motif's interval
     * (gtca x 2.25 was missed: that suffix was skipped)
     */
    public void testRatioTwoArray() {
        RearmostTandemSearcher searcher = new RearmostTandemSearcher(new SuperBucketCompressedIndex(
                SequenceFactory.createSequence("s", "gtcagtcag", AlphabetFactory.getGenomicAlphabet())));
        // Motifs 3 to 6 and a minimum tandem length of 6. The whole 9-symbol text is the array.
        searcher.setInputParameters(3, 6, 6, 2);
        // gtcagtcag is gtca twice plus g, so 9 / 4 = 2.25 copies, at 1 to 9 in 1-based positions.
        assertEquals("[1;9;4;2.25;gtca]", searcher.detectTandemRepeats().toString());
    }
}
