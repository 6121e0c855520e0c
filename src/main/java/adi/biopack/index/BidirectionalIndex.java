/*
 * Builds two compressed indexes of the same class, one over the Burrows–Wheeler encoding of the
 * sequence and one over that of a ReverseCharSequence of it, and keeps a pair of inclusive row
 * ranges in step so a matched pattern can grow at either end. rank prepends a symbol: it narrows
 * the forward range by an LF step and shifts the reverse range by counting, inside the old forward
 * range, the symbols that sort before it. reverseRank does the same with the roles of the two
 * indexes swapped. Most plain lookups are forwarded to the forward index.
 */
package adi.biopack.index;

import adi.biopack.bwt.BurrowsWheelerSequence;
import adi.biopack.bwt.index.ICompressedIndex;
import adi.biopack.bwt.index.NaiveCompressedIndex;
import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharIterator;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.ReverseCharSequence;

/**
 * Supports all necessary bidirectional search operations
 */
public class BidirectionalIndex implements IBidirectionalIndex {

    private ICompressedIndex                   forwardIndex;
    private ICompressedIndex                   reverseIndex;

    public BidirectionalIndex(ICharSequence sequence) {
        this.initialize(sequence, NaiveCompressedIndex.class);
    }

    public BidirectionalIndex(ICharSequence sequence, Class<? extends ICompressedIndex> compressedIndexClass) {
        this.initialize(sequence, compressedIndexClass);
    }

    /**
     * Any failure in encoding or in creating either index is wrapped in a RuntimeException, so
     * construction yields both indexes or none.
     */
    @SuppressWarnings(value = {"unchecked"})
    protected void initialize(ICharSequence sequence, Class<? extends ICompressedIndex> compressedIndexClass) {
        try {
            BurrowsWheelerSequence forwardBWS = BurrowsWheelerSequence.encode(sequence);
            forwardIndex = initializeIndex(compressedIndexClass, forwardBWS);

            ICharSequence reverseSequence = new ReverseCharSequence(sequence);
            BurrowsWheelerSequence reverseBWS = BurrowsWheelerSequence.encode(reverseSequence);
            reverseIndex = initializeIndex(compressedIndexClass, reverseBWS);
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The index is created reflectively, so the class needs a public constructor taking one
     * ICharSequence; the encoded sequence is passed as that argument.
     */
    protected ICompressedIndex initializeIndex(Class<? extends ICompressedIndex> compressedIndexClass, BurrowsWheelerSequence burrowsWheelerSequence) throws Exception {
        return compressedIndexClass.getConstructor(ICharSequence.class).newInstance(burrowsWheelerSequence);
    }

    public Alphabet getAlphabet() {
        return forwardIndex.getAlphabet();
    }

    /**
     * Rows of all suffixes starting with symbol, from countOf(symbol) to countOfNext(symbol) - 1.
     * Both texts hold the same symbols, so the result serves as the starting forward and starting
     * reverse range alike.
     */
    public RankRange symbolRange(char symbol) {
        RankRange rankRange = new RankRange();
        rankRange.symbol = symbol;
        rankRange.start = countOf(symbol);
        rankRange.end = countOfNext(symbol) - 1;
        return rankRange;
    }

    public int countOf(char symbol) {
        return forwardIndex.countOf(symbol);
    }

    public int countOfNext(char symbol) {
        return forwardIndex.countOfNext(symbol);
    }

    public void rank(char symbol, RankRange forwardRange, RankRange reverseRange) {
        calculateRank(symbol, forwardIndex, forwardRange, reverseRange);
    }

    public void reverseRank(char symbol, RankRange forwardRange, RankRange reverseRange) {
        calculateRank(symbol, reverseIndex, reverseRange, forwardRange);
    }

    protected void calculateRank(char symbol, ICompressedIndex compressedIndex, RankRange forwardRange, RankRange reverseRange) {
        //forward and reverse index
        moveForward(symbol, compressedIndex, forwardRange, reverseRange);
        // Must run after moveForward, which still needs the old forward range to count symbols in
        // it.
        moveBackward(symbol, compressedIndex, forwardRange);
    }

    /**
     * LF step: new start is countOf(symbol) plus occurrences before start; e.g. countOf 4, rank at
     * start - 1 equal to 1 and rank at end equal to 3 give [5, 6], two occurrences. An empty range
     * is left unchanged.
     */
    protected void moveBackward(char symbol, ICompressedIndex compressedIndex, RankRange rankRange) {
        if(rankRange.start <= rankRange.end) {
            rankRange.start = compressedIndex.countOf(symbol) + compressedIndex.rank(symbol, rankRange.start - 1);
            rankRange.end = compressedIndex.countOf(symbol) + compressedIndex.rank(symbol, rankRange.end) - 1;
        }
    }

    /**
     * In the other index, extensions by smaller symbols sort before the extension by symbol, so
     * the reverse range moves up by the count of smaller symbols and shrinks to the count of
     * symbol itself. The loop stops at the first greater symbol, relying on the alphabet iterating
     * in ascending order.
     */
    protected void moveForward(char symbol, ICompressedIndex compressedIndex, RankRange forwardRange, RankRange reverseRange) {
        ICharIterator iter = compressedIndex.getAlphabet().iterator();
        int[] count = new int[2];
        while(iter.hasNext()) {
            final char c = iter.next();
            if(c < symbol) {
                count[0] += symbolCount(c, compressedIndex, forwardRange.start, forwardRange.end);
                continue;
            }
            if(c == symbol) {
                count[1] += symbolCount(symbol, compressedIndex, forwardRange.start, forwardRange.end);
                continue;
            }
            break;
        }
        reverseRange.end = reverseRange.start + count[0] + count[1] - 1;
        reverseRange.start += count[0];
    }

    /**
     * Occurrences of symbol inside [start, end] by the same LF step as moveBackward; an empty
     * range with end = start - 1 gives 0.
     */
    protected int symbolCount(char symbol, ICompressedIndex compressedIndex, int start, int end) {
        if(start <= end) {
            start = compressedIndex.countOf(symbol) + compressedIndex.rank(symbol, start - 1);
            end = compressedIndex.countOf(symbol) + compressedIndex.rank(symbol, end) - 1;
        }
        return end - start + 1;
    }

    public int rankPrev(int rank) {
        return forwardIndex.rankPrev(rank);
    }

    public char symbolAt(int index) {
        return forwardIndex.symbolAt(index);
    }

    public int reverseRankPrev(int rank) {
        return reverseIndex.rankPrev(rank);
    }

    public char reverseSymbolAt(int index) {
        return reverseIndex.symbolAt(index);
    }

    public int length() {
        return forwardIndex.length();
    }

    /**
     * Extends by every symbol at once; rankAll at start - 1 and at end give per-symbol counts
     * indexed like getAlphabet().symbol(i). Reverse ranges are laid out back to back from
     * reverseRange.start, each as wide as its forward range.
     */
    public RankRange[][] rankAll(RankRange forwardRange, RankRange reverseRange) {
        int[] starts = forwardIndex.rankAll(forwardRange.start - 1);
        int[] ends = forwardIndex.rankAll(forwardRange.end);
        int totalStart = 0;
        RankRange[] forwardRanges = new RankRange[starts.length];
        RankRange[] reverseRanges = new RankRange[starts.length];
        for(int i = 0; i < getAlphabet().size(); i++) {
            char symbol = getAlphabet().symbol(i);
            forwardRanges[i] = new RankRange();
            forwardRanges[i].start = countOf(symbol) + starts[i];
            forwardRanges[i].end = countOf(symbol) + ends[i] - 1;

            reverseRanges[i] = new RankRange();
            reverseRanges[i].start = reverseRange.start + totalStart;
            reverseRanges[i].end = reverseRanges[i].start + (forwardRanges[i].end - forwardRanges[i].start);
            totalStart += (ends[i] - starts[i]);
        }

        return new RankRange[][]{forwardRanges, reverseRanges};
    }

    /**
     * Holds per symbol the reverse index's rank counts at start - 1 and at end, not rows offset by
     * countOf; end minus start is the number of occurrences.
     */
    public RankRange[] reverseRankAll(RankRange reverseRange) {
        int[] starts = reverseIndex.rankAll(reverseRange.start - 1);
        int[] ends = reverseIndex.rankAll(reverseRange.end);

        RankRange[] rankRanges = new RankRange[starts.length];
        for(int i = 0; i < rankRanges.length; i++) {
            rankRanges[i] = new RankRange();
            rankRanges[i].start = starts[i];
            rankRanges[i].end = ends[i];
        }
        return rankRanges;
    }

    public int suffixIndex(int rank) {
        return forwardIndex.suffixIndex(rank);
    }

    public ICompressedIndex getForwardIndex() {
        return forwardIndex;
    }

    public ICompressedIndex getReverseIndex() {
        return reverseIndex;
    }
}
