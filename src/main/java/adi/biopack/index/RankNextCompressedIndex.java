/*
 * Wraps one ICompressedIndex as an IBidirectionalIndex, passing counts, symbols and forward rank
 * steps straight through to it. At construction it builds a rank-next array, and reverseRankPrev
 * reads from that array. Forward search narrows a range from symbolRange through repeated rank
 * calls.
 */
package adi.biopack.index;

import adi.biopack.bwt.BurrowsWheelerEncoder;
import adi.biopack.bwt.index.ICompressedIndex;
import adi.biopack.data.Alphabet;

/**
 * Bidirectional index view over a single compressed index with a precomputed rank-next array
 */
public class RankNextCompressedIndex implements IBidirectionalIndex {

    public ICompressedIndex compressedIndex;
    /**
     * Filled once in the constructor by applying inverseArray to the rank-prev array from
     * compressedIndexToRankPrev; it is indexed by rank in reverseRankPrev.
     */
    private final int[] rankNext;

    public RankNextCompressedIndex(ICompressedIndex compressedIndex) {
        this.compressedIndex = compressedIndex;
        int[] rankPrev = BurrowsWheelerEncoder.compressedIndexToRankPrev(compressedIndex);
        rankNext = BurrowsWheelerEncoder.inverseArray(rankPrev);
    }

    public Alphabet getAlphabet() {
        return compressedIndex.getAlphabet();
    }

    /**
     * Builds an inclusive range [countOf, countOfNext - 1]; for example, counts 5 and 9 give [5,
     * 8]. An absent symbol has equal counts, which gives start greater than end.
     */
    public RankRange symbolRange(char symbol) {
        RankRange rankRange = new RankRange();
        rankRange.start = countOf(symbol);
        rankRange.end = countOfNext(symbol) - 1;
        return rankRange;
    }

    public int countOf(char symbol) {
        return compressedIndex.countOf(symbol);
    }

    public int countOfNext(char symbol) {
        return compressedIndex.countOfNext(symbol);
    }

    /**
     * Narrows only the forward range in place and ignores reverseRange. For example, countOf = 5
     * with rank results 1 at start - 1 and 3 at end turns [3, 6] into [6, 7].
     */
    public void rank(char symbol, RankRange rankRange, RankRange reverseRange) {
        // An empty range stays as it is, so an empty result stays empty over later steps.
        if(rankRange.start <= rankRange.end) {
            rankRange.start = compressedIndex.countOf(symbol) + compressedIndex.rank(symbol, rankRange.start - 1);
            rankRange.end = compressedIndex.countOf(symbol) + compressedIndex.rank(symbol, rankRange.end) - 1;
        }
    }

    public void reverseRank(char symbol, RankRange forwardRange, RankRange reverseRange) {
        throw new RuntimeException("Not supported!");
    }

    public int rankPrev(int rank) {
        return compressedIndex.rankPrev(rank);
    }

    public char symbolAt(int index) {
        return compressedIndex.symbolAt(index);
    }

    public int reverseRankPrev(int rank) {
        return rankNext[rank];
    }

    public char reverseSymbolAt(int index) {
        return symbolAt(index);  //the same
    }

    public int length() {
        return compressedIndex.length();
    }

    public RankRange[][] rankAll(RankRange forwardRange, RankRange reverseRange) {
        throw new RuntimeException("Not implemented method call!");
    }

    public RankRange[] reverseRankAll(RankRange reverseRange) {
        throw new RuntimeException("Not implemented method call!");
    }

    public int suffixIndex(int index) {
        return 0;
    }

    public ICompressedIndex getForwardIndex() {
        return null;
    }

    public ICompressedIndex getReverseIndex() {
        return null;
    }
}
