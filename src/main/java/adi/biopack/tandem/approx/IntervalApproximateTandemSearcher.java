/*
 * Searches a bidirectional text index for approximate tandem repeats by growing patterns leftward
 * from each non-special symbol. A branch is followed only while its range bounds differ by at
 * least two and its parent can be followed by two or more symbols. A pattern longer than two
 * symbols that has two or more possible preceding symbols sits at the front of a shared list while
 * its extensions are explored, so deeper calls can test positions against it. When an extension's
 * bounds are one apart, its lone text position is walked leftward and matched against the listed
 * patterns, and a hit with mismatches at both ends is grown under an error limit. After a
 * pattern's extensions are done, it is compared with the remaining listed patterns, whose flanks
 * are then explored symbol by symbol under the same kind of limit.
 */
package adi.biopack.tandem.approx;

import adi.biopack.data.Alphabet;
import adi.biopack.data.bio.TandemArray;
import adi.biopack.index.IBidirectionalIndex;
import adi.biopack.index.RankRange;
import adi.biopack.tandem.AbstractTandemSearcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class IntervalApproximateTandemSearcher extends AbstractTandemSearcher {
    private final Logger LOGGER = Logger.getLogger(IntervalApproximateTandemSearcher.class);
    private final IBidirectionalIndex bidirectionalIndex;
    private Collection<TandemArray> tandemArrays;
    /**
     * Shared across the recursion: entries are added at the front on entry and removed from the
     * front when a call finishes.
     */
    private List<CandidateString> candidateStrings;
    /**
     * Used as a divisor: call sites pass k = span / 4 + 1, so a span of 12 allows errors only
     * while they stay below 4.
     */
    private final int maxErrorsPercentage = 4;
    /**
     * Logged counters: manycandidates counts pairs sent to a full check, and lesscandidates counts
     * reported repeats; neither is reset between runs.
     */
    private int manycandidates = 0, lesscandidates = 0;
    
    public IntervalApproximateTandemSearcher(IBidirectionalIndex bidirectionalIndex) {
        super(null);
        this.bidirectionalIndex = bidirectionalIndex;
    }
    
    @Override
    protected Alphabet getAlphabet() {
        return bidirectionalIndex.getAlphabet();
    }

    @Override
    public Collection<TandemArray> detectTandemRepeats() {
        tandemArrays = new ArrayList<>();
        candidateStrings = new ArrayList<>();
        for (int i = 0; i < getAlphabet().size(); i++) {
            if (!getAlphabet().getSymbol(i).isSpecial()) {
                char symbol = getAlphabet().symbol(i);
                CandidateString candidateString = new CandidateString();
                candidateString.pattern =  symbol + "";
                candidateString.forwardRange = bidirectionalIndex.symbolRange(symbol);
                // Both ranges start from the same single-symbol range, since a one-symbol pattern
                // reads the same in either direction.
                candidateString.reverseRange = bidirectionalIndex.symbolRange(symbol);
                // Symbols whose range is empty are never explored.
                if (candidateString.forwardRange.start < candidateString.forwardRange.end) {
                    findTandemArrays(candidateString);
                }
            }
        }
        LOGGER.info("manycandidates = " + manycandidates);
        LOGGER.info("lesscandidates = " + lesscandidates);
        return tandemArrays;
    }

    /**
     * One node of the leftward pattern tree. rankAll supplies in ranges[0] the range of every
     * one-symbol left extension, indexed like the alphabet. Extensions whose bounds differ by at
     * least two become subtrees, while an extension with bounds one apart is followed to its lone
     * text position and tested against the listed patterns.
     */
    private void findTandemArrays(CandidateString candidateString) {
        RankRange[][] ranges = bidirectionalIndex.rankAll(candidateString.forwardRange, candidateString.reverseRange);
        RankRange[] rankRanges = ranges[0];
        int s = 0;
        // s counts the symbols that can precede the pattern; two or more make it worth keeping in
        // the list.
        if (candidateString.pattern.length() > 2) {
            for (int j = 0; j < rankRanges.length; j++) {
                if (rankRanges[j].start < rankRanges[j].end) {
                    s++;
                }
            }
            if (s > 1) {
                candidateStrings.add(0, candidateString);
            }
        }
        for (int i = 0; i < getAlphabet().size(); i++) {
            if (!getAlphabet().getSymbol(i).isSpecial()) {
                char symbol = getAlphabet().symbol(i);
                // Bounds at least two apart lead to a subtree, bounds one apart fall to the
                // lone-position branch below, and empty ranges are skipped.
                if (rankRanges[i].start < rankRanges[i].end - 1) {
                    CandidateString symbolString = new CandidateString();
                    symbolString.pattern = symbol + candidateString.pattern;
                    symbolString.forwardRange = candidateString.forwardRange.clone();
                    symbolString.reverseRange = candidateString.reverseRange.clone();
                    bidirectionalIndex.rank(symbol, symbolString.forwardRange, symbolString.reverseRange);
                    rankRanges[i].start = symbolString.forwardRange.start;
                    rankRanges[i].end = symbolString.forwardRange.end;
                    // The count uses the parent's reverse range, so it asks how many symbols can
                    // follow the parent pattern; with fewer than two, the subtree is skipped.
                    RankRange[] reverseRanges = bidirectionalIndex.reverseRankAll(candidateString.reverseRange);
                    int c = 0;
                    for (int j = 0; j < reverseRanges.length; j++) {
                        if (reverseRanges[j].start < reverseRanges[j].end) {
                            c++;
                        }
                    }
                    if (c < 2) {
                        continue;
                    }
                    findTandemArrays(symbolString);
                } else if (rankRanges[i].start < rankRanges[i].end) {
                    RankRange forwardRange = candidateString.forwardRange.clone();
                    RankRange reverseRange = candidateString.reverseRange.clone();
                    bidirectionalIndex.rank(symbol, forwardRange, reverseRange);
                    // rank and reverseRank now mark the lone occurrence of symbol + pattern in the
                    // two directions.
                    int rank = forwardRange.start;
                    int reverseRank = reverseRange.start;
                    int distance = 1;
                    StringBuffer pattern = new StringBuffer(candidateString.pattern);
                    pattern.insert(0, symbol);
                    // Walks left from that occurrence, prepending one symbol per step. distance
                    // goes from 2 up to maxMotifLength, and the walk also stops once rank is 0.
                    while (distance++ < maxMotifLength && rank != 0) {
                        pattern.insert(0, bidirectionalIndex.symbolAt(rank));
                        rank = bidirectionalIndex.rankPrev(rank);
                        // Offsets below minMotifLength or below the parent pattern's length are
                        // not tested.
                        if (distance >= minMotifLength && distance >= candidateString.pattern.length()) {
                            for (CandidateString string : candidateStrings) {
                                // rank inside a listed pattern's range, end included, means that
                                // pattern starts here. dist is the rest of the walked text, taken
                                // as the repeat period.
                                if (rank >= string.forwardRange.start && rank <= string.forwardRange.end) {
                                    int slength = string.pattern.length();
                                    int dist = pattern.length() - string.pattern.length();
                                    // Both neighbours are compared with the symbol one period
                                    // away: the one after the text against index slength, and the
                                    // one before it against index dist - 1. Only pairs that differ
                                    // on both sides are scored.
                                    if (bidirectionalIndex.reverseSymbolAt(reverseRank) != pattern.charAt(slength)
                                            && bidirectionalIndex.symbolAt(rank) != pattern.charAt(dist - 1)) {
                                        manycandidates++;
                                        int k = dist / maxErrorsPercentage;
                                        // With dist 8 the limit passed is 8 / 4 + 1 = 3, so up to
                                        // two mismatches are accepted.
                                        checkSingleTandemCandidate(rank, reverseRank, dist, pattern.toString(), slength, k + 1);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (s > 1) {
            candidateStrings.remove(0);
            // The front entry is removed before the comparison below reads the list.
            checkMultipleTandemCandidates(candidateString);
        }
    }

    /**
     * Looks for listed patterns whose forward range contains mainString's range, and takes the
     * length difference as the period. If the period is at least the shorter pattern's length, the
     * flanks are explored with the limit distance / 4 + 1, starting on the left with isFirst set.
     */
    private void checkMultipleTandemCandidates(CandidateString mainString) {
        for (CandidateString candidateString : candidateStrings) {
            if (mainString.forwardRange.start >= candidateString.forwardRange.start
                    && mainString.forwardRange.end <= candidateString.forwardRange.end) {
                int distance = mainString.pattern.length() - candidateString.pattern.length();
                if (distance >= candidateString.pattern.length()) {
                    int k = distance / maxErrorsPercentage;
                    checkApproximateLeftFlank(distance, mainString, 0, k + 1, true);
                }
            }
        }        
    }
    
    /**
     * Extends leftward by every symbol that can precede the pattern and compares the new first
     * symbol with the symbol distance places to its right. A mismatch costs one error and, while
     * errors stay below k, hands over to the right flank. A match continues leftward only when
     * isFirst is false, so the first left step takes only mismatching symbols. A pattern longer
     * than twice distance is logged once per rank in its forward range, end included.
     */
    private void checkApproximateLeftFlank(int distance, CandidateString candidateString, int errors, int k, boolean isFirst) {
        if (candidateString.pattern.length() > distance * 2) {
            for (int i = candidateString.forwardRange.start; i <= candidateString.forwardRange.end; i++) {
                LOGGER.debug("Tandem repeat: " + candidateString.pattern + " [" + errors + "]");
                lesscandidates++;
            }
        } else {
            RankRange[][] ranges = bidirectionalIndex.rankAll(candidateString.forwardRange, candidateString.reverseRange);
            RankRange[] rankRanges = ranges[0];
            for (int i = 0; i < rankRanges.length; i++) {
                if (rankRanges[i].start < rankRanges[i].end) {
                    char symbol = getAlphabet().symbol(i);
                    CandidateString symbolString = new CandidateString();
                    symbolString.pattern = symbol + candidateString.pattern;
                    symbolString.forwardRange = candidateString.forwardRange.clone();
                    symbolString.reverseRange = candidateString.reverseRange.clone();
                    bidirectionalIndex.rank(symbol, symbolString.forwardRange, symbolString.reverseRange);
                    // After prepending, the new symbol is at index 0 and old index distance - 1 is
                    // distance places to its right; with distance 3, "ACGT" becomes "XACGT" and X
                    // is compared with G.
                    if (symbol != candidateString.pattern.charAt(distance - 1)) {
                        if (errors + 1 < k) {
                            checkApproximateRightFlank(distance, symbolString, errors + 1, k, isFirst);
                        }
                    } else {
                        if (!isFirst) {
                            checkApproximateLeftFlank(distance, symbolString, errors, k, false);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Mirror of the left flank using the reverse ranks. It appends each non-special symbol that
     * can follow the pattern and compares it with the symbol distance places before it. A mismatch
     * within the limit returns to the left flank with isFirst false, and a match continues
     * rightward only when isFirst is false.
     */
    private void checkApproximateRightFlank(int distance, CandidateString candidateString, int errors, int k, boolean isFirst) {
        if (candidateString.pattern.length() > distance * 2) {
            for (int i = candidateString.forwardRange.start; i <= candidateString.forwardRange.end; i++) {
                LOGGER.debug("Tandem repeat: " + candidateString.pattern + " [" + errors + "]");
                lesscandidates++;
            }
        } else {
            RankRange[] rankRanges = bidirectionalIndex.reverseRankAll(candidateString.reverseRange);
            for (int i = 0; i < rankRanges.length; i++) {
                if (rankRanges[i].start < rankRanges[i].end && !getAlphabet().getSymbol(i).isSpecial()) {
                    char symbol = getAlphabet().symbol(i);
                    CandidateString symbolString = new CandidateString();
                    symbolString.pattern = candidateString.pattern + symbol;
                    symbolString.forwardRange = candidateString.forwardRange.clone();
                    symbolString.reverseRange = candidateString.reverseRange.clone();
                    bidirectionalIndex.reverseRank(symbol, symbolString.forwardRange, symbolString.reverseRange);
                    // The appended symbol sits at old index length, so old index length - distance
                    // is one period before it; length 5 and distance 3 compare it with index 2.
                    if (symbol != candidateString.pattern.charAt(candidateString.pattern.length() - distance)) {
                        if (errors + 1 < k) {
                            checkApproximateLeftFlank(distance, symbolString, errors + 1, k, false);
                        }
                    } else {
                        if (!isFirst) {
                            checkApproximateRightFlank(distance, symbolString, errors, k, false);
                        }
                    }
                }
            }
        }        
    }
    
    /**
     * Grows the tandem alternately left with rank and right with reverseRank, turning at each
     * mismatch against the symbol one period inside. It stops when the text reaches 2 * distance
     * symbols or errors reach k. A repeat is counted only if the full length was reached with
     * fewer than k errors and no '$' was taken in.
     */
    private void checkSingleTandemCandidate(int rank, int reverseRank, int distance, String pattern, int length, int k) {
        boolean isDebug = LOGGER.isDebugEnabled();
        StringBuffer tandem = new StringBuffer(pattern);
        int errors = 0;
        boolean goLeft = true;
        do {
            if (goLeft) {
                tandem.insert(0, bidirectionalIndex.symbolAt(rank));
                // The inserted symbol is now at index 0, so index distance is one period to its
                // right.
                if (bidirectionalIndex.symbolAt(rank) != tandem.charAt(distance)) {
                    errors++;
                    goLeft = false;
                }
                rank = bidirectionalIndex.rankPrev(rank);
            } else {
                tandem.append(bidirectionalIndex.reverseSymbolAt(reverseRank));
                // The appended symbol is last, so index length - distance - 1 is one period before
                // it.
                if (bidirectionalIndex.reverseSymbolAt(reverseRank) != tandem.charAt(tandem.length() - distance - 1)) {
                    errors++;
                    goLeft = true;
                }
                reverseRank = bidirectionalIndex.reverseRankPrev(reverseRank);
            }
        } while(tandem.length() < distance * 2 && errors < k);
        if (tandem.length() == distance * 2 && errors < k && tandem.indexOf("$") < 0) {
            lesscandidates++;
            if (isDebug) {
                // The bar marks the midpoint between the two copies, for the log only.
                tandem.insert(tandem.length() / 2, "|");
                LOGGER.debug("Tandem repeat: " + pattern.substring(0, length) + " [" + errors + "] " 
                        + tandem.toString() + " at " + bidirectionalIndex.suffixIndex(rank));
            }
        }
    }
    

    /**
     * Counts whole copies of pattern to the left, matched right to left. Each copy with fewer than
     * k mismatches adds one to count and records the rank reached after it in startRank. The first
     * copy that reaches k mismatches ends the walk, which can stop partway through that copy. The
     * right side is then counted from reverseRank.
     */
    private void extendLeftTandemRepeat(int rank, int reverseRank, String pattern, int k) {
        int errors = 0;
        int count = 0;
        int startRank = rank;
        do {
            errors = 0;
            int i = pattern.length() - 1;
            do {
                if (bidirectionalIndex.symbolAt(rank) != pattern.charAt(i--)) {
                    errors++;
                }
                rank = bidirectionalIndex.rankPrev(rank);
            } while (errors < k && i >= 0);
            if (errors < k) {
                startRank = rank;
                count++;
            }
        } while (errors < k);
        LOGGER.debug("Tandem repeat to left: " + pattern + " x " + count);
        extendRightTandemRepeat(reverseRank, pattern, k);
    }

    /**
     * Matches copies of pattern left to right along the reverse ranks until one copy reaches k
     * mismatches. count grows by one per symbol compared, including the symbols of the failing
     * copy, not by one per copy.
     */
    private void extendRightTandemRepeat(int reverseRank, String pattern, int k) {
        int errors = 0;
        int count = 0;
        do {
            errors = 0;
            int i = 0;
            do {
                if (bidirectionalIndex.reverseSymbolAt(reverseRank) != pattern.charAt(i++)) {
                    errors++;
                }
                reverseRank = bidirectionalIndex.reverseRankPrev(reverseRank);
                count++;
            } while (errors < k && i < pattern.length());
        } while (errors < k);
        LOGGER.debug("Tandem repeat to right: " + pattern + " + " + count);
    }
    
	/**
	 * Compares windows of distance + 1 symbol pairs, first leftward with the forward ranks and
	 * then rightward with the reverse ranks. Each side repeats while a whole window has at most k
	 * mismatches.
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
     * ranking an extension so the parent's ranges stay intact.
     */
    class CandidateString {
        String pattern;
        RankRange forwardRange;
        RankRange reverseRange;
    }
}
