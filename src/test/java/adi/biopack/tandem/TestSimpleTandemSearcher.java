/*
 * Base JUnit 3 test case for the tandem searchers. It runs SimpleTandemSearcher over a fixed
 * sequence and checks the result in checkSimpleTandemArrays. The subclasses reuse that check for
 * their own searchers on the same sequence. setUp configures log4j before each test, and the print
 * helpers draw a digit scale, the sequence, and each found array aligned under it.
 */
package adi.biopack.tandem;

import adi.biopack.bwt.index.ICompressedIndex;
import adi.biopack.bwt.index.SuperBucketCompressedIndex;
import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.bio.TandemArray;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.data.util.SequenceFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Unit test for SimpleTandemSearcher class
 *  
 *
 */
public class TestSimpleTandemSearcher extends TestCase {
    
    /**
     * Logger for the class
     */
    protected static Logger LOGGER = Logger.getLogger(TestSimpleTandemSearcher.class); 
    
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // The log4j settings are read from a file named log4j.configuration, resolved against the
        // working directory.
        PropertyConfigurator.configure("log4j.configuration");
    }

    /**
     * Test parse a small and simple dna sequence
     */
    public void testSimpleTandemRepeats() {
        
        Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
        // The subclasses use this same sequence, so the expected arrays in checkSimpleTandemArrays
        // hold for every searcher.
        String sequence = 
        "actgacgacgacgacgccgccgcatatatagaagaagaacggtggtgggtggagctattattatattattatattattatcggg";
        
        ICharSequence data = SequenceFactory.createSequence("test", sequence, alphabet);
        ICompressedIndex index = new SuperBucketCompressedIndex(data);
        SimpleTandemSearcher testSimpleTandemArrays = new SimpleTandemSearcher(index);
        Collection<TandemArray> tandemArrays = testSimpleTandemArrays.detectTandemRepeats();
        
        // The print happens before the check, so the found arrays show in the output even when an
        // assertion fails.
        printTandemArrays(sequence, tandemArrays);
        
        checkSimpleTandemArrays(tandemArrays);
    }

    /**
     * An array shorter than the minimum tandem length (tgtgtgt, 7 < 10) is not reported
     */
    public void testMinTandemLength() {
        SimpleTandemSearcher searcher = new SimpleTandemSearcher(new SuperBucketCompressedIndex(
                SequenceFactory.createSequence("s", "gatgtgtgtcagcagcagc", AlphabetFactory.getGenomicAlphabet())));
        // With a minimum tandem length of 10, tgtgtgt at positions 2 to 8 (7 symbols) is dropped.
        // cagcagcagc at positions 9 to 18 (10 symbols) is kept.
        searcher.setInputParameters(2, 10, 10, 3);
        assertEquals(Arrays.asList(new TandemArray(9, 18, 3, "cag")), searcher.detectTandemRepeats());
    }

    /**
     * Checks if results contain expected tandems
     */
    protected void checkSimpleTandemArrays(Collection<TandemArray> tandemArrays) {
        // Only the count and the contents are asserted, not the order the searcher returns the
        // arrays in.
        assertEquals(7, tandemArrays.size());
        
        // The arrays are copied and sorted so that the fixed indexes below do not depend on the
        // collection's order.
        TandemArray[] tandemsArray = tandemArrays.toArray(new TandemArray[tandemArrays.size()]);
        
        // sort array
        Arrays.sort(tandemsArray, new Comparator<TandemArray>() {
            @Override
            public int compare(TandemArray t1, TandemArray t2) {
            	if (t1.getStartPos() != t2.getStartPos()) {
                    return t1.getStartPos() - t2.getStartPos();
            	}
            	// Ties on the start are broken by the end, so 55..63 sorts before 55..79.
            	return t1.getEndPos() - t2.getEndPos();
            }
        });
        
        // Positions are inclusive and 0-based. gacgacgacgacg covers 3 to 15, which is 13 symbols.
        assertEquals(new TandemArray(3, 15, 3, "gac"), tandemsArray[0]);
        assertEquals(new TandemArray(14, 22, 3, "cgc"), tandemsArray[1]);
        assertEquals(new TandemArray(29, 38, 3, "aga"), tandemsArray[2]);
        assertEquals(new TandemArray(55, 63, 3, "tat"), tandemsArray[3]);
        // The length-8 motif over 55 to 79 is reported together with the three nested tat arrays
        // at 55, 63 and 71.
        assertEquals(new TandemArray(55, 79, 8, "tattatta"), tandemsArray[4]);
        assertEquals(new TandemArray(63, 71, 3, "tat"), tandemsArray[5]);
        assertEquals(new TandemArray(71, 79, 3, "tat"), tandemsArray[6]);
    }

    /**
     * Prints the sequence with the found tandem arrays below it
     */
    protected void printTandemArrays(String sequence,
            Collection<TandemArray> tandemArrays) {
        
        // The scale digits cycle 0 to 9, so each column's position mod 10 appears above the
        // sequence.
        printScale(sequence.length());
        System.out.println(sequence);
        
        for (TandemArray tandemArray: tandemArrays) {
            // Indenting by the start position puts each array under its place in the sequence
            // line.
            printSpaces(tandemArray.getStartPos());
            // endPos is inclusive, hence the +1. The _L and _R suffixes show the left and right
            // overlap flags.
            System.out.println(sequence.substring(
                        tandemArray.getStartPos(), tandemArray.getEndPos()+1) + 
                        " [" + tandemArray.getBaseLength() + "," + 
                        tandemArray.getStartPos() + ":" + tandemArray.getEndPos() + "]" + 
                        ((tandemArray.isLeftOverlap()) ? "_L" : "") +  
                        ((tandemArray.isRightOverlap()) ? "_R" : ""));
        }
    }     
   
    /**
     * Print position scale using simple digits
     */
    protected void printScale(int length) {
        int i = 0;
        // For length 12 this prints 012345678901.
        while (length-- > 0) {
            System.out.print(i);
            if (++i > 9) {
                i = 0;
            }
        }
        System.out.println();
    }
   
    /**
     * Print given number of spaces
     */
    protected void printSpaces(int spaces) {
        // Prints exactly as many spaces as given; zero or a negative value prints none.
        while (spaces-- > 0) {
           System.out.print(" "); 
        }
    }   
}
