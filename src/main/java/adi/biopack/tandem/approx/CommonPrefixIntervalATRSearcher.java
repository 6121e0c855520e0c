/*
 * Finds candidate approximate tandem repeats by a depth-first walk over intervals of a
 * bidirectional index whose suffixes share a common prefix. detectTandemRepeats starts one walk
 * per non-special symbol occurring at least twice. calculateCommonPrefixpIntervals expands
 * intervals into one-symbol-longer children on an explicit stack and processes each interval after
 * its children. processCommonPrefixInterval merges the children's position maps bottom-up; before
 * each merge, checkNeighboringIndexes pairs nearby occurrences, and compareMaximalRepeatFlanks
 * extends those pairs counting mismatches.
 */
package adi.biopack.tandem.approx;

import adi.biopack.data.Alphabet;
import adi.biopack.data.bio.TandemArray;
import adi.biopack.index.IBidirectionalIndex;
import adi.biopack.index.RankRange;
import adi.biopack.sort.BinarySortedMap;
import adi.biopack.tandem.AbstractTandemSearcher;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public class CommonPrefixIntervalATRSearcher extends AbstractTandemSearcher { 
	private final Logger LOGGER = 
		Logger.getLogger(CommonPrefixIntervalATRSearcher.class); 
	private final IBidirectionalIndex bidirectionalIndex; 
	private Collection<TandemArray> tandemArrays; 
	private final int maxErrorsPercentage = 4; 
	private int manycandidates = 0; 
	private int lesscandidates = 0; 
	/**
	 * Total nanoseconds spent merging child suffix maps, logged in milliseconds.
	 */
	private long nanoTime = 0; 
	private final int[] suffixArray; 

	public CommonPrefixIntervalATRSearcher( 
		IBidirectionalIndex bidirectionalIndex, int[] suffixArray) { 
		super(null); // nije nuzno za ovaj algoritam 
		this.bidirectionalIndex = bidirectionalIndex; 
		this.suffixArray = suffixArray; 
	} 

	/**
	 * Takes the alphabet from the bidirectional index, since null is passed as the base class's
	 * index.
	 */
	@Override
	protected Alphabet getAlphabet() { 
		return bidirectionalIndex.getAlphabet(); 
	}

	@Override
	public Collection<TandemArray> detectTandemRepeats() { 
		tandemArrays = new ArrayList<TandemArray>(); 
		for(int i = 0; i < getAlphabet().size(); i++) { 
			if(! getAlphabet().getSymbol(i).isSpecial()) { 
				char symbol = getAlphabet().symbol(i); 
				CommonPrefixInterval commonPrefixInterval = new CommonPrefixInterval(); 
				commonPrefixInterval.forwardRange = 
					bidirectionalIndex.symbolRange(symbol); 
				commonPrefixInterval.reverseRange = 
					bidirectionalIndex.symbolRange(symbol); 
				commonPrefixInterval.index = 0; 
				if(! getAlphabet().getSymbol(i).isSpecial() && 
					commonPrefixInterval.forwardRange.start < 
						commonPrefixInterval.forwardRange.end) { 
					calculateCommonPrefixpIntervals(commonPrefixInterval); 
				} 
			} 
		} 
		LOGGER.info("manycandidates = " + manycandidates); 
		LOGGER.info("lesscandidates = " + lesscandidates); 
		LOGGER.info("nanoTime = " + (nanoTime / 1000000) + " [ms]"); 
		return tandemArrays; 
	} 

	/** 
	 * Izracunavanje intervala sufiksa na koje se nadovezuje prosledjeni, 
	 * i to u pravcu pretrage u dubinu. 
	 * @param headerPrefixInterval 
	 */ 
	private void calculateCommonPrefixpIntervals(CommonPrefixInterval headerPrefixInterval) { 
		ArrayList<CommonPrefixInterval> stack = new ArrayList<CommonPrefixInterval>(100); 
		stack.add(headerPrefixInterval); 
		while(stack.size() > 0) { 
			CommonPrefixInterval commonPrefixInterval = stack.get(stack.size() - 1); 
			// index 0 marks an interval not yet expanded; it is incremented before the interval is
			// seen again, so children are computed once.
			if(commonPrefixInterval.index == 0) { 
				// inicijalniziramo listu intervala sufiksa 
				RankRange[][] rankRanges = bidirectionalIndex.rankAll( 
					commonPrefixInterval.forwardRange, commonPrefixInterval.reverseRange);
				// rankRanges[0] and rankRanges[1] hold, per alphabet symbol, the forward and
				// reverse ranges of the prefix lengthened by that symbol; empty ones are dropped.
				for(int i = 0; i < rankRanges[0].length; i++) { 
					if(rankRanges[0][i].start <= rankRanges[0][i].end) { 
						CommonPrefixInterval longerPrefixInterval = new CommonPrefixInterval(); 
						longerPrefixInterval.forwardRange = rankRanges[0][i]; 
						longerPrefixInterval.reverseRange = rankRanges[1][i]; 
						longerPrefixInterval.index = 0; 
						commonPrefixInterval.childList.add(longerPrefixInterval); 
					} 
				} 
			} 
			// All children done: the interval is popped. One with exactly one child is skipped, as
			// its prefix always continues with the same symbol; the stack depth, equal to the
			// prefix length, is passed as lcp.
			if(commonPrefixInterval.index >= commonPrefixInterval.childList.size()) { 
				if(commonPrefixInterval.childList.size() != 1) 
					processCommonPrefixInterval(commonPrefixInterval, stack.size()); 
				stack.remove(stack.size() - 1); 
			} else { 
				CommonPrefixInterval childPrefixInterval = 
					commonPrefixInterval.childList.get(commonPrefixInterval.index); 
				commonPrefixInterval.index++; 
				// A child with a single occurrence, or beyond maxMotifLength depth, is not
				// visited, so its childList stays empty.
				if(childPrefixInterval.forwardRange.start < childPrefixInterval.forwardRange.end && 
					stack.size() <= maxMotifLength) { 
					stack.add(childPrefixInterval); 
				} 
			} 
		} 
	} 

	private void processCommonPrefixInterval( 
		CommonPrefixInterval commonPrefixInterval, int lcp) { 
		// Prefixes shorter than two symbols are not searched; maps and children are released.
		if(lcp < 2) { 
			commonPrefixInterval.suffixMap.clear(); 
			commonPrefixInterval.childList.clear(); 
			return; 
		} 
		ArrayList<TandemRepeat> maximalRepeats = new ArrayList<TandemRepeat>(); 
		// Children run last to first, and each child's rows are compared against the map of
		// children already merged before its own are added, so suffixes meet only suffixes from
		// other children.
		for(int i = commonPrefixInterval.childList.size(); i > 0; i--) { 
			CommonPrefixInterval loopPrefixInterval = commonPrefixInterval.childList.get(i - 1); 
			if(i != commonPrefixInterval.childList.size()) { 
				for(int j = loopPrefixInterval.reverseRange.start; 
					j <= loopPrefixInterval.reverseRange.end; j++) { 
					int suffix = this.suffixArray[j]; 
					char symbol = bidirectionalIndex.getReverseIndex().symbolAt(j); 
					checkNeighboringIndexes(lcp, j, suffix, symbol, 
						commonPrefixInterval.suffixMap, maximalRepeats); 
				}
			} 
			// a child not descended into, or with a single child, has no suffix map: take all its suffixes 
			if(loopPrefixInterval.childList.size() <= 1) { 
				for(int j = loopPrefixInterval.reverseRange.start; 
					j <= loopPrefixInterval.reverseRange.end; j++) { 
					commonPrefixInterval.suffixMap.put(this.suffixArray[j], j); 
				} 
			} else { 
				// The child's map is moved into the parent and dropped, so it is not kept twice.
				long nano = System.nanoTime(); 
				commonPrefixInterval.suffixMap.putAll(loopPrefixInterval.suffixMap); 
				nanoTime += System.nanoTime() - nano; 
				loopPrefixInterval.suffixMap.clear(); 
				loopPrefixInterval.suffixMap = null; 
			} 
		} 
		for(TandemRepeat tandemRepeat : maximalRepeats) { 
			int k = 2; 
			compareMaximalRepeatFlanks(commonPrefixInterval, tandemRepeat, lcp, k); 
		} 
	} 

	/** 
	 * Extends both occurrences of a maximal repeat alternately to the left 
	 * and to the right, counting mismatches until k is reached or the 
	 * repeat length is covered. 
	 */ 
	private void compareMaximalRepeatFlanks(CommonPrefixInterval interval, TandemRepeat tandemRepeat, int lcp, int k) { 
		int firstRank = tandemRepeat.rank; 
		char firstSymbol = bidirectionalIndex.getReverseIndex().symbolAt(firstRank); 
		firstRank = bidirectionalIndex.getReverseIndex().rankPrev(firstRank); 
		int secondRank = tandemRepeat.prevRank; 
		char secondSymbol = bidirectionalIndex.getReverseIndex().symbolAt(secondRank); 
		secondRank = bidirectionalIndex.getReverseIndex().rankPrev(secondRank); 
		RankRange firstRange = new RankRange(); 
		firstRange.start = interval.forwardRange.start; 
		firstRange.end = interval.forwardRange.end; 
		// Offset of the occurrence inside the interval's reverse range; calculateRightRange uses
		// it to pick the forward sub-range holding that occurrence after one step right.
		int firstShift = tandemRepeat.rank - interval.reverseRange.start; 
		firstShift = calculateRightRange(firstRange, firstShift); 
		RankRange secondRange = new RankRange(); 
		secondRange.start = interval.forwardRange.start; 
		secondRange.end = interval.forwardRange.end; 
		int secondShift = tandemRepeat.prevRank - interval.reverseRange.start; 
		secondShift = calculateRightRange(secondRange, secondShift); 
		// errors starts at 1 and length at lcp + 1, so with k = 2 the first further mismatch ends
		// the comparison.
		int errors = 1; 
		int length = lcp + 1;  
		outer: 
		while(true) { 
			firstSymbol = bidirectionalIndex.getReverseIndex().symbolAt(firstRank); 
			firstRank = bidirectionalIndex.getReverseIndex().rankPrev(firstRank); 
			secondSymbol = bidirectionalIndex.getReverseIndex().symbolAt(secondRank); 
			secondRank = bidirectionalIndex.getReverseIndex().rankPrev(secondRank); 
			length++; 
			// Leftward steps stop on a mismatch or once length reaches the repeat length, the
			// latter counted in lesscandidates; after a tolerated mismatch the comparison switches
			// to the right.
			if(firstSymbol != secondSymbol || length >= tandemRepeat.length) { 
				if(firstSymbol != secondSymbol) { 
					errors++; 
					if(errors >= k) 
						break; 
				} else { 
					if(length >= tandemRepeat.length) { 
						lesscandidates++; 
						break; 
					} 
				} 
				// Extends both occurrences rightward; a mismatch below k returns to the left side,
				// and reaching the repeat length ends with a hit.
				while(true) { 
					firstShift = calculateRightRange(firstRange, firstShift); 
					secondShift = calculateRightRange(secondRange, secondShift); 
					length++;  
					if(firstRange.symbol == secondRange.symbol && 
						length < tandemRepeat.length) 
						continue; 
					if(firstRange.symbol != secondRange.symbol) { 
						errors++; 
						if(errors < k) 
							continue outer; 
					} else { 
						if(length >= tandemRepeat.length) 
							lesscandidates++;  
						else 
							continue outer; 
					} 
					break; 
				} 
				break;  
			} 
		} 
	} 

	/** 
	 * Moves the range one symbol to the right and returns the remaining shift 
	 * within the new range. 
	 */ 
	protected int calculateRightRange(RankRange rankRange, int shift) { 
		// Several rows: per-symbol counts between start-1 and end give the sub-ranges, and the
		// first symbol whose running total exceeds shift is chosen. With shift 5 and counts 3 then
		// 4, the first totals 3 and result drops to 2; the second reaches 7, so its sub-range is
		// taken and 2 returned.
		if(rankRange.start != rankRange.end) { 
			int[] starts = bidirectionalIndex.getForwardIndex().rankAll(rankRange.start - 1); 
			int[] ends = bidirectionalIndex.getForwardIndex().rankAll(rankRange.end); 
			int result = shift; 
			for(int i = 0, total = 0; i < ends.length; i++ ) { 
				total += ends[i] - starts[i]; 
				if(total > shift) { 
					rankRange.symbol = bidirectionalIndex.getAlphabet().symbol(i); 
					rankRange.start = bidirectionalIndex.countOf(rankRange.symbol) + starts[i]; 
					rankRange.end = bidirectionalIndex.countOf(rankRange.symbol) + ends[i] - 1; 
					break; 
				} 
				result -= ends[i] - starts[i]; 
			} 
			return result; 
		} 
		// A single row follows its own symbol with rankPrev, leaving a one-row range and no shift.
		rankRange.symbol = bidirectionalIndex.getForwardIndex().symbolAt(rankRange.start); 
		rankRange.start = bidirectionalIndex.getForwardIndex().rankPrev(rankRange.start); 
		rankRange.end = rankRange.start; 
		return 0; 
	} 

	protected boolean checkNeighboringIndexes(int lcp, int range, int suffix, 
		char symbol, BinarySortedMap suffixMap, ArrayList<TandemRepeat> maximalRepeats) { 
		// The map is keyed by text position; higherIndex and lowerIndex give the nearest stored
		// positions on each side, or -1 when there is none.
		int suffixIndex = suffixMap.index(suffix); 
		boolean result = false; 
		int higherIndex = suffixMap.higherIndex(suffixIndex); 
		if(higherIndex != -1) { 
			int higherSuffix = suffixMap.key(higherIndex); 
			int higherRange = suffixMap.value(higherIndex); 
			char character = bidirectionalIndex.getReverseIndex().symbolAt(higherRange); 
			// A neighbor qualifies only if its reverse-index symbol differs and its distance
			// exceeds lcp, so the copies do not overlap, and stays below 50. With suffix 100,
			// neighbor 130 and lcp 12, dist 30 is recorded.
			if(symbol != character) { 
				// kandidati za maksimalno ponavljanje 
				int dist = higherSuffix - suffix; 
				if(dist < 50 && dist > lcp) { 
					LOGGER.debug("maximal repeat of length " + lcp + 
						" between " + range + ":" + higherRange); 
					manycandidates++; 
					maximalRepeats.add(new TandemRepeat(range, higherRange, dist, 0)); 
					result = true; 
				} 
			} 
		} 
		int lowerIndex = suffixMap.lowerIndex(suffixIndex); 
		if(lowerIndex != -1) { 
			int lowerSuffix = suffixMap.key(lowerIndex); 
			int lowerRange = suffixMap.value(lowerIndex); 
			char character = bidirectionalIndex.getReverseIndex().symbolAt(lowerRange); 
			if(symbol != character) { 
				// kandidati za maksimalno ponavljanje 
				int dist = suffix - lowerSuffix; 
				if(dist < 50 && dist > lcp) { 
					LOGGER.debug("maximal repeat of length " + lcp + 
						" between " + range + ":" + lowerRange); 
					manycandidates++; 
					maximalRepeats.add(new TandemRepeat(range, lowerRange, dist, 0)); 
					result = true; 
				} 
			} 
		}
		return result; 
	} 

	/**
	 * A node of the walk: the prefix's ranges in both indexes, the next child to visit (0 also
	 * meaning unexpanded), its children, and suffixMap from text position to reverse-range row for
	 * suffixes merged from processed children.
	 */
	class CommonPrefixInterval { 
		RankRange forwardRange; 
		RankRange reverseRange; 
		short index; 
		ArrayList<CommonPrefixInterval> childList = new ArrayList<CommonPrefixInterval>(); 
		BinarySortedMap suffixMap = new BinarySortedMap(); 
	} 
	
}
