package adi.biopack.tandem;

import adi.biopack.bwt.index.ICompressedIndex;
import adi.biopack.data.Symbol;
import adi.biopack.data.bio.TandemArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class ImprovedTandemSearcher extends SimpleTandemSearcher {

	private final Logger LOGGER = Logger.getLogger(ImprovedTandemSearcher.class);
	
	private int offset = 0;

	public ImprovedTandemSearcher(ICompressedIndex sequence) {
		super(sequence);
	}
	
	public ImprovedTandemSearcher(ICompressedIndex sequence, int[] sa) {
		super(sequence,sa);
	}

	public ImprovedTandemSearcher(ICompressedIndex sequence, int offset) {
		super(sequence);
		this.offset = offset;
	}
	
	public Collection<TandemArray> detectTandemRepeats() {
		
		//start an final index of root suffixes interval (program-wide constants)
		Collection<TandemArray> tandemArrays = new ArrayList<TandemArray>();
		int[] topStartEnds = new int[getAlphabet().size()+1];
		for (int i = 0; i < getAlphabet().size(); i++)
			topStartEnds[i] = compressedIndex.countOf(getAlphabet().symbol(i));
		topStartEnds[getAlphabet().size()] = compressedIndex.length();
		// run through all symbols mapped to integers in ascending order
		for (int i = 0; i < getAlphabet().size(); i++) {
			Symbol symbol = getAlphabet().getSymbol(i);
			if (!symbol.isSpecial())
			{// Creation of one-letter roots
				int startPos = compressedIndex.countOf(symbol.toChar());
				int endPos = compressedIndex.countOfNext(symbol.toChar()) - 1;
				if (endPos - startPos + 1 >= minTandemRatio){
					// run depth-first search for tandem repeats 
					// with the current root symbol at the first position
					Collection<TandemArray> arrays = findTandemRepeats(symbol.toChar(), symbol.toChar(), 1, 
						startPos, endPos, topStartEnds);
					tandemArrays.addAll(arrays);
				} // if such root makes sense
			} // if non-special symbols are considered      
		} // cycle on symbols
		return tandemArrays;
	}
    
    /**
     * Finds tandem repeats fixing the first position of the search pattern is a given index.
     * <p>@param first the first symbol of the search pattern
     * <p>@param symbol the symbol most recently prepended to the search pattern
     * <p>@param patternLength the length of the search pattern
     * <p>@param startPos the starting position of the interval
     * <p>@param endPos the ending position of the interval
     * <p>@param topStartPos an array of starting positions of the {@link #suffixArray suffix array} interval.
     * @return a collection of {@link TandemArray Tandem Arrays}.
     */
    private Collection<TandemArray> findTandemRepeats(char first, char symbol, int patternLength, int startPos, 
    		int endPos, int[] topStartPos) {
    	
    	// All tandem repeats
    	Collection<TandemArray> tandemArrays = new ArrayList<TandemArray>(1);
        // interrupt infinite search for long pattern
        if (patternLength > maxMotifLength)
            return tandemArrays;
        // start and final indices of root suffixes interval for top pattern
        int[] topStartEnds = new int[getAlphabet().size()+1];
        int countOf = compressedIndex.countOf(symbol);
        for (int i = 0; i < getAlphabet().size(); i++) {
            if (topStartPos[i] <= topStartPos[i+1]) {
                topStartEnds[i] = countOf + compressedIndex.rank(symbol, topStartPos[i]-1); 
            }
        }
        // the end bound is the last index of the interval + 1
        topStartEnds[getAlphabet().size()] = endPos + 1;
        // checking tandem repeats for the current pattern 
        if (patternLength >= minMotifLength) {
            int sindex = getAlphabet().index(symbol);
            int topStart = topStartEnds[sindex];
            int topEnd = topStartEnds[sindex + 1] - 1;
            // the amount of suffixes begined with the current pattern
            int wholeRange = endPos - startPos + 1;
            // selection of reasonable rank interval
            if (wholeRange >= minTandemRatio) { 
                // the amount of suffixes begined with the current pattern and next to each other
                int searchRange = topEnd - topStart + 1;
                // never find tandem repeats at all positions
                if (wholeRange != searchRange) {
                	ArrayList<TandemArray> tandemRepeats = null;
                    if (searchRange < wholeRange - searchRange) 
                    {//search for forward tandem repeats
                    	for (int i = topStart; i <= topEnd; i++) {
                    		int pos = checkForwardTandemRepeat(i, startPos, topStart, topEnd, endPos, patternLength);
                    		if (pos != -1) {
                    			if (tandemRepeats == null) tandemRepeats = new ArrayList<TandemArray>(1);
                    			tandemRepeats.add(
                    					new TandemArray(
                    							suffixArray[pos] - patternLength, suffixArray[pos] + patternLength - 1,
                    							patternLength, i, pos
                    							)
                    					);
                    		}
                    	}
                    } else { //search for tandem repeats backwards
                    	for (int j = startPos; j < topStart; j++) {
                    		int pos = checkBackwardTandemRepeat(j, topStart, topEnd, patternLength);
                    		if (pos != -1) { // add another array of tandems
                    			if (tandemRepeats == null) tandemRepeats = new ArrayList<TandemArray>(1);
                    			tandemRepeats.add(
                    					new TandemArray(
                    							suffixArray[pos], suffixArray[pos] + patternLength * 2 - 1,
                    							patternLength, pos, j
                    							)
                    					);
                    		}
                    	}
                    	for (int j = topEnd+1; j <= endPos; j++) {
                    		int pos = checkBackwardTandemRepeat(j, topStart, topEnd, patternLength);
                    		if (pos != -1) { // add another array of tandems
                    			if (tandemRepeats == null) tandemRepeats = new ArrayList<TandemArray>(1);
                    			tandemRepeats.add(
                    					new TandemArray(
                    							suffixArray[pos], suffixArray[pos] + patternLength * 2 - 1,
                    							patternLength, pos, j
                    							)
                    					);
                    		}
                    	}
                    }
                    if (tandemRepeats != null) {
                    	// The arrays of maximum possible lengths
                    	Collection<TandemArray> arrays = formTandemArrays(tandemRepeats,topStart,topEnd,patternLength);
                    	tandemArrays.addAll(arrays);
                    }
                }
            }
        }
        // finding new patterns intervals
        int[] starts = compressedIndex.rankAll(startPos - 1);
        int[] ends = compressedIndex.rankAll(endPos);
        // building new patterns 
        for (int i = 0; i < getAlphabet().size(); i++) {// add one more symbol to the front of given pattern
            Symbol prevSymbol = getAlphabet().getSymbol(i);
            if (!prevSymbol.isSpecial()) {
            	int count = compressedIndex.countOf(prevSymbol.toChar());
            	startPos = count + starts[i];
            	endPos = count + ends[i] - 1;
            	if (endPos - startPos + 1 >= minTandemRatio) {
            		// run recursive depth-first search for tandem repeats 
            		// with the found pattern at the first position
            		Collection<TandemArray> arrays = 
            			findTandemRepeats(first, prevSymbol.toChar(), patternLength + 1, startPos, endPos, topStartEnds);
            		tandemArrays.addAll(arrays);
            	}
            }
        }
        return tandemArrays;
    }

	/**
	 * Special backward search for tandem repeat
	 * 
	 * Additionally skips tandems that are not primitive
	 */
    protected int checkBackwardTandemRepeat(int index, int startPos, int endPos, int length) {
        if (primitive[index] > 0 && length > primitive[index])
            if (length%primitive[index] == 0)
                return -1; // not primitive tandems
        return super.checkBackwardTandemRepeat(index,startPos,endPos,length);
    }
	
    /**
     * Special forward search for tandem repeat
     * <p> @param index the {@link #suffixArray suffix array } position.
     * <p> @param length the motif length.
     */
    protected int checkForwardTandemRepeat(int index, int prevStart, int prevEnd,
    		int nextStart, int nextEnd, int length) 
    {
        try {
            if (primitive[index] > 0 && length > primitive[index])
                if (length%primitive[index] == 0)
                    return -1; // not primitive tandems
            // index of next suffix at fixed distance
            int k = suffixArray[index] + length;
            int pos = k > (suffixArray.length-1) ? k : inverseSuffixArray[k];
            if ((prevStart <= pos && pos < prevEnd) || (nextStart < pos && pos <= nextEnd)) {
                LOGGER.debug("Forward tandem repeat of lenght " + length + " at " + (suffixArray[pos]-length));
                return pos;
            }
        } catch (Exception e) {
			LOGGER.fatal(e.getMessage(), e);
        }
        return -1;
    }
    
    /**
     * Forms maximal tandem arrays from the given tandem repeats.
     * @param tandemRepeats list of already found tandem repeats
     * @param topStart lower rank bound of tandem repeats
     * @param topEnd upper rank bound of tandem repeats
     * @param length length of motif
     * @return a collection of possible {@link TandemArray}
     */
	protected Collection<TandemArray> formTandemArrays(
			Collection<TandemArray> tandemRepeats, int topStart, int topEnd, int length) 
	{
        Collection<TandemArray> tandemArrays = new ArrayList<TandemArray>();
        Iterator<TandemArray> iter = tandemRepeats.iterator();
        while (iter.hasNext()) {
        	TandemArray tandemArray = iter.next();
            // forming the first repetition
            int pos = tandemArray.getFirstRank();
            int firstRank = pos;
            int count = -1;
            do {
                primitive[pos] = (byte)length; //change the primitivity code
                firstRank = pos;
                pos = checkBackwardTandemRepeat(pos, topStart, topEnd,length);
                count++;
            } while (pos != -1);
            tandemArray.setStartPos(tandemArray.getStartPos() - count*length);
            // forming the second part of tandem array
            int lastRank = tandemArray.getLastRank();
            count = 0;
            while (compressedIndex.symbolAt(lastRank) == 
            	compressedIndex.symbolAt(firstRank) && suffixArray[firstRank]-1>=0) 
            {
                firstRank = inverseSuffixArray[suffixArray[firstRank]-1];
                if (suffixArray[lastRank]-1 < 0) break;
            	lastRank = inverseSuffixArray[suffixArray[lastRank]-1];
                count++;
            }
            tandemArray.setStartPos(tandemArray.getStartPos() - count); 
            //Add the tandem array to the array list if it meets length and ratio requirements
			if (tandemArray.getTotalLength() >= minTandemLength) {                       // if big enough
				char[] motif = new char[length]; // the first copy of the tandem array
				for (int i = 0; i < length; i++)
					motif[i] = compressedIndex.symbolAt(inverseSuffixArray[tandemArray.getStartPos() + i + 1]);
				tandemArray.setMotif(new String(motif));
				if (offset>0){
					tandemArray.setStartPos(tandemArray.getStartPos()+offset);
					tandemArray.setEndPos(tandemArray.getEndPos()+offset);
				}
				if ((double)tandemArray.getTotalLength()/tandemArray.getBaseLength() >= minTandemRatio){  // if ratio is enough
					tandemArrays.add(tandemArray);
				}
			}
			LOGGER.debug("Maximal tandem array of ratio " + tandemArray.getTotalLength() + "/" + tandemArray.getBaseLength()+ " at " +  tandemArray.getStartPos());
        }
        return tandemArrays;
	}

}
