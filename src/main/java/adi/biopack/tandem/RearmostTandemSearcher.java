package adi.biopack.tandem;

import adi.biopack.bwt.BurrowsWheelerEncoder;
import adi.biopack.bwt.index.ICompressedIndex;
import adi.biopack.bwt.index.RapidBucketCompressedIndex;
import adi.biopack.data.Alphabet;
import adi.biopack.data.Symbol;
import adi.biopack.data.bio.TandemArray;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Detects tandem repeats by extending backward search intervals over the
 * compressed index.
 */
public class RearmostTandemSearcher extends AbstractTandemSearcher {
    /** LOGGER */
    private final Logger LOGGER = Logger.getLogger(RearmostTandemSearcher.class);
    /** Offset added to found positions */
    private int offset = 0;
    /** Tandem arrays */
    protected Collection<TandemArray> tandemArrays = new ArrayList<TandemArray>(10000);

    /**
     * @param compressedIndex
     *            Compressed index
     */
    public RearmostTandemSearcher(final ICompressedIndex compressedIndex) {
	super(compressedIndex);
    }

    /**
     * @param compressedIndex
     *            Compressed index
     * @param offset
     *            Offset position (if compressedIndex was calculated for
     *            subsequence)
     */
    public RearmostTandemSearcher(final ICompressedIndex compressedIndex, final int offset) {
	super(compressedIndex);
	this.offset = offset;
    }

    @Override
    public Collection<TandemArray> detectTandemRepeats() {
	int tandems = 0; // tandem repeats found
	// a new list, else a second call repeats the first call's arrays and shifts their positions again
	tandemArrays = new ArrayList<TandemArray>(10000);

	Alphabet alphabet = getAlphabet();

	// create rootStartEnds array with IDs of starting and ending
	// positions of ranges for symbols for the C(k,u)
	int[] rootStartEnds = new int[alphabet.size() + 1];
	for (int i = 1; i < alphabet.size(); i++) {
	    rootStartEnds[i] = compressedIndex.countOf(alphabet.symbol(i));
	}
	// The last bound is the index length, so the final range ends at the last rank.
	rootStartEnds[alphabet.size()] = compressedIndex.length();

	for (int i = 0; i < alphabet.size(); i++) {
	    Symbol symbol = alphabet.getSymbol(i);
	    if (!symbol.isSpecial()) {
		int symbolCount = compressedIndex.countOf(symbol.toChar());
		int nextSymbolCount = compressedIndex.countOfNext(symbol.toChar()) - 1;
		// C_k(u) calculation
		if (nextSymbolCount - symbolCount + 1 >= minTandemRatio) {
		    int[] newRootStartEnds = new int[alphabet.size() + 1];
		    newRootStartEnds[0] = symbolCount + compressedIndex.rank(symbol.toChar(), rootStartEnds[0] - 1);
		    boolean exists = false;
		    for (int j = 1; j < newRootStartEnds.length; j++) {
			// Equal bounds mark an empty range, so no rank call is made.
			if (rootStartEnds[j] == rootStartEnds[j - 1])
			    newRootStartEnds[j] = newRootStartEnds[j - 1];
			else {
			    newRootStartEnds[j] = symbolCount + compressedIndex.rank(symbol.toChar(), rootStartEnds[j] - 1);
			    if (newRootStartEnds[j] > newRootStartEnds[j - 1])
				exists = true; // at least one C range hits to
					       // this C_k(u)
			}
		    }

		    // pass zero root Level and zero rootPeriod because of our
		    // initial C_1(u) != C_k(u) and zero initial first root
		    // position because of it is not used in findTandemRepeats
		    if (exists)
			try {
			    tandems += findTandemRepeats(symbol.toChar() + "", 0, 0, 0, newRootStartEnds,
				    compressedIndex.length(), compressedIndex.length(), true);
			} catch (Throwable e) {
			    LOGGER.error(e.getMessage(), e);
			    throw e;
			}
		}
	    }
	}

	LOGGER.info("Tandem repeats count: " + tandems);

	int[] suffixArray;
	// This index type supplies its rank-previous array directly; other types rebuild the suffix
	// array from the index.
	if (compressedIndex instanceof RapidBucketCompressedIndex)
	    suffixArray = BurrowsWheelerEncoder.rankPrevToSuffixArray(((RapidBucketCompressedIndex) compressedIndex)
		    .getRankPrev());
	else
	    suffixArray = BurrowsWheelerEncoder.compressedIndexToSuffixArray(compressedIndex);

	for (TandemArray tandemArray : tandemArrays) {
	    // Start positions so far are index ranks, so the suffix array turns them into text
	    // positions, shifted by offset for a subsequence index. getEndPos() still holds the tandem
	    // length here.
	    tandemArray.setStartPos(offset + suffixArray[tandemArray.getFirstRank()]);
	    // The end is inclusive: start 100 with length 12 gives end 111.
	    tandemArray.setEndPos(tandemArray.getStartPos() + tandemArray.getEndPos() - 1);
	}

	return tandemArrays;
    }

    /**
     * Recursive method to find tandems
     * 
     * @param pattern
     *            Pattern prefix (1 = xP, 2 = P_(1, ..., L-1)
     * @param level
     *            Current match level
     * @param motifStart
     *            Start of motif
     * @param motifEnd
     *            End of motif
     * @param rootStartEnds
     *            Start and end symbols for C_k(u)
     * @param prevTandemStart
     *            Previous tandem start
     * @param prevTandemEnd
     *            Previous tandem end
     * @param monoTandem
     *            Is monosymbol tandem
     * @return Amount of tandems found
     */
    private int findTandemRepeats(String pattern, int level, int motifStart, int motifEnd, int[] rootStartEnds,
	    int prevTandemStart, int prevTandemEnd, boolean monoTandem) {
	int tandems = 0;

	try {

	    // Only odd pattern lengths narrow the motif interval; even lengths keep the inherited one.
	    if (pattern.length() % 2 == 1) { // Update interval when we increase
					     // by one symbol
		if (pattern.length() == 1) { // Get base I(a) interval for one
					     // symbol
		    motifStart = compressedIndex.countOf(pattern.charAt(0));
		    motifEnd = compressedIndex.countOfNext(pattern.charAt(0)) - 1;
		} else { // Get extended I(aP) interval for k+2 symbol (x at
			 // the end of iteration)
		    char nextSymbol = pattern.charAt(pattern.length() - (pattern.length() + 1) / 2);
		    int count = compressedIndex.countOf(nextSymbol);
		    // Backward-search step: the start takes symbols before motifStart, and the end takes
		    // symbols up to motifEnd inclusive.
		    motifStart = count + compressedIndex.rank(nextSymbol, motifStart - 1);
		    motifEnd = count + compressedIndex.rank(nextSymbol, motifEnd) - 1;
		}
	    }

	    // detect motif length
	    int motifLength = 0;
	    if (pattern.length() > 1 && pattern.length() % 2 == 1) { // Search
								     // stage
								     // (we
								     // have
								     // xP)
		int baseLength = (pattern.length() + 1) / 2;
		if (baseLength >= minMotifLength && baseLength <= maxMotifLength) {
		    // Single-symbol patterns keep motifLength at 0, so they are not reported at the motif
		    // check below.
		    if (!monoTandem)
			motifLength = baseLength;
		}
	    }

	    // at first step calculate C_k(ua) and C_1(au) for all possible a!=u
	    for (int i = 2; i < getAlphabet().size(); i++) {
		Symbol symbol = getAlphabet().getSymbol(i);
		
		int symbolCount = compressedIndex.countOf(symbol.toChar());
		int[] newRootStartEnds = new int[rootStartEnds.length];
		int last = newRootStartEnds.length - 1;
		
		// C_1(au)
		newRootStartEnds[0] = symbolCount + compressedIndex.rank(symbol.toChar(), rootStartEnds[0] - 1);
		// C_1(ua)
		newRootStartEnds[last] = symbolCount + compressedIndex.rank(symbol.toChar(), rootStartEnds[last] - 1);
		
		int tandemStart = newRootStartEnds[0];
		int tandemEnd = newRootStartEnds[last] - 1;

		// An empty range means no occurrence, so this symbol and its whole subtree are skipped.
		if (tandemEnd >= tandemStart) { // We have a tandems like a
						// x a (xP!) in the our BWT

		    // at second step calculate C_k(ua) for k!=1
		    for (int j = 1; j < last; j++) {
			// Equal bounds mark an empty range, and copying the previous bound keeps it empty
			// without a rank call.
			if (rootStartEnds[j] == rootStartEnds[j - 1]) {
			    newRootStartEnds[j] = newRootStartEnds[j - 1];
			} else {
			    newRootStartEnds[j] = symbolCount + compressedIndex.rank(symbol.toChar(), rootStartEnds[j] - 1);
			}
		    }

		    // A tandem is reported only if its range is not contained in the last reported one.
		    // The first call passes the index length as both bounds, so any start below it
		    // qualifies.
		    if (motifLength > 1
			    && (tandemStart < prevTandemStart || tandemEnd > prevTandemEnd)) { // Found
									       // tandem:
									       // xaaP

			// Search for optimal offset for all k such that
			// C_k(ua) is not empty
			for (int j = 0; j < newRootStartEnds.length - 1; j++) {
			    if (j != i) {

				for (int k = newRootStartEnds[j]; k <= newRootStartEnds[j + 1] - 1; k++) {
				    if (k < motifStart || k > motifEnd)
					continue;

				    int rankPrev = k;
				    int rank = rankPrev;
				    int count = 0;

				    // step back by whole motifs while staying
				    // inside the motif interval
				    do {
					rankPrev = rank;
					rank = rankPrev(rankPrev, motifLength);
					count++;
				    } while (rank >= motifStart && rank <= motifEnd);
				    if (count + 1 >= minTandemRatio) {
					int offset = 1;
					// Extends the repeat backward one symbol at a time while it keeps matching the
					// pattern from its end; offset-1 is the number of extra symbols.
					while (compressedIndex.symbolAt(rankPrev) == pattern.charAt(pattern.length() - offset)) {
					    rankPrev = compressedIndex.rankPrev(rankPrev);
					    offset++;
					}

					// Length counts count+1 whole motifs plus offset-1 extra matching symbols. For
					// example, motif 3, count 2 and offset 2 give 3*3+1 = 10.
					int tandemLength = motifLength * (count + 1) + (offset - 1);

					if (tandemLength >= minTandemLength) {
					    TandemArray tandemArray = new TandemArray(0, tandemLength, motifLength, rankPrev, k);
					    tandemArray.setMotif(pattern.substring(motifLength - offset, motifLength - offset + motifLength));

					    tandemArrays.add(tandemArray);

					    tandems++;

					    // These are int parameters, so the update reaches later symbols in this
					    // loop and deeper calls, not the caller.
					    prevTandemStart = tandemStart;
					    prevTandemEnd = tandemEnd;

					    if (pattern.equals("tagcatagca")) {
						LOGGER.info("TR");
					    }
					}
				    }
				}
			    }
			}
		    }

		    int nextLevel = 0;
		    if (symbol.toChar() == pattern.charAt(pattern.length() - level - 1)) { // Search
											   // stage
											   // (xP)
											   // only
			nextLevel = level + 1;
		    } else if (symbol.toChar() == pattern.charAt(pattern.length() - 1)) { // Update
											  // stage
											  // (xP
											  // -> xaP)
			nextLevel = 1;
		    }

		    // Recursion stops once fewer than minTandemRatio occurrences remain, or half the
		    // pattern reaches maxMotifLength. With a maximum of 6, a 12-symbol pattern stops.
		    if (motifEnd - motifStart + 1 >= minTandemRatio && pattern.length() / 2 < maxMotifLength) { // Update
														 // stage
			tandems += findTandemRepeats(symbol.toChar() + pattern, nextLevel, motifStart, motifEnd,
				newRootStartEnds, prevTandemStart, prevTandemEnd, monoTandem
					&& symbol.toChar() == pattern.charAt(0));
		    }
		} // else all ranges are empty => we can skip this symbol

	    }
	} catch (Exception e) {
	    LOGGER.error(e.getMessage(), e);
	    throw e;
	}

	return tandems;
    }

    /**
     * Steps zero or below return rank unchanged.
     */
    private int rankPrev(int rank, int steps) {
	while (steps-- > 0) {
	    rank = compressedIndex.rankPrev(rank);
	}
	return rank;
    }
}
