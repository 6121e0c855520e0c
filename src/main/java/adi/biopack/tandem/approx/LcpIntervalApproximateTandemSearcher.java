/*
 * Finds repeat candidates by walking the lcp-interval tree of a suffix array bottom-up, counting
 * pairs of suffixes in an interval whose symbols at their rows differ and whose text positions lie
 * more than the interval's lcp but fewer than 50 apart. detectTandemRepeats drives a stack over
 * the lcp array and hands each closed interval to processLcpInterval. That method merges its
 * children's position-to-row maps into its own and probes them through checkMaximalRepeat.
 * Intervals with a hit get their shared prefix spelled out through the reverse index. Child maps
 * are cleared and nulled once the parent has consumed them.
 */
package adi.biopack.tandem.approx;

import adi.biopack.data.Alphabet;
import adi.biopack.data.Symbol;
import adi.biopack.data.bio.TandemArray;
import adi.biopack.index.IBidirectionalIndex;
import adi.biopack.tandem.AbstractTandemSearcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Stack;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class LcpIntervalApproximateTandemSearcher extends AbstractTandemSearcher {

	// Additional logging information
	private final Logger LOGGER = Logger.getLogger(LcpIntervalApproximateTandemSearcher.class);
	
	// Genome index
	private final IBidirectionalIndex bidirectionalIndex;
	
	// Current tandem repeats
	private Collection<TandemArray> tandemArrays;
	
	// Max error percentage
	private final int maxErrorsPercentage = 4;
	
	// Profiling
	private int manycandidates = 0, lesscandidates = 0;
	private final long estimatedTime = 0;
	
	// Suffix array
	private final int[] suffixArray;
	
	// LCP array
	private final int[] lcp;

	/**
	 * suffixArray and lcp are indexed by the same suffix-array row; lcp is copied so a sentinel
	 * can be appended.
	 */
	public LcpIntervalApproximateTandemSearcher(	
		IBidirectionalIndex bidirectionalIndex,
		int[] suffixArray,		
		int[] lcp) {
		super(null);
		this.bidirectionalIndex = bidirectionalIndex;
		this.suffixArray = suffixArray;		
		// Extra trailing zero closes all remaining intervals
		this.lcp = new int[lcp.length + 1];
		System.arraycopy(lcp, 0, this.lcp, 0, lcp.length);
		this.lcp[lcp.length] = 0;
	}

	@Override
	protected Alphabet getAlphabet() {
		return bidirectionalIndex.getAlphabet();
	}
	
	@Override
	public Collection<TandemArray> detectTandemRepeats() {
		
		tandemArrays = new ArrayList<TandemArray>();
				
		// Stack of currently open LCP intervals
		Stack<LcpInterval> currentIntervals = new Stack<LcpInterval>();
		LcpInterval previousInterval = null;
		// The root interval has lcp 0, so while lcp values are non-negative it is never popped,
		// and therefore never processed.
		currentIntervals.push(new LcpInterval(0, 0, -1, null));
	
		for (int i = 1; i < lcp.length; i++) {
			int lb = i - 1;
			// Each interval whose lcp exceeds lcp[i] closes at row i-1; lb moves back to the
			// leftmost popped interval so an interval opened at this row starts there. Example:
			// lcp [_,2,3,0] opens (2,lb 0) and (3,lb 1), then at i=3 closes [1,2] and [0,2].
			while (lcp[i] < currentIntervals.peek().lcp) {
				currentIntervals.peek().rb = i - 1;
				previousInterval = currentIntervals.pop();
			    processLcpInterval(previousInterval);
			    lb = previousInterval.lb;
				// The popped interval joins the next one only if that one stays open; otherwise it
				// is held in previousInterval and becomes the first child of the interval pushed
				// next.
				if (lcp[i] <= currentIntervals.peek().lcp) {
					currentIntervals.peek().childList.add(previousInterval);
					previousInterval = null;
				}
			}
			if (lcp[i] > currentIntervals.peek().lcp) {
				if (previousInterval != null) {											
					currentIntervals.push(new LcpInterval(lcp[i], lb, -1, previousInterval));
					previousInterval = null;
				} else {
					currentIntervals.push(new LcpInterval(lcp[i], lb, -1, null));
				}
			}
		}
						
		LOGGER.info("manycandidates = " + manycandidates);
		LOGGER.info("lesscandidates = " + lesscandidates);
		LOGGER.info("estimatedTime = " + estimatedTime + " [ms]");
		
		return tandemArrays;
	}
	
	protected void processLcpInterval(LcpInterval interval) {

		// Skip intervals with lcp below 2
		if (interval.lcp < 2) {
			interval.suffixMap.clear();
			interval.childList.clear();
			return;
		}
		
		boolean hasMaximalRepeat = false;
		
		if (interval.childList.isEmpty()) {
			
			// Leaf interval: compare all pairs of suffixes
			for (int i = interval.lb; i <= interval.rb; i++) {
				
				// Compares symbols at suffix-array rows i and j for every pair in the interval.
				char symbol = bidirectionalIndex.getForwardIndex().symbolAt(i);
				
				for (int j = i + 1; j <= interval.rb; j++) {
					
					char character = bidirectionalIndex.getForwardIndex().symbolAt(j);
					if (symbol != character) {						
						int dist = Math.abs(suffixArray[i] - suffixArray[j]);
						if (dist < 50 && dist > interval.lcp) {							
							LOGGER.debug("maximal repeat of length " + interval.lcp + " between " + i + ":" + j);							
							hasMaximalRepeat = true;
							lesscandidates++;
						}
					}
				}
				
				// Keys are text positions and values are rows, so TreeMap neighbours are the
				// nearest occurrences in the text.
				interval.suffixMap.put(suffixArray[i], i);
			}
		
		} else {
			
			int lastRange = interval.rb;
			
			// Fill gaps between child intervals with singleton intervals
			for (int i = interval.childList.size(); i > 0; i--) {
				
				LcpInterval loopInterval = interval.childList.get(i - 1);
				for (int j = lastRange; j > loopInterval.rb; j--) {
					LcpInterval lcpInterval = new LcpInterval(-1, j, j, null);
					lcpInterval.suffixMap.put(suffixArray[j], j);					
					// Inserting descending j at index i leaves the rows ascending after child i-1.
					// For lb 0, rb 7 and children [1,2],[4,5], the list becomes
					// 0,[1,2],3,[4,5],6,7.
					interval.childList.add(i, lcpInterval);				
				}						
				lastRange = loopInterval.lb - 1;						
			}						
			// Rows left of the first child are inserted at index 0 in descending order, which also
			// keeps them ascending.
			for (int j = lastRange; j >= interval.lb; j--) {
				LcpInterval lcpInterval = new LcpInterval(-1, j, j, null);
				lcpInterval.suffixMap.put(suffixArray[j], j);					
				interval.childList.add(0, lcpInterval);				
			}
			
			// Children are merged right to left. The rightmost only seeds the map, and each other
			// child's rows are checked against the nearest positions on either side from children
			// to their right. Only pairs from different children are compared.
			for (int i = interval.childList.size(); i > 0; i--) {
			
				LcpInterval loopInterval = interval.childList.get(i - 1);
				
				if (i != interval.childList.size()) {
													
					for (int j = loopInterval.lb; j <= loopInterval.rb; j++) {
							
						int suffix = suffixArray[j];
						char symbol = bidirectionalIndex.getForwardIndex().symbolAt(j);					
						
						if (checkMaximalRepeat(interval.lcp, j, suffix, symbol, interval.suffixMap, true)) {
							hasMaximalRepeat = true;
						}
						
						if (checkMaximalRepeat(interval.lcp, j, suffix, symbol, interval.suffixMap, false)) {
							hasMaximalRepeat = true;
						}		
					}
					
					interval.suffixMap.putAll(loopInterval.suffixMap);
				} else {	
					interval.suffixMap.putAll(loopInterval.suffixMap);				
				}
				
				// The merged child map is no longer read, so it is released.
				loopInterval.suffixMap.clear();
				loopInterval.suffixMap = null;
			}								
		}
		
		// If prefix is right-maximal
		if (hasMaximalRepeat) {
			manycandidates++;					
			
			// Make forward search
			int reverseStart = 0;
			int reverseEnd = bidirectionalIndex.length() - 1;
			
			// Detected pattern
			StringBuffer pattern = new StringBuffer();
			
			int start = 0;
			int end = bidirectionalIndex.length() - 1;
			
			int lcp = interval.lcp;
			// Spells the interval's lcp-length prefix one symbol at a time. Each step picks the
			// symbol whose forward sub-range contains row lb.
			while (lcp-- > 0) {	
				
				int total = 0;
				
				for (int i = 0; i < getAlphabet().size(); i++) {														
					Symbol symbol = getAlphabet().getSymbol(i);
					
					// Rank differences give the symbol's occurrences inside the current reverse
					// range. Their count equals the size of that symbol's forward sub-range.
					int symbolStart = bidirectionalIndex.getReverseIndex().rank(symbol.getSymbol(), reverseStart - 1); 						
					int symbolEnd = bidirectionalIndex.getReverseIndex().rank(symbol.getSymbol(), reverseEnd) - 1;					
					if (symbolEnd >= symbolStart) {
						
						// Example: with start 10, lb 14 and counts a=3, c=0, g=5, the a range ends
						// before row 14 (10+3 is not above 14), c is skipped, and g (10+3+5=18) is
						// chosen. That gives start 13 and end 17.
						if (total + start + symbolEnd - symbolStart + 1 > interval.lb) {
							
							pattern.append(symbol.getSymbol());
							// countOf plus the rank bounds gives the reverse range extended by
							// this symbol.
							reverseStart = bidirectionalIndex.getReverseIndex().countOf(symbol.getSymbol()) + symbolStart;
							reverseEnd = bidirectionalIndex.getReverseIndex().countOf(symbol.getSymbol()) + symbolEnd;
							
							end = start + total + (symbolEnd - symbolStart);
							start += total;						
							
							break;
						}
						total += symbolEnd - symbolStart + 1;
					}
				}							
			}
		
			interval.pattern = pattern;
		}						
	}
	
	/**
	 * Looks up the nearest text position above (higher) or below suffix. It returns true when the
	 * symbol at that position's row differs from symbol and the gap is strictly between lcp and
	 * 50.
	 */
	protected boolean checkMaximalRepeat(int lcp, int index, int suffix, char symbol, TreeMap<Integer, Integer> suffixMap, boolean higher) {
		Integer refSuffix = higher ? suffixMap.higherKey(suffix) : suffixMap.lowerKey(suffix);
		if (refSuffix != null) {
			Integer refIndex = suffixMap.get(refSuffix);
			char character = bidirectionalIndex.getForwardIndex().symbolAt(refIndex);																				
			if (symbol != character) {												
				int dist = higher ? refSuffix - suffix : suffix - refSuffix;
				if (dist < 50 && dist > lcp) {							
					LOGGER.debug("maximal repeat of length " + lcp + " between " + index + ":" + refIndex);
					lesscandidates++;
					return true;
				}
			}													
		}
		return false;
	}
}
