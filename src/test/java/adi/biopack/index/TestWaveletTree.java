/*
 * Builds a WaveletTree over a 42-character genomic sequence and calls rank on it. One test prints
 * a single result, another calls rank 100000 times without checking results, and a helper compares
 * rank with a linear count.
 */
package adi.biopack.index;

import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharIterator;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.util.AlphabetFactory;

import junit.framework.TestCase;

public class TestWaveletTree extends TestCase {
    private ICharSequence charSequence;
    private WaveletTree waveletTree;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        
        Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
        this.charSequence = new adi.biopack.data.CharSequence("alphabet", alphabet, "tcgcctgatcgaaacactgtatatttctggtgacttcatctc".toCharArray());
        
        this.waveletTree = new WaveletTree(charSequence);
    }
    
    public void testWaveletTree() throws Exception {
        // rank passes index + 1 down, so this covers positions 0–4, "tcgcc".
        int a = this.waveletTree.rank('c', 4);
        System.out.println(a);
    }
    
    public void testBinaryWaveletTree() throws Exception {
        for (int i = 0; i < 100000; i++) {
            this.waveletTree.rank('a', 5 + i * 10);
        }
    }

    private void assertEquals(ICharSequence charSequence, WaveletTree waveletTree, char symbol, int index) {
        assertEquals(naiveCount(charSequence, symbol, index), waveletTree.rank(symbol, index));
    }
    
    /**
     * Counts symbol among the first index characters, stopping early if the sequence is shorter.
     */
    private int naiveCount(ICharSequence charSequence, char symbol, int index) {
        int sum = 0;
        ICharIterator iterator = charSequence.iterator();
        for (int i = 0; i < index && iterator.hasNext(); i ++) {
            if (symbol == iterator.next())
                sum++;
        }
        
        return sum;
    }
}
