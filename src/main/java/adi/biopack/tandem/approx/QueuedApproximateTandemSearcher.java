/*
 * Enumerates patterns depth-first by backward search, prepending one non-special symbol at a time
 * and narrowing the pattern's inclusive forward rank range, and logs patterns whose range lies
 * inside the range of a pattern still on the recursion path. candidateStrings is shared by the
 * recursion as a stack: a pattern of three or more symbols with more than one preceding symbol is
 * pushed at index 0 before its extensions are explored and popped afterwards. The counters
 * manycandidates and lesscandidates are read only by the log lines at the end of
 * detectTandemRepeats.
 */
package adi.biopack.tandem.approx;

import adi.biopack.data.Alphabet;
import adi.biopack.data.bio.TandemArray;
import adi.biopack.index.IBidirectionalIndex;
import adi.biopack.index.RankNextCompressedIndex;
import adi.biopack.index.RankRange;
import adi.biopack.tandem.AbstractTandemSearcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class QueuedApproximateTandemSearcher extends AbstractTandemSearcher {

	private final Logger LOGGER = Logger.getLogger(QueuedApproximateTandemSearcher.class);

	private final IBidirectionalIndex bidirectionalIndex;

	private Collection<TandemArray> tandemArrays;

	/**
	 * Patterns on the current recursion path, innermost first; findTandemArrays adds and removes
	 * at index 0 in matched pairs, so the list is empty again once the search returns normally.
	 */
	private List<CandidateString> candidateStrings;

	private final int maxErrorsPercentage = 4;

	/**
	 * Counts containments found by checkTandemArrays and rank hits from the single-occurrence
	 * walks in findTandemArrays.
	 */
	private int manycandidates = 0;

	/**
	 * Incremented in checkSeed when a seed stays within k errors over its whole distance.
	 */
	private int lesscandidates = 0;

	public QueuedApproximateTandemSearcher(
			IBidirectionalIndex bidirectionalIndex) {
		// The superclass gets null; the alphabet is read from the bidirectional index through the
		// getAlphabet override instead.
		super(null);
		this.bidirectionalIndex=bidirectionalIndex;
	}
	
	@Override
	protected Alphabet getAlphabet() {
		return bidirectionalIndex.getAlphabet();
	}
	
	@Override
	public Collection<TandemArray> detectTandemRepeats() {
		// Both collections are recreated, so a repeated call starts from an empty stack and fresh
		// results.
		tandemArrays = new ArrayList<TandemArray>();
		candidateStrings = new ArrayList<CandidateString>();
		// null starts the recursion from the range of every single non-special symbol.
		findTandemArrays(null);
		LOGGER.info("manycandidates = "+manycandidates);
		LOGGER.info("lesscandidates = "+lesscandidates);
		return tandemArrays;
	}

	/**
	 * Once mainString is non-null, the index is read through a cast to RankNextCompressedIndex, so
	 * any other index type fails with a ClassCastException.
	 */
	private void findTandemArrays(CandidateString mainString) {
		
		// A pattern one symbol longer than maxMotifLength returns at once, without being stacked
		// or extended.
		if (mainString!=null && mainString.pattern.length()>maxMotifLength) return;
		
		int[] starts = null;
		int[] ends = null;
		int count = 0;
		if (mainString!=null) {
			if (mainString.pattern.length()>4) checkTandemArrays(mainString);
			// ends[i]-starts[i] is taken as the number of occurrences of alphabet symbol i inside
			// the range start..end; starts and ends are indexed by the same position i as the loop
			// below.
			starts = ((RankNextCompressedIndex) bidirectionalIndex).compressedIndex.rankAll(mainString.forwardRange.start-1);
			ends = ((RankNextCompressedIndex) bidirectionalIndex).compressedIndex.rankAll(mainString.forwardRange.end);
			// count is the number of symbols occurring there, e.g. ranks {3,1,3} at end minus
			// {3,0,1} at start-1 give count 2.
			for (int i=0; i<starts.length; i++) if (ends[i]-starts[i]>0) count++;
			// Only branching patterns of length three or more are pushed; otherwise count becomes
			// -1, so the pop at the end is skipped and each push stays matched by exactly one pop.
			if (mainString.pattern.length()>2 && count>1) candidateStrings.add(0, mainString);
			else count = -1;
		}
		
		for (int i=0; i<getAlphabet().size(); i++) 
			if (!getAlphabet().getSymbol(i).isSpecial()) {
			
			char symbol = getAlphabet().symbol(i);
			CandidateString symbolString = new CandidateString();
			if (mainString==null) {
				symbolString.pattern = symbol+"";
				symbolString.forwardRange = bidirectionalIndex.symbolRange(symbol);
			} else {
				symbolString.pattern = symbol+mainString.pattern;
				symbolString.forwardRange = mainString.forwardRange.clone();
				// Backward-search step: with countOf(symbol)=5, starts[i]=2 and ends[i]=4, the new
				// inclusive range is 7..8, two occurrences; equal ranks give end below start, an
				// empty range that is neither recursed into nor walked.
				symbolString.forwardRange.start = 
					((RankNextCompressedIndex) bidirectionalIndex).compressedIndex.countOf(symbol)+starts[i];
				symbolString.forwardRange.end = 
					((RankNextCompressedIndex) bidirectionalIndex).compressedIndex.countOf(symbol)+ends[i]-1;
			}
			
			// More than one occurrence recurses; exactly one occurrence (start equal to end) walks
			// that single position leftwards instead.
			if (symbolString.forwardRange.start<symbolString.forwardRange.end) findTandemArrays(symbolString);
			else if (symbolString.forwardRange.start==symbolString.forwardRange.end) {
				int rank = symbolString.forwardRange.start;
				int distance=0;
				// Takes maxMotifLength steps; each rankPrev moves one text position left, and
				// every stacked pattern whose range holds that rank is logged and counted.
				while (distance++<maxMotifLength) {
					rank = bidirectionalIndex.rankPrev(rank);
					for (CandidateString candidateString : candidateStrings) {
						if (rank>=candidateString.forwardRange.start 
								&& rank<=candidateString.forwardRange.end) {
							LOGGER.debug("Seed of the pattern: "+candidateString.pattern);
							manycandidates++;
						}
					}
				}
			}
		}
		
		// count above 1 only if mainString was pushed above, so this pops exactly that entry.
		if (count>1) candidateStrings.remove(0);
		
	}

	/**
	 * Counts every stacked pattern whose forward range encloses mainString's range.
	 */
	private void checkTandemArrays(
			CandidateString mainString) {
		int patternLength = mainString.pattern.length();
		for (CandidateString candidateString : candidateStrings) {
			if (mainString.forwardRange.start>=candidateString.forwardRange.start 
					&& mainString.forwardRange.end<=candidateString.forwardRange.end) {
				LOGGER.debug("Seed of the pattern: "+candidateString.pattern+" >"+mainString.pattern);
				manycandidates++;
			}
		}
	}

	/**
	 * Compares two positions in step, going left through the forward index and, after a mismatch,
	 * right through the reverse index, switching sides at each mismatch. errors starts at 1 for
	 * the central position. The body runs distance+1 times unless errors exceed k: with distance 2
	 * the test sees 2, 1, 0 and leaves distance at -1, which alone marks a full run.
	 */
	private void checkSeed(int rank, int prevRank, int distance, 
			int reverseRank, int reversePrevRank, String pattern, int k) {
		
		boolean isDebug = LOGGER.isDebugEnabled();
		StringBuffer left = null;
		StringBuffer right = null;
		if (isDebug) {
			left = new StringBuffer();
			left.append("["+pattern+"]");
			right = new StringBuffer();
			right.append("["+pattern+"]");
		}

		// mismatches for central pattern position
		int errors = 1;
		boolean goLeft = true;
		// Taken before the loop counts distance down, so the extension windows include the pattern
		// and the central position.
		int dist = distance+pattern.length()+1; // + central region 
		
		do {
			if (goLeft) {
				if (isDebug) {
					left.insert(0, bidirectionalIndex.symbolAt(rank));
					right.insert(0, bidirectionalIndex.symbolAt(prevRank));
				}
				rank = bidirectionalIndex.rankPrev(rank);
				prevRank = bidirectionalIndex.rankPrev(prevRank);
				if (bidirectionalIndex.symbolAt(rank)!=
					bidirectionalIndex.symbolAt(prevRank)) {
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
				if (bidirectionalIndex.reverseSymbolAt(reverseRank)!=
					bidirectionalIndex.reverseSymbolAt(reversePrevRank)) {
					errors++;
					goLeft = true;
				}
			}
		} while (distance-->0 && errors<=k);
		
		if (distance==-1 && errors<=k) {
			lesscandidates++;
			if (isDebug) {
				LOGGER.debug("Tandem repeat "+errors+": "+left.toString()+" | "+right.toString());
			}
			extendTandemRepeat(rank, prevRank, dist, reverseRank, reversePrevRank, k);
		}
		
	}
	
	/**
	 * Each left pass compares distance+1 position pairs, starting where the previous pass stopped
	 * because rank and prevRank are never reset; passes repeat while one stays within k
	 * mismatches, and then the same is done to the right through the reverse index.
	 */
	private void extendTandemRepeat(int rank, int prevRank, int distance, 
			int reverseRank, int reversePrevRank, int k) {
		
		boolean isDebug = LOGGER.isDebugEnabled();
		boolean extended = false;
		
		do {
			int errors = 0;
			int dist = distance;
			extended = false;
			// left
			do {
				if (bidirectionalIndex.symbolAt(rank)!=
					bidirectionalIndex.symbolAt(prevRank)) errors++;
				rank = bidirectionalIndex.rankPrev(rank);
				prevRank = bidirectionalIndex.rankPrev(prevRank);
			} while (dist--> 0 && errors<=k);
			if (dist==-1 && errors<=k) {
				
				if (isDebug) 
					LOGGER.debug("Tandem repeat extended to left by 1 with "+(errors-1)+" errors");
				
				extended = true;
			}
		} while (extended);
		
		do {
			int errors = 0;
			int dist = distance;
			extended = false;
			// right
			do {
				if (bidirectionalIndex.reverseSymbolAt(reverseRank)!=
					bidirectionalIndex.reverseSymbolAt(reversePrevRank)) errors++;
				reverseRank = bidirectionalIndex.reverseRankPrev(reverseRank);
				reversePrevRank = bidirectionalIndex.reverseRankPrev(reversePrevRank);
			} while (dist--> 0 && errors<=k);
			if (dist==-1 && errors<=k) {
				
				if (isDebug) 
					LOGGER.debug("Tandem repeat extended to right by 1 with "+(errors-1)+" errors");
				
				extended = true;
			}
		} while (extended);
		
	}

	/**
	 * A pattern with its inclusive forward rank range; start equal to end means a single
	 * occurrence.
	 */
	class CandidateString {
		String pattern;
		RankRange forwardRange;
		RankRange reverseRange;
	}

}
