/*
 * Searches a compressed index for approximate matches of a pattern. It splits the pattern into k+1
 * factors, finds each factor's exact suffix range, and runs a bounded edit-distance check on every
 * row of each range. stringMatching feeds createPatternFactors into searchPatternFactors, which
 * logs hits instead of returning them. The inner IndexDecoderIterator supplies the text symbols
 * for the distance check.
 */
package adi.biopack.temp;

import adi.biopack.bwt.index.ICompressedIndex;
import adi.biopack.data.ICharIterator;
import adi.biopack.match.ExactMatchingAlgorithm;
import adi.biopack.match.StringAlignmentAlgorithm;

import org.apache.log4j.Logger;

public class BasicFactorFilter {

    protected static Logger LOGGER= Logger.getLogger(BasicFactorFilter.class);
    
    
    public void stringMatching(ICompressedIndex compressedIndex, String pattern, int k) {
        
        // create pattern factors
        String[] factors= createPatternFactors(pattern, k);
        
        // search for pattern factors
        long begin= System.currentTimeMillis();
        searchPatternFactors(compressedIndex, factors, k, pattern);
        LOGGER.info("searchSample time = " + (System.currentTimeMillis()-begin) + " [ms]");
    }

    /**
     * Splits the pattern into k+1 factors.
     */
    private String[] createPatternFactors(String pattern, int k) {
        // The base factor length is the floor of the division. For example, a 10-symbol pattern
        // with k=2 gives s=3 and factors of 3, 3 and 4 symbols, while an 11-symbol pattern with
        // k=2 rounds s up to 4 and gives factors of 4, 4 and 3.
        int s= pattern.length() / (k+1);
        if ((k+1) < 2*(pattern.length() % (k+1)) && k*(s+1) < pattern.length()) { // round up while the last factor keeps a symbol
            s++;
        }
        String[] factors= new String[k+1];
        int i;
        for (i= 0; i < factors.length-1; i++) {
            factors[i]= new String(pattern.substring(i*s, i*(s)+s));
        }
        // The final factor takes every symbol left after the first k factors, so it absorbs
        // whatever s leaves over.
        factors[i]= new String(pattern.substring(i*(s)));
        return factors;
    }

    /**
     * Search pattern factor positions.
     */
    private int[] searchPatternFactors(ICompressedIndex compressedIndex, String[] factors, int k, String pattern) {
        
        // get pattern factors positions in the string
        for (int i = 0; i < factors.length; i++) {
            
            // find factor suffix range
            int[] range= ExactMatchingAlgorithm.patternRange(compressedIndex, factors[i]);
            LOGGER.info(factors[i] + " = " + range[0] + " : " + range[1]);
            
            // verify factors
            for (int j = range[0]; j <= range[1]; j++) {
                
                // Each row gets a fresh iterator, because consuming an iterator moves its own
                // position.
                IndexDecoderIterator iterator= new IndexDecoderIterator(compressedIndex, j);
                int ed= StringAlignmentAlgorithm.getEditDistance(pattern, iterator, k);
                if (ed < k) {
                    LOGGER.info("HIT at " + compressedIndex.suffixIndex(j));
                }
            }

        }
        
        return null;
    }
    
    class IndexDecoderIterator implements ICharIterator {

        ICompressedIndex compressedIndex;
        int index;
        
        public IndexDecoderIterator(ICompressedIndex compressedIndex, int index) {
            this.compressedIndex= compressedIndex;
            this.index= index;
		}
        
        public boolean hasNext() {
            // The symbol stream ends at the first '$' reached, which limits how much text the
            // distance check reads.
            if (compressedIndex.symbolAt(index) != '$') {
                return true;
            } else {
                return false;
            }
        }

        public char next() {
            char next= compressedIndex.symbolAt(index);
            // The current symbol is read before the position moves, so the first symbol returned
            // is the one at the starting row.
            index= compressedIndex.rankPrev(index);
            return next;
        }
        
    }
    
}
