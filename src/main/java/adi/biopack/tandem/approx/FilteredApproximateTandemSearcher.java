/*
 * Searches a bidirectional text index for approximate tandem repeats. Patterns up to the maximum
 * motif length are grown depth-first by prepending one symbol at a time, and each pattern longer
 * than two symbols is checked only after all its extensions. The check walks back from every
 * occurrence of a pattern, looking for another occurrence of the same pattern within the motif
 * length. An exact hit is logged at once; a pair with a gap and a mismatch beside it is screened
 * by an error bound and logged as a seed. checkSeed and extendTandemRepeat grow such a seed in
 * both directions under an error limit k. The result list is reset on each call to
 * detectTandemRepeats, while the two logged counters keep counting across calls.
 */
package adi.biopack.tandem.approx;

import adi.biopack.data.Alphabet;
import adi.biopack.data.bio.TandemArray;
import adi.biopack.index.IBidirectionalIndex;
import adi.biopack.index.RankRange;
import adi.biopack.tandem.AbstractTandemSearcher;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public class FilteredApproximateTandemSearcher extends AbstractTandemSearcher {
    private final Logger LOGGER = Logger.getLogger(FilteredApproximateTandemSearcher.class);
    private final IBidirectionalIndex bidirectionalIndex;
    private Collection<TandemArray> tandemArrays;
    /**
     * Used as a divisor, not a percentage: a span of n symbols is given n / 4 errors, so a span of
     * 20 gives 5.
     */
    private final int maxErrorsPercentage = 4;
    /**
     * Counters that are only logged: manycandidates counts gapped occurrence pairs that reach the
     * symbol comparison, and lesscandidates counts seeds accepted by checkSeed; neither is reset
     * between runs.
     */
    private int manycandidates = 0, lesscandidates = 0;
    
    public FilteredApproximateTandemSearcher(IBidirectionalIndex bidirectionalIndex) {
        // The superclass receives null; the alphabet comes from the index through the override
        // below.
        super(null);
        this.bidirectionalIndex = bidirectionalIndex;
    }
    
    @Override
    protected Alphabet getAlphabet() {
        return bidirectionalIndex.getAlphabet();
    }

    @Override
    public Collection<TandemArray> detectTandemRepeats() {
        // A fresh list per call, so results of an earlier run are dropped.
        tandemArrays = new ArrayList<>();
        // null marks the root, where the recursion seeds one pattern per non-special symbol.
        findTandemArrays(null);
        LOGGER.info("manycandidates = " + manycandidates);
        LOGGER.info("lesscandidates = " + lesscandidates);
        return tandemArrays;
    }

    /**
     * Depth-first growth of patterns by prepending symbols, pruning any extension whose forward
     * range is empty. Checking happens on the way back up, so every extension of a pattern is
     * checked before the pattern itself. A pattern one longer than maxMotifLength reaches the
     * empty branch and stops, which bounds the depth.
     */
    private void findTandemArrays(CandidateString mainString) {
        if (mainString != null && mainString.pattern.length() > maxMotifLength) {
        } else {
            for (int i = 0; i < getAlphabet().size(); i++) {
                if (!getAlphabet().getSymbol(i).isSpecial()) {
                    char symbol = getAlphabet().symbol(i);
                    CandidateString symbolString = new CandidateString();
                    if (mainString == null) {
                        symbolString.pattern = symbol + "";
                        // At the root the range comes straight from the single-symbol lookup.
                        symbolString.forwardRange = bidirectionalIndex.symbolRange(symbol);
                    } else {
                        symbolString.pattern = symbol + mainString.pattern;
                        // Cloned so that ranking the child does not alter the parent's range,
                        // which is reused for the next symbol and for checkTandemArrays.
                        symbolString.forwardRange = mainString.forwardRange.clone();
                        bidirectionalIndex.rank(symbol, symbolString.forwardRange, symbolString.reverseRange);
                    }
                    // An empty range (start not below end) means the longer pattern does not
                    // occur, so the branch stops.
                    if (symbolString.forwardRange.start < symbolString.forwardRange.end) {
                        findTandemArrays(symbolString);
                    }
                }
            }
            // Patterns of one or two symbols are never checked.
            if (mainString != null && mainString.pattern.length() > 2) {
                checkTandemArrays(mainString);
            }
        }
    }
    
    /**
     * For each rank in the pattern's forward range, end included, steps back up to maxMotifLength
     * times with rankPrev. When the rank reached falls in the same range, another occurrence of
     * the pattern lies that many steps away. A distance equal to the length is a back-to-back
     * repeat; a longer distance leaves a gap that must be screened for errors.
     */
    private void checkTandemArrays(CandidateString mainString) {
        int length = mainString.pattern.length();
        for (int i = mainString.forwardRange.start; i <= mainString.forwardRange.end; i++) {
            int distance = 0;
            int rank = i;
            // distance is incremented before the body runs, so it takes the values 1 to
            // maxMotifLength and counts the steps taken so far.
            while (distance++ < maxMotifLength) {
                rank = bidirectionalIndex.rankPrev(rank);
                if (distance >= minMotifLength) {
                    if (rank >= mainString.forwardRange.start && rank <= mainString.forwardRange.end) {
                        if (distance == length) {
                            LOGGER.debug(i + " Exact tandem: " + mainString.pattern + mainString.pattern);
                        } else if (distance > length) {
                            manycandidates++;
                            // Only pairs whose symbols differ at this point go on; equal symbols
                            // pass without further work.
                            if (bidirectionalIndex.symbolAt(i) == bidirectionalIndex.symbolAt(rank)) {
                            } else {
                                // Lower the error bound until an error-free piece of length distance / (e + 1)
                                // is no longer than the pattern
                                int e = distance / maxErrorsPercentage;
                                // Worked case: distance 8 and length 3 give e = 2 and q = 8 / 3 =
                                // 2; as 3 > 2, q becomes 8 / 2 = 4 with e at 0, and since 3 < 4
                                // the pair is dropped. With distance 12, q = 12 / 4 = 3 at once
                                // and the pair is kept.
                                int q = distance / (e-- + 1);
                                while (length > q && e > 0) {
                                    q = distance / (e-- + 1);
                                }
                                if (length >= q) {
                                    int j = i;
                                    int reverseRank = rank;
                                    // Takes length + 1 steps from both positions with
                                    // reverseRankPrev, then compares the symbols reached; only a
                                    // mismatch there is logged as a seed.
                                    for (int k = 0; k <= length; k++) {
                                        j = bidirectionalIndex.reverseRankPrev(j);
                                        reverseRank = bidirectionalIndex.reverseRankPrev(reverseRank);

                                    }
                                    if (bidirectionalIndex.symbolAt(j) != bidirectionalIndex.symbolAt(reverseRank)) {
                                        LOGGER.debug("checkSeed " + mainString.pattern + " at distance " + distance);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Grows a seed shared by two places, alternating sides: it moves left with rankPrev until a
     * mismatch, then right with reverseRankPrev until the next one, and so on. errors starts at 1,
     * counting the mismatch that made the seed. With no more than k errors the do-while runs
     * distance + 1 steps and leaves distance at -1; distance 2, for example, gives three steps. On
     * success the full span, distance + pattern length + 1, is passed on to extendTandemRepeat.
     */
    private void checkSeed(int rank, int prevRank, int distance, int reverseRank, int reversePrevRank, String pattern, int k) {
        boolean isDebug = LOGGER.isDebugEnabled();
        StringBuffer left = null, right = null;
        // The surrounding text is rebuilt only for debug output, since each side costs an extra
        // symbol lookup per step.
        if (isDebug) {
            left = new StringBuffer();
            left.append("[" + pattern + "]");
            right = new StringBuffer();
            right.append("[" + pattern + "]");
        }
        int errors = 1;
        boolean goLeft = true;
        int dist = distance + pattern.length() + 1;
        do {
            if (goLeft) {
                if (isDebug) {
                    left.insert(0, bidirectionalIndex.symbolAt(rank));
                    right.insert(0, bidirectionalIndex.symbolAt(prevRank));
                }
                rank = bidirectionalIndex.rankPrev(rank);
                prevRank = bidirectionalIndex.rankPrev(prevRank);
                if (bidirectionalIndex.symbolAt(rank) != bidirectionalIndex.symbolAt(prevRank)) {
                    errors++;
                    goLeft = false;
                }
            } else {
                if (isDebug) {
                    left.append(bidirectionalIndex.reverseSymbolAt(reverseRank));
                    right.append(bidirectionalIndex.reverseSymbolAt(reversePrevRank));
                }
                reverseRank = bidirectionalIndex.reverseRankPrev(reverseRank);
                reversePrevRank = bidirectionalIndex.reverseRankPrev(reversePrevRank);
                if (bidirectionalIndex.reverseSymbolAt(reverseRank) != bidirectionalIndex.reverseSymbolAt(reversePrevRank)) {
                    errors++;
                    goLeft = true;
                }
            }
        } while (distance-- > 0 && errors <= k);
        // distance reaches -1 only when every step ran; a stop for too many errors fails the error
        // test instead.
        if (distance == -1 && errors <= k) {
            lesscandidates++;
            if (isDebug) {
                LOGGER.debug("Tandem repeat " + errors + ": " + left.toString() + " | " + right.toString());
            }
            extendTandemRepeat(rank, prevRank, dist, reverseRank, reversePrevRank, k);
        }
    }

    /**
     * Slides a window of distance + 1 symbol pairs leftward. While a whole window has at most k
     * mismatches, another window is tried from where the ranks stopped, and the first window over
     * the limit ends the left side. The right side is then extended the same way with the reverse
     * ranks. The ranks also advance through the failing window, and the positions reached are not
     * returned.
     */
    private void extendTandemRepeat(int rank, int prevRank, int distance, int reverseRank, int reversePrevRank, int k) {
        boolean isDebug = LOGGER.isDebugEnabled();
        int errors = 0, dist = distance;
        boolean extended = false;
        do {
            errors = 0;
            dist = distance;
            extended = false;
            do {
                if (bidirectionalIndex.symbolAt(rank) != bidirectionalIndex.symbolAt(prevRank)) {
                    errors++;
                }
                rank = bidirectionalIndex.rankPrev(rank);
                prevRank = bidirectionalIndex.rankPrev(prevRank);
            } while (dist-- > 0 && errors <= k);
            if (dist == -1 && errors <= k) {
                if (isDebug) { LOGGER.debug("Tandem repeat extended to left by 1 with " + (errors - 1) + " errors"); }
                extended = true;
            }
        } while (extended);
        do {
            errors = 0;
            dist = distance;
            extended = false;
            do {
                if (bidirectionalIndex.reverseSymbolAt(reverseRank) != bidirectionalIndex.reverseSymbolAt(reversePrevRank)) {
                    errors++;
                }
                reverseRank = bidirectionalIndex.reverseRankPrev(reverseRank);
                reversePrevRank = bidirectionalIndex.reverseRankPrev(reversePrevRank);
            } while (dist-- > 0 && errors <= k);
            if (dist == -1 && errors <= k) {
                if (isDebug) { LOGGER.debug("Tandem repeat extended to right by 1 with " + (errors - 1) + " errors"); }
                extended = true;
            }
        } while (extended);
    }

    /**
     * A pattern with its ranges in the forward and reverse index; callers clone the ranges before
     * ranking so each node has its own.
     */
    class CandidateString {
        String pattern;
        RankRange forwardRange;
        RankRange reverseRange;
    }
}
