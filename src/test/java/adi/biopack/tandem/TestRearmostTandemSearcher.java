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
        
        checkSimpleTandemArrays(tandemArrays);
    }
}
