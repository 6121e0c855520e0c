/*
 * Runs a factor filter that builds both a bucket compressed index and a suffix array from the
 * sequence, so suffix ranges found in the index can be turned into text positions. stringMatching
 * must fill suffixArray before searchSample reads it. searchSample marks every factor occurrence
 * in a BitSet. Before marking a factor's occurrences, it counts how many already-marked positions
 * fall in the pattern-length window in front of each one.
 */
package adi.biopack.temp;

import adi.biopack.bwt.index.BucketCompressedIndex;
import adi.biopack.bwt.index.ICompressedIndex;
import adi.biopack.data.ICharSequence;
import adi.biopack.match.ExactMatchingAlgorithm;
import adi.biopack.sort.suffix.FasterSuffixSorting;

import java.util.BitSet;

import org.apache.log4j.Logger;

public class MultipleFactorFilter {

    protected static Logger LOGGER= Logger.getLogger(MultipleFactorFilter.class);
    private int[] suffixArray;
    
    
    public void stringMatching(ICharSequence sequence, String pattern, int k) {
        
        // create compressed index
        ICompressedIndex compressedIndex= new BucketCompressedIndex(sequence);
        
        // create suffix array
        suffixArray= FasterSuffixSorting.sequenceToSuffixArray(sequence, true);
        
        // create pattern factors
        String[] factors= createPatternFactors(pattern, k+1);
        
        // search for pattern factors
        long begin= System.currentTimeMillis();
        searchSample(compressedIndex, factors, k, pattern);
        LOGGER.info("searchSample time = " + (System.currentTimeMillis()-begin) + " [ms]");
    }

    /**
     * Splits the pattern into k+1 factors.
     */
    private String[] createPatternFactors(String pattern, int k) {
        int s= pattern.length() / (k+1);
        if ((k+1) < 2*(pattern.length() % (k+1)) && k*(s+1) < pattern.length()) { // round up while the last factor keeps a symbol
            s++;
        }
        String[] factors= new String[k+1];
        int i;
        for (i= 0; i < factors.length-1; i++) {
            factors[i]= new String(pattern.substring(i*s, i*(s)+s));
        }
        factors[i]= new String(pattern.substring(i*(s)));
        return factors;
    }

    /**
     * Search pattern factor positions.
     */
    private int[] searchSample(ICompressedIndex compressedIndex, String[] factors, int k, String pattern) {
        // One set is shared across all factors, so positions marked for earlier factors are seen
        // when later factors are counted.
        BitSet bitSet= new BitSet();
        
        // get pattern factors positions in the string
        int f= 0;
        for (String factor : factors) {
            f++;
            
            // find factor suffix range
            int[] range= ExactMatchingAlgorithm.patternRange(compressedIndex, factor);
            LOGGER.debug(factor + " = " + range[0] + " : " + range[1]);
            
            // Counting runs before this factor's own positions are marked, so a factor's
            // occurrences never count one another.
            for (int i= range[0]; i < range[1]; i++) {
                getCount(bitSet, suffixArray[i], pattern.length());
            }
            
            // mark factor positions
            for (int i= range[0]; i < range[1]; i++) {
                
                bitSet.set(suffixArray[i]);
                
            }

        }
        
        return null;
    }
    
    private int getCount(BitSet bitSet, int i, int length) {
        // The window is the half-open range [max(0, i-length), i), which excludes i itself. For
        // example, i=3 with length 10 clamps to [0, 3) and counts marked positions 0 to 2.
        return bitSet.get(Math.max(0, i-length), i).cardinality();
    }
    
}
