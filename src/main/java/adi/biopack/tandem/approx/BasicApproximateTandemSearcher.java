/*
 * Searches for approximate tandem repeats by backward search over a compressed full-text index,
 * where each pattern is an inclusive range of sorted-suffix rows. detectTandemRepeats pairs each
 * single-symbol main pattern with the single-symbol candidates that sort above it and passes them
 * to findTandemArrays. That method extends the main pattern and its candidates leftward one symbol
 * per level, recursing while enough occurrences remain. At each level checkTandemArrays steps back
 * one pattern length from each occurrence to log adjacent copies.
 */
package adi.biopack.tandem.approx;

import adi.biopack.bwt.index.ICompressedIndex;
import adi.biopack.data.bio.TandemArray;
import adi.biopack.tandem.AbstractTandemSearcher;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public class BasicApproximateTandemSearcher extends AbstractTandemSearcher { 
	private final Logger LOGGER = Logger.getLogger(BasicApproximateTandemSearcher.class); 
	private final int symbolCounts[]; 
	/**
	 * Maximum mismatches a candidate may carry against the main pattern; extensions above it are
	 * dropped.
	 */
	private final int k = 2;  
	private int manycandidates = 0; 
	private int lesscandidates = 0; 
	
	public BasicApproximateTandemSearcher(ICompressedIndex compressedIndex) { 
		super(compressedIndex); 
		symbolCounts = new int[getAlphabet().size() + 1]; 
		int i; 
		for(i = 0; i < getAlphabet().size(); i++) { 
			symbolCounts[i] = compressedIndex.countOf(getAlphabet().symbol(i)); 
		} 
		symbolCounts[i] = compressedIndex.length(); 
	} 

	@Override public Collection<TandemArray> detectTandemRepeats() { 
		Collection<CandidateString> candidateStrings = 
			new ArrayList<CandidateString>(getAlphabet().size()); 
		for(int i = 0; i < getAlphabet().size(); i++) { 
			if(! getAlphabet().getSymbol(i).isEOS()) { 
				char symbol = getAlphabet().symbol(i); 
				CandidateString candidateString = new CandidateString(); 
				candidateString.pattern = new StringBuilder().append(symbol).toString(); 
				// Rows of suffixes starting with the symbol run from the count of smaller symbols
				// up to one before the next symbol's start; an absent symbol gives an empty range
				// and is skipped.
				candidateString.startPos = compressedIndex.countOf(symbol); 
				candidateString.endPos = compressedIndex.countOfNext(symbol) - 1; 
				if(candidateString.startPos <= candidateString.endPos) 
					candidateStrings.add(candidateString); 
			} 
		} 
		Collection<TandemArray> tandemArrays = new ArrayList<TandemArray>(); 
		for(int i = 0; i < getAlphabet().size(); i++) { 
			if(! getAlphabet().getSymbol(i).isEOS()) { 
				char symbol = getAlphabet().symbol(i); 
				Collection<CandidateString> candidates = 
					new ArrayList<CandidateString>(candidateStrings.size() - 1); 
				for(CandidateString candidateString : candidateStrings) { 
					// Only candidates whose symbol sorts after the main symbol are paired, so each
					// pair of start symbols is taken once.
					if(symbol < candidateString.pattern.charAt(0)) 
						candidates.add(candidateString); 
				} 
				CandidateString mainString = new CandidateString(); 
				mainString.pattern = new StringBuilder().append(symbol).toString(); 
				mainString.startPos = compressedIndex.countOf(symbol); 
				mainString.endPos = compressedIndex.countOfNext(symbol) - 1; 
				if(mainString.startPos <= mainString.endPos) { 
					Collection<TandemArray> tandems = 
						findTandemArrays(mainString, candidates, 1); 
					tandemArrays.addAll(tandems); 
				} 
			} 
		} 
		System.out.println("manycandidates = " + manycandidates); 
		System.out.println("lesscandidates = " + lesscandidates); 
		return tandemArrays; 
	} 

	/**
	 * Recursive step, level being the pattern length: logs tandems for the current patterns, then
	 * extends main and candidates by one symbol on the left and recurses on each extension that
	 * keeps enough occurrences.
	 */
	private Collection<TandemArray> findTandemArrays( 
		CandidateString mainString, Collection<CandidateString> candidateStrings, int level) { 
		Collection<TandemArray> tandemArrays = checkTandemArrays(mainString, candidateStrings); 
		if(level >= maxMotifLength) 
			return tandemArrays; 
		Collection<CandidateString> allCandidates = 
			new ArrayList<CandidateString>(candidateStrings.size()); 
		// The caller's collection is modified: the main pattern joins the candidates, so its
		// extensions by other symbols become candidates too.
		candidateStrings.add(mainString); 
		for(CandidateString candidateString : candidateStrings) { 
			for(int i = 0; i < getAlphabet().size(); i++) { 
				if(! getAlphabet().getSymbol(i).isEOS()) { 
					char symbol = getAlphabet().symbol(i); 
					CandidateString candidate = new CandidateString(); 
					candidate.pattern = new 
						StringBuilder().append(symbol).append(candidateString.pattern).toString(); 
					// Backward search: with countOf(c)=10, rank(c, start-1)=3 and rank(c, end)=7,
					// the pattern cP occupies rows 13 to 16.
					candidate.startPos = 
						compressedIndex.countOf(symbol) + 
						compressedIndex.rank(symbol, candidateString.startPos - 1); 
					candidate.endPos = 
						compressedIndex.countOf(symbol) + 
						compressedIndex.rank(symbol, candidateString.endPos) - 1; 
					// A mismatch is charged when the source candidate's first symbol differs from
					// the main pattern's first symbol.
					candidate.errors = candidateString.errors + 
						(mainString.pattern.charAt(0) == candidateString.pattern.charAt(0) ? 0 : 1); 
					if(candidate.startPos <= candidate.endPos && candidate.errors <= k) 
						allCandidates.add(candidate); 
				} 
			} 
		} 
		for(int i = 0; i < getAlphabet().size(); i++) { 
			if(! getAlphabet().getSymbol(i).isEOS()) { 
				char symbol = getAlphabet().symbol(i); 
				if(symbol < mainString.pattern.charAt(mainString.pattern.length() - 1)) 
					continue; 
				CandidateString symbolString = new CandidateString(); 
				symbolString.pattern = new StringBuilder().append(symbol).append(mainString.pattern).toString();
				symbolString.startPos = compressedIndex.countOf(symbol) + 
					compressedIndex.rank(symbol, mainString.startPos - 1); 
				symbolString.endPos = compressedIndex.countOf(symbol) + 
					compressedIndex.rank(symbol, mainString.endPos) - 1; 
				if(symbolString.startPos <= symbolString.endPos) { 
					Collection<CandidateString> candidates = 
						new ArrayList<CandidateString>(allCandidates.size() - 1); 
					// count sums the occurrences of the extended main pattern and of each kept
					// candidate; recursion happens only when it exceeds minTandemRatio.
					int count = symbolString.endPos - symbolString.startPos + 1; 
					for(CandidateString candidateString : allCandidates) { 
						if(symbolString.pattern.compareTo(candidateString.pattern) >= 0) 
							continue; 
						int e = symbol == candidateString.pattern.charAt(0) ? 0 : 1; 
						if(candidateString.errors + e <= k) { 
							count += candidateString.endPos - candidateString.startPos + 1; 
							candidates.add(candidateString); 
						} 
					} 
					if(count > minTandemRatio) { 
						if(count < 20) 
							lesscandidates++; 
						else 
							manycandidates++; 
						Collection<TandemArray> tandems = 
							findTandemArrays(symbolString, candidates, level + 1); 
						tandemArrays.addAll(tandems); 
					} 
				} 
			} 
		}
		return tandemArrays; 
	} 

	/**
	 * Applies rankPrev steps times, moving from a suffix's row to the row of the suffix starting
	 * steps positions earlier in the text.
	 */
	private int rankPrevSteps(int rank, int steps) { 
		while(steps-- > 0) 
			rank = compressedIndex.rankPrev(rank); 
		return rank; 
	} 

	/**
	 * For each main occurrence the suffix one pattern length earlier is found; a row in the main
	 * range means the pattern appears twice in a row, a row in a candidate range means that
	 * candidate comes first. The second loop checks a candidate followed by the main pattern. Hits
	 * are only logged.
	 */
	private Collection<TandemArray> checkTandemArrays( 
		CandidateString mainString, Collection<CandidateString> candidateStrings) { 
		int length = mainString.pattern.length(); 
		if(length < minMotifLength) 
			return new ArrayList<TandemArray>(0); 
		Collection<TandemArray> tandemArrays = new ArrayList<TandemArray>(); 
		for(int i = mainString.startPos; i <= mainString.endPos; i++) { 
			int rank = rankPrevSteps(i, length); 
			if(rank >= mainString.startPos && rank <= mainString.endPos) { 
				LOGGER.debug("Exact tandem: " + mainString.pattern + 
					mainString.pattern); 
			} 
			for(CandidateString candidateString : candidateStrings) { 
				if(rank >= candidateString.startPos && rank <= candidateString.endPos) { 
					LOGGER.debug("Inexact tandem: " + candidateString.pattern + 
						"[" + mainString.pattern + "]"); 
				} 
			} 
		} 
		for(CandidateString candidateString : candidateStrings) { 
			for(int i = candidateString.startPos; i <= candidateString.endPos; i++) { 
				int rank = rankPrevSteps(i, length); 
				if(rank >= mainString.startPos && rank <= mainString.endPos) { 
					LOGGER.debug("Inexact tandem: [" + 
						mainString.pattern + "]" + 
						candidateString.pattern); 
				} 
			}
		}
		return tandemArrays;
	}

	/**
	 * A pattern, its inclusive row range in the index, and the mismatches accumulated against the
	 * main pattern.
	 */
	class CandidateString { 
		String pattern; 
		int startPos; 
		int endPos; 
		int errors; 
	} 
	
}
