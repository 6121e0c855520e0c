/*
 * Declares the operations a bidirectional search structure exposes: symbol counts and ranges, rank
 * steps that update forward and reverse RankRange objects, rank-prev stepping in each direction,
 * and access to the forward and reverse compressed indexes.
 */
package adi.biopack.index;

import adi.biopack.bwt.index.ICompressedIndex;
import adi.biopack.data.Alphabet;

/**
 * Supports all necessary bidirectional search operations 
 */
public interface IBidirectionalIndex {

    public int countOf(char ch);

    public int countOfNext(char ch);

    public Alphabet getAlphabet();

    public RankRange symbolRange(char symbol);

    /**
     * Takes a forward range and a reverse range so that an implementation can narrow both by one
     * symbol in a single call.
     */
    public void rank(char symbol, RankRange forwardRange, RankRange reverseRange);

    public void reverseRank(char symbol, RankRange forwardRange, RankRange reverseRange);

    public int rankPrev(int rank);

    public char symbolAt(int index);

    public int reverseRankPrev(int rank);

    public char reverseSymbolAt(int index);

    public int length();

    public RankRange[][] rankAll(RankRange forwardRange, RankRange reverseRange);

    public RankRange[] reverseRankAll(RankRange reverseRange);

    public ICompressedIndex getForwardIndex();

    public ICompressedIndex getReverseIndex();

    public int suffixIndex(int index);
}
