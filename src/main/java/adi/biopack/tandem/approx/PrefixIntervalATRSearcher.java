/*
 * Finds approximate tandem repeats of short period using a bidirectional index.
 * detectTandemRepeats seeds one interval per non-special symbol and chains the occurrences of each
 * symbol through prevRanks and prevDist. It then walks the tree of common prefixes depth first. At
 * each branching prefix, every occurrence whose preceding symbol differs from the next
 * occurrence's, at a small text distance, is tested by checkRepeatFlanks. Accepted repeats are
 * merged or trimmed against their neighbours in tandemMap. The prefix's chain is then split among
 * its children before the search descends.
 */
package adi.biopack.tandem.approx;

import adi.biopack.data.Alphabet;
import adi.biopack.data.bio.TandemArray;
import adi.biopack.index.IBidirectionalIndex;
import adi.biopack.index.RankRange;
import adi.biopack.tandem.AbstractTandemSearcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class PrefixIntervalATRSearcher extends AbstractTandemSearcher {

	// Additional logging information
	private final Logger LOGGER = Logger.getLogger(PrefixIntervalATRSearcher.class);
	
	// Genome index
	private final IBidirectionalIndex bidirectionalIndex;
	
	// Current tandem repeats
	private Collection<TandemArray> tandemArrays;
	
	// Max error percentage
	private final int maxErrorsPercentage = 4;
	
	// Profiling
	private int manycandidates = 0, lesscandidates = 0;
	/**
	 * Counts only the time spent in rankAll inside calculateChildRanges; it is logged in
	 * milliseconds.
	 */
	private long nanoTime = 0;
	
	// Reverse previous reference array
	private final int[] prevRanks;
	
	// Reverse previous reference width
	private final int[] prevDist;
	
	private final boolean enablePattern = false;
	
	/**
	 * Scratch map from the first reverse rank of each partition (an interval, or the gap before
	 * it) to a bucket number, so floorKey on any rank yields its bucket; both prev-rank methods
	 * clear and rebuild it.
	 */
	private final TreeMap<Integer, Integer> rangeMap;
	/**
	 * Accepted repeats keyed by text start; any code that moves a repeat's start removes and
	 * re-puts it so the key keeps matching.
	 */
	private final TreeMap<Integer, TandemRepeat> tandemMap;

	/**
	 * prevRanks and prevDist are indexed by reverse-index rank and start at -1. A non-negative
	 * prevRanks[r] is the next rank in the chain of occurrences of r's current prefix, and
	 * prevDist[r] is the text distance to it; a chain's last rank stores the negated head rank
	 * instead.
	 */
	public PrefixIntervalATRSearcher(IBidirectionalIndex bidirectionalIndex) {
		super(null);
		this.bidirectionalIndex = bidirectionalIndex;
		prevRanks = new int[bidirectionalIndex.length()];
		Arrays.fill(prevRanks, -1);
		prevDist = new int[bidirectionalIndex.length()];
		Arrays.fill(prevDist, -1);
		
		rangeMap = new TreeMap<Integer, Integer>();
		tandemMap = new TreeMap<Integer, TandemRepeat>();
	}

	@Override
	protected Alphabet getAlphabet() {
		return bidirectionalIndex.getAlphabet();
	}
	
	@Override
	public Collection<TandemArray> detectTandemRepeats() {
			
		tandemArrays = new ArrayList<TandemArray>();

		ArrayList<CommonPrefixInterval> commonPrefixIntervals = new ArrayList<CommonPrefixInterval>();
		
		for (int i = 0; i < getAlphabet().size(); i++) {
			
			if (getAlphabet().getSymbol(i).isSpecial()) {
				continue;
			}
			
			char symbol = getAlphabet().symbol(i);
			CommonPrefixInterval commonPrefixInterval = new CommonPrefixInterval();
			// For a single symbol the forward and reverse ranges coincide.
			commonPrefixInterval.forwardRange = bidirectionalIndex.symbolRange(symbol);
			commonPrefixInterval.reverseRange = bidirectionalIndex.symbolRange(symbol);
			
			// Range ends are inclusive, so start < end keeps only symbols occurring at least
			// twice, the minimum for a repeat.
			if (!getAlphabet().getSymbol(i).isSpecial() && commonPrefixInterval.forwardRange.start < commonPrefixInterval.forwardRange.end) {
				commonPrefixIntervals.add(commonPrefixInterval);
			}			
		}		
		
		// Must run before the descent: it builds the top-level chains and sets each seed's
		// rangeFirst, where calculateSecondaryPrevRanks later starts walking.
		calculatePrimaryPrevRanks(commonPrefixIntervals);
			
		for (CommonPrefixInterval commonPrefixInterval : commonPrefixIntervals) {
			calculateCommonPrefixIntervals(commonPrefixInterval);
		}
		
		for (TandemRepeat tandemRepeat : tandemMap.values()) {					
			int width = tandemRepeat.getEnd() - tandemRepeat.getStart() + 1;
			// Merging and trimming can shrink a repeat, so only those still spanning two full
			// copies are logged and counted.
			if (width >= 2 * tandemRepeat.length) {	
				LOGGER.debug(tandemRepeat.debug());				
				lesscandidates++;
			}
		}
		
		LOGGER.info("manycandidates = " + manycandidates);
		LOGGER.info("lesscandidates = " + lesscandidates);
		LOGGER.info("nanoTime = " + nanoTime / 1000000 + " [ms]");
		
		return tandemArrays;
	}
	
	/**
	 * Iterative depth-first search: the stack holds the path from the seed, so its size equals the
	 * current prefix length.
	 */
	private void calculateCommonPrefixIntervals(CommonPrefixInterval headerPrefixInterval) {
		
		ArrayList<CommonPrefixInterval> stack = new ArrayList<CommonPrefixInterval>(100);
		stack.add(headerPrefixInterval);
		
		while (stack.size() > 0) {
						
			CommonPrefixInterval commonPrefixInterval = stack.get(stack.size() - 1);
			// A null childList means not yet expanded; an empty one means every child has been
			// visited and the node can be popped.
			if (commonPrefixInterval.childList == null) {
				calculateChildRanges(commonPrefixInterval);
				// Only branching prefixes are processed; a single child keeps the chain head
				// inherited from its parent.
				if (commonPrefixInterval.childSize() > 1) {
					processCommonPrefixInterval(commonPrefixInterval, stack.size());
				}
			}				
			
			if (commonPrefixInterval.childSize() <= 0) {
				stack.remove(stack.size() - 1);
				continue;
			}
			
			// Children are consumed front to back; a child is descended into only if it occurs at
			// least twice and the depth is within maxMotifLength.
			CommonPrefixInterval childPrefixInterval = commonPrefixInterval.childList.remove(0);
			if (childPrefixInterval.forwardRange.start < childPrefixInterval.forwardRange.end && stack.size() <= maxMotifLength) {
				stack.add(childPrefixInterval);
			}
		}
	}
	
	private void calculateChildRanges(CommonPrefixInterval commonPrefixInterval) {
		long start = System.nanoTime();
		// rankAll returns, per symbol, the forward ranges in row 0 and the matching reverse ranges
		// in row 1; empty ranges have start > end.
		RankRange[][] rankRanges = bidirectionalIndex.rankAll(commonPrefixInterval.forwardRange, commonPrefixInterval.reverseRange);		
		nanoTime += System.nanoTime() - start;
		
		commonPrefixInterval.childList = new ArrayList<CommonPrefixInterval>(6);
	
		for (int i = 0; i < rankRanges[0].length; i++) {
			if (rankRanges[0][i].start > rankRanges[0][i].end) {
				continue;
			}
			CommonPrefixInterval longerPrefixInterval = new CommonPrefixInterval();
			longerPrefixInterval.forwardRange = rankRanges[0][i];						
			longerPrefixInterval.reverseRange = rankRanges[1][i];
			// Provisional head; calculateSecondaryPrevRanks overwrites it when this parent
			// branches.
			longerPrefixInterval.rangeFirst = commonPrefixInterval.rangeFirst;
			commonPrefixInterval.childList.add(longerPrefixInterval);
		}
	}

	/**
	 * lcp is the stack depth, i.e. the length of the prefix shared by every occurrence in the
	 * interval.
	 */
	private void processCommonPrefixInterval(CommonPrefixInterval commonPrefixInterval, int lcp) {
		
		if (lcp > 1) {
			
			// Only occurrence pairs closer than 10 positions are tested as periods.
			int maxDist = 10;
				
			for (int i = commonPrefixInterval.reverseRange.start; i <= commonPrefixInterval.reverseRange.end; i++) {
				
				// The distance must be at least the shared prefix, and the symbols before the two
				// occurrences must differ, so only the first position where their extensions
				// disagree is tested.
				if (prevDist[i] >= lcp 
						&& prevDist[i] < maxDist 
						&& bidirectionalIndex.getReverseIndex().symbolAt(i) != bidirectionalIndex.getReverseIndex().symbolAt(prevRanks[i])) {
					
					manycandidates++;					
					
					// Example: prevDist 9 gives k = 9 / 4 = 2 allowed errors and minLength = 9 / 3
					// = 3. By pigeonhole, a period of 9 with 2 mismatches keeps an exact run of 3,
					// so lcp must be within [3, 9).
					int k = prevDist[i] / maxErrorsPercentage;					
					int minLength = prevDist[i] / (k + 1);					
					
					if (lcp >= minLength && lcp < prevDist[i]) {
						
						TandemRepeat tandemRepeat = checkRepeatFlanks(commonPrefixInterval, i, prevRanks[i], 
								prevDist[i], lcp, k);																		
						
						if (tandemRepeat != null) {
							
							// The repeat is placed as two consecutive copies of its length,
							// starting at the text position of its rank.
							int start = bidirectionalIndex.getReverseIndex().suffixIndex(tandemRepeat.rank);
							tandemRepeat.setStart(start);						
							tandemRepeat.setEnd(start + tandemRepeat.length * 2 - 1);							
							
							// Merge or trim against the preceding repeat
							Map.Entry<Integer, TandemRepeat> floor = tandemMap.floorEntry(start);							
							// Overlap with the repeat starting at or before this one: equal
							// lengths merge into the earlier entry; otherwise the shorter of the
							// two gives way.
							if (floor != null && tandemRepeat.getStart() <= floor.getValue().getEnd()) {
								if (tandemRepeat.length == floor.getValue().length) {
									floor.getValue().setEnd(tandemRepeat.getEnd());
									tandemRepeat = floor.getValue();
								} else if (tandemRepeat.length < floor.getValue().length) {
									tandemRepeat.setStart(floor.getValue().getEnd() + 1);
								} else {
									floor.getValue().setEnd(tandemRepeat.getStart() - 1);
								}
							} 
							
							// Merge or trim against the following repeat
							Map.Entry<Integer, TandemRepeat> ceiling = tandemMap.higherEntry(start);
							// Overlap with the next repeat: an equal length absorbs it, and it is
							// removed because its key changes. If the new repeat is shorter, it
							// ends before the next one. If it is longer, the next one is pushed
							// past it and re-put only if non-empty.
							if (ceiling != null && tandemRepeat.getEnd() >= ceiling.getValue().getStart()) {								
								if (tandemRepeat.length == ceiling.getValue().length) {									
									tandemMap.remove(ceiling.getKey());
									ceiling.getValue().setStart(tandemRepeat.getStart());
									tandemRepeat = ceiling.getValue();
								} else if (tandemRepeat.length < ceiling.getValue().length) {
									tandemRepeat.setEnd(ceiling.getValue().getStart() - 1);
								} else {
									tandemMap.remove(ceiling.getKey());
									ceiling.getValue().setStart(tandemRepeat.getEnd() + 1);
									if (ceiling.getValue().getStart() <= ceiling.getValue().getEnd()) {
										tandemMap.put(ceiling.getValue().getStart(), ceiling.getValue());
									}
								}																
							}
							
							// Trimming may leave end < start, in which case the repeat is dropped.
							if (tandemRepeat.getStart() <= tandemRepeat.getEnd()) {
								tandemMap.put(tandemRepeat.getStart(), tandemRepeat);
							}
						}					
					}					
				}
			}
		}
		
		// Runs after the candidate checks, which still need this interval's own chain before it is
		// overwritten by the children's chains.
		calculateSecondaryPrevRanks(commonPrefixInterval, lcp);		
	}
	
	/**
	 * Buckets follow the seed intervals, with the gaps between them as extra buckets. Stepping
	 * rankPrev from rank 0 until it returns to 0, d counts steps. Each rank is linked to the
	 * previous rank seen in its bucket, with the step difference as the distance.
	 */
	private void calculatePrimaryPrevRanks(Collection<CommonPrefixInterval> commonPrefixIntervals) {

		rangeMap.clear();
		int j = 0;
		int last = 0;
		for (CommonPrefixInterval commonPrefixInterval : commonPrefixIntervals) {
			if (commonPrefixInterval.reverseRange.start > last) {
				rangeMap.put(last, j++);
			}			
			rangeMap.put(commonPrefixInterval.reverseRange.start, j++);			
			last = commonPrefixInterval.reverseRange.end + 1;				
		}
		
		int[] prevs = new int[j];
		Arrays.fill(prevs, -1);
		int[] firsts = new int[j];
		int[] dists = new int[j];
		
		int i = 0;
		int d = 0;
		do {				
			i = bidirectionalIndex.getReverseIndex().rankPrev(i);
			d++;			
			int index = rangeMap.get(rangeMap.floorKey(i));
			int prev = prevs[index];
			if (prev == -1) {
				firsts[index] = i;
			} else {												
				prevRanks[i] = prev;
				prevDist[i] = d - dists[index];				
			}			
			prevs[index] = i;
			dists[index] = d;
		} while (i != 0);
		
		Iterator<CommonPrefixInterval> iterator = commonPrefixIntervals.iterator();
		CommonPrefixInterval commonPrefixInterval = null;
		if (iterator.hasNext()) {
			commonPrefixInterval = iterator.next();
		}
		for (int k = 0; k < firsts.length; k++) {
			// The first rank seen in each bucket ends its chain by storing the negated last rank
			// seen, which becomes the chain head.
			prevRanks[firsts[k]] = 0 - prevs[k];			
			// Buckets and intervals ascend together, so the first bucket whose first rank reaches
			// an interval's start is that interval's own bucket.
			if (commonPrefixInterval != null && commonPrefixInterval.reverseRange.start <= firsts[k]) {
				commonPrefixInterval.rangeFirst = prevs[k];
				if (iterator.hasNext()) {
					commonPrefixInterval = iterator.next();
				}
			}
		}		
	}
	
	/**
	 * Walks the parent's chain from rangeFirst and relinks its ranks into one chain per child, in
	 * the same walking order.
	 */
	private void calculateSecondaryPrevRanks(CommonPrefixInterval commonPrefixInterval, int lcp) {
		
		rangeMap.clear();
		int j = 0;
		int last = 0;
		for (CommonPrefixInterval childPrefixInterval : commonPrefixInterval.childList) {
			if (childPrefixInterval.reverseRange.start > last) {
				rangeMap.put(last, j++);
			}			
			rangeMap.put(childPrefixInterval.reverseRange.start, j++);			
			last = childPrefixInterval.reverseRange.end + 1;
		}				
		
		int[] prevs = new int[j];
		Arrays.fill(prevs, -1);
		int[] firsts = new int[j];
		int[] dists = new int[j];
		
		int i = commonPrefixInterval.rangeFirst;
		int d = 0;
		
		do {						
			d++;
			int index = rangeMap.get(rangeMap.floorKey(i));			
			int prev = prevs[index];
			if (prev == -1) {
				firsts[index] = i;
			} else {												
				// Links the previous member of this child to the current rank, with the
				// accumulated distance.
				prevRanks[prev] = i;
				prevDist[prev] = dists[index];
			}			
			// dists[b] sums parent distances since bucket b was last hit. For example, parent
			// steps of 2 and 3 between two members of one child give distance 5.
			dists[index] = 0;
			prevs[index] = i;
			for (int k = 0; k < dists.length; k++) {
				dists[k] += prevDist[i];
			}			
			// prevRanks[i] is read before any later iteration overwrites it, because only
			// previously visited ranks are relinked.
			i = prevRanks[i];
		} while (i >= 0);
		
		Iterator<CommonPrefixInterval> iterator = commonPrefixInterval.childList.iterator();
		CommonPrefixInterval childPrefixInterval = null;
		if (iterator.hasNext()) {
			childPrefixInterval = iterator.next();
		}
		for (int k = 0; k < firsts.length; k++) {
			if (prevs[k] >= 0) {
				// The last member of each child chain stores the negated head and a distance of
				// -1, which makes the prevDist[i] >= lcp test fail for it.
				prevRanks[prevs[k]] = 0 - firsts[k];	
				prevDist[prevs[k]] = -1;
			}
			if (childPrefixInterval != null && childPrefixInterval.reverseRange.start <= firsts[k]) {
				childPrefixInterval.rangeFirst = firsts[k];
				if (iterator.hasNext()) {
					childPrefixInterval = iterator.next();
				}
			}
		}		
	}
	
	/**
	 * rank and prevRank are two occurrences dist apart that already share lcp symbols. Comparison
	 * alternates between the left and right sides, and lcp counts every compared position until it
	 * reaches dist.
	 */
	private TandemRepeat checkRepeatFlanks(CommonPrefixInterval interval, int rank, int prevRank, int dist, int lcp, int k) {
		
		char leftSymbol = bidirectionalIndex.getReverseIndex().symbolAt(rank);
		int leftRank = bidirectionalIndex.getReverseIndex().rankPrev(rank);
		char rightSymbol = bidirectionalIndex.getReverseIndex().symbolAt(prevRank);
		int rightRank = bidirectionalIndex.getReverseIndex().rankPrev(prevRank);
		
		// Right-extension ranges of both occurrences
		RankRange firstRange = new RankRange();
		firstRange.start = interval.forwardRange.start;
		firstRange.end = interval.forwardRange.end;
		// The offset of each occurrence inside the reverse range selects its row when
		// calculateRightRange narrows the forward range.
		int firstShift = rank - interval.reverseRange.start;
		firstShift = calculateRightRange(firstRange, firstShift);
		
		RankRange secondRange = new RankRange();
		secondRange.start = interval.forwardRange.start;
		secondRange.end = interval.forwardRange.end;
		int secondShift = prevRank - interval.reverseRange.start;
		secondShift = calculateRightRange(secondRange, secondShift);
		
	
		int errors = 1;
		lcp++;
		while (lcp < dist) {
			
			do {
				
				leftSymbol = bidirectionalIndex.getReverseIndex().symbolAt(leftRank);
				// Explicit LF step: occurrences of the symbol before leftRank, plus the number of
				// smaller symbols.
				leftRank = bidirectionalIndex.getReverseIndex().rank(leftSymbol, leftRank - 1) + bidirectionalIndex.getReverseIndex().countOf(leftSymbol);
				
				rightSymbol = bidirectionalIndex.getReverseIndex().symbolAt(rightRank);
				rightRank = bidirectionalIndex.getReverseIndex().rank(rightSymbol, rightRank - 1) + bidirectionalIndex.getReverseIndex().countOf(rightSymbol);
				
				lcp++;
			} while (leftSymbol == rightSymbol && lcp < dist); 																
			
			if (leftSymbol != rightSymbol) {
				errors++;
				if (errors > k) {
					return null;
				}
			}			
			
			// Reaching dist means a full period has been compared within the error budget.
			if (lcp >= dist) {
				return new TandemRepeat(rank, prevRank, lcp, errors);
			}
			
			do {				
				firstShift = calculateRightRange(firstRange, firstShift);
				secondShift = calculateRightRange(secondRange, secondShift);
				lcp++;				
			} while (firstRange.symbol == secondRange.symbol && lcp < dist); 							
			
			if (firstRange.symbol != secondRange.symbol) {
				errors++;
				if (errors > k) {
					return null;
				}
			}			
		}
				
		return new TandemRepeat(rank, prevRank, lcp, errors);
	}
	
	/**
	 * Narrows rankRange to its next symbol's range, choosing the symbol whose block of rows
	 * contains offset shift, and returns the offset within that block.
	 */
	protected int calculateRightRange(RankRange rankRange, int shift) {
		
		// A single row needs no counting: one LF step gives the symbol and the new row, with
		// offset 0.
		if (rankRange.start == rankRange.end) {
			rankRange.symbol = bidirectionalIndex.getForwardIndex().symbolAt(rankRange.start);	
			rankRange.start = bidirectionalIndex.getForwardIndex().rankPrev(rankRange.start);
			rankRange.end = rankRange.start;
			return 0;
		}
		
		int[] starts = bidirectionalIndex.getForwardIndex().rankAll(rankRange.start - 1);
		int[] ends = bidirectionalIndex.getForwardIndex().rankAll(rankRange.end);
		int result = shift;
		int total = 0;
		for (int i = 0; i < ends.length; i++) {			
			total += ends[i] - starts[i];
			// Example: a range holding 2 A's then 3 C's with shift 3. A's total 2 is not above 3,
			// so result becomes 1. C's total 5 exceeds 3, so C is chosen at offset 1.
			if (total > shift) {
				rankRange.symbol = bidirectionalIndex.getAlphabet().symbol(i);
				rankRange.start = bidirectionalIndex.countOf(rankRange.symbol) + starts[i];
				rankRange.end = bidirectionalIndex.countOf(rankRange.symbol) + ends[i] - 1;
				break;
			}
			result -= ends[i] - starts[i];
		}
		return result;
	}
	
	/**
	 * A common prefix's ranges in both indexes, its unvisited children, and the head of its
	 * occurrence chain.
	 */
	class CommonPrefixInterval {
		
		RankRange forwardRange;
		
		RankRange reverseRange;
		
		ArrayList<CommonPrefixInterval> childList;		
			
		/**
		 * Head rank of this prefix's chain through prevRanks; calculateSecondaryPrevRanks starts
		 * its walk here.
		 */
		int rangeFirst;
		
		int childSize() {
			return childList != null ? childList.size() : 0;
		}
	}	
}
