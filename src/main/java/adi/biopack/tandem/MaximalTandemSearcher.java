package adi.biopack.tandem;

import adi.biopack.bwt.BurrowsWheelerEncoder;
import adi.biopack.bwt.index.ICompressedIndex;
import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.Symbol;
import adi.biopack.data.bio.TandemArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class MaximalTandemSearcher extends AbstractTandemSearcher {
	
	private final Logger LOGGER = Logger.getLogger(MaximalTandemSearcher.class);
		
	/**
	 * The value that allows translate coordinates from shift local index
	 * to global string.
	 */
	private int offset = 0;
	
	/**
	 * The set of catalogued tandem positions. 
	 * The keys are suffix array ranks at which tandem occurs.
	 */
	protected HashMap primitives = new HashMap();
	
	/**
	 * For debugging
	 */
	public long occTime = 0;

	/**
	 * For debugging
	 */
	public long FIND_COUNT = 0;

	public MaximalTandemSearcher(ICompressedIndex compressedIndex) {
		super(compressedIndex);
	}
	
	public MaximalTandemSearcher(ICompressedIndex compressedIndex, int offset) {
		super(compressedIndex);
		this.offset  = offset;
	}
	
	public Collection<TandemArray> detectTandemRepeats() {
		// start and final index of root suffixes interval (program-wide constants)
		Alphabet alphabet = getAlphabet();
		int[] rootStartEnds = new int[alphabet.size()+1];
		for (int i = 1; i < alphabet.size(); i++)
			rootStartEnds[i] = compressedIndex.countOf(alphabet.symbol(i));
		rootStartEnds[alphabet.size()] = compressedIndex.length();
		// run recursive depth-first search for tandem repeats by all one-letter roots
		int tandems = 0;
		for (int i = 0; i < alphabet.size(); i++) {
			Symbol symbol = alphabet.getSymbol(i);
			if (!symbol.isSpecial())
			{// Creation of one-letter roots
				int startPos = compressedIndex.countOf(symbol.toChar());
				int endPos = compressedIndex.countOfNext(symbol.toChar()) - 1;
				if (endPos - startPos + 1 >= minTandemRatio){// if such root makes sense
					// creation of top root border
					int[] topStartEnds = new int[alphabet.size()+1];
					for (int j = 1; j < alphabet.size(); j++) {
						if (rootStartEnds[j] <= rootStartEnds[j+1]) {
							topStartEnds[j] = startPos + compressedIndex.rank(symbol.toChar(), rootStartEnds[j]-1);
						}
					}
					// the end bound is the last index of the interval + 1
					topStartEnds[alphabet.size()] = endPos + 1;
					// run depth-first search for tandem repeats 
					// with the current root symbol at the first position
					tandems += findTandemRepeats(symbol.toChar()+"", startPos, endPos, (byte)0, topStartEnds);
				}// if such root makes sense
			}// if non-special symbols are considered
		}// cycle on symbols
		LOGGER.debug("Tandem repeats count: " + tandems );
		long begin = System.currentTimeMillis();
		Collection<TandemArray> tandemArrays = createTandemArrays(tandems);
		LOGGER.info("time(createTandemArrays) = " + (System.currentTimeMillis() - begin) + " [ms]"  );
		return tandemArrays;
	}

	/**
	 * Finds tandem repeats at given positions of the suffix array using
	 * {@link ICompressedIndex#rank(char, int)}.
	 * <p>@param pattern the corresponding to interval suffix.
	 * <p>@param startPos the first position of the interval in suffix array.
	 * <p>@param endPos the last position of the interval in suffix array.
	 * <p>@param level
	 * <p>@param rootStartEnds
	 * <p>@return number of tandem repeats found
	 */
	private int findTandemRepeats(String pattern, int startPos, int endPos, byte level, int[] rootStartEnds) {
		FIND_COUNT++;
		long begin = System.currentTimeMillis();
		int[] starts = compressedIndex.rankAll(startPos - 1);
		int[] ends = compressedIndex.rankAll(endPos);
		occTime +=System.currentTimeMillis() - begin;
		// create new patterns recursively
		int tandems = 0;
		for (int i = 2; i < getAlphabet().size(); i++) {
			Symbol symbol = getAlphabet().getSymbol(i);
			// occurrences count of the current symbol in <code>sequence</code>
	    	int symbolCount = compressedIndex.countOf(symbol.toChar());
	    	// currentstart and final indices of the suffix interval
	    	startPos = symbolCount + starts[i];
	    	endPos = symbolCount + ends[i] - 1;
	    	if (endPos >= startPos){// can exists a new pattern
	    		// Check that the given symbol can be appended to the pattern
	    		// 1) Find next shift of the suffixes begining at the current symbol 
		    	byte next = 0;
	    		if (level > 0) {
			    	if (symbol.toChar() != pattern.charAt(pattern.length()-level-1)) {
		    			for (int j = level - 1; j > 0; j--) {
		    				next = (byte)(j+1);
		    				for (int k = 1; k <= j; k++) {
		    					if (pattern.charAt(j-k) != pattern.charAt(pattern.length()-k)){
		    						next = 0;
		    						break;
		    					}
		    				}
		    				if (next > 0 && symbol.toChar() == pattern.charAt(pattern.length()-j-1))
		    					break;
		    				next = 0;
		    			}
		    		} else next = (byte)(level+1);
			    }
	    		//pattern-pattern tandem (only if motif in pattern)
        		if ((pattern.length()+1 == next*2)&&(next < minMotifLength)){
        			next = 0;
        		}
	    		//motif tandem
		    	if (next >= minMotifLength && pattern.length()+1 == next*2){
		    		//check if tandem extends
    				// creation of top root border
    				int[] topStartEnds = new int[rootStartEnds.length];
					if (endPos >= startPos){// can exists a tandem
						long occBegin = System.currentTimeMillis();
						topStartEnds[0] = startPos;// the suffixes ending the sequence come first
						for (int j = 1; j < getAlphabet().size(); j++) {
							// if Rank for current root already known, get it
							if (rootStartEnds[j] == rootStartEnds[j-1])
								topStartEnds[j] = topStartEnds[j-1];
							else
								topStartEnds[j] = symbolCount + compressedIndex.rank(symbol.toChar(), rootStartEnds[j]-1);
			    		}
						// the end bound is the last index of the interval + 1
						topStartEnds[getAlphabet().size()] = endPos + 1;
						occTime += System.currentTimeMillis() - occBegin;
	    			}
					for (int j = 0; j < topStartEnds.length-1; j++) {
						if (j!=i){
		    				for (int k = topStartEnds[j]; k<= topStartEnds[j+1]-1; k++){
		    					Integer key = new Integer(k);
		    					if (primitives.containsKey(key)){
		    						Object primitive = primitives.get(key);
		    						ArrayList tandemPositions;
		    						if (primitive instanceof ArrayList){
		    							tandemPositions  = (ArrayList) primitive;
			    					}
		    						else{
		    							tandemPositions = new ArrayList();
		    							tandemPositions.add(primitive);
		    						}
		    						tandemPositions.add(new TandemPosition(next));
	    							primitives.put(new Integer(k), tandemPositions);
		    					}
		    					else {
		    						primitives.put(new Integer(k), new TandemPosition(next));
		    					}
		    					tandems++;
		    					LOGGER.debug("Tandem repeat of length " + next + " at rank "+ k);
		    				}
						}
					}
					if (endPos - startPos + next + 1 >= minTandemRatio &&							//check next ratio
							(next>0 && pattern.length()<(maxMotifLength*2)||						//pattern-motif tandem and length<MAX
							next == 0 && pattern.length()<(maxMotifLength))){						//motif-motif tandem and length<MAX
		    			tandems += findTandemRepeats(symbol.toChar()+pattern, startPos, endPos, next, topStartEnds);
		    		}
		    	}
		    	else if (next < maxMotifLength){// if pattern is not primitive and short
		    		boolean checkNew = next == 0 && symbol.toChar() == pattern.charAt(pattern.length()-1);
		    		if (endPos - startPos + next + (checkNew ? 2 : 1) >= minTandemRatio){//check next ratio
	    				// creation of top root border
	    				int[] topStartEnds = new int[rootStartEnds.length];
	    				if (endPos >= startPos){// can exists a tandem
	    					long occBegin = System.currentTimeMillis();
	    					for (int j = 1; j < getAlphabet().size(); j++) {
	    						// if Rank for current root already known, get it
	    						if (rootStartEnds[j] == rootStartEnds[j-1])
	    							topStartEnds[j] = topStartEnds[j-1];
	    						else
	    							topStartEnds[j] = symbolCount + compressedIndex.rank(symbol.toChar(), rootStartEnds[j]-1);
	    		    		}
	    					// the end bound is the last index of the interval + 1
	    					topStartEnds[getAlphabet().size()] = endPos + 1;
	    					occTime +=System.currentTimeMillis() - occBegin;
	    				}
	    				if (checkNew) next = 1;
	    				if (endPos - startPos + next + 1 >= minTandemRatio &&							//check next ratio
	    						(next>0 && pattern.length()<(maxMotifLength*2)||						//pattern-motif tandem and length<MAX
	    						next == 0 && pattern.length()<(maxMotifLength))){						//motif-motif tandem and length<MAX
	    					// Continue down the suffix tree
	    					tandems += findTandemRepeats(symbol.toChar()+pattern, startPos, endPos, next, topStartEnds);
	    				}
	    			}
		    		
		    	}
	    	}// if pattern exists
		}// cycle on next symbol
		return tandems;
	}
	
	/**
	 * Creates {@link TandemArray}'s from the {@link #primitives}.
	 * @param tandems tandem array positions.
	 * @return a collection of {@link TandemArray}.
	 */
	private Collection<TandemArray> createTandemArrays(int tandems){
		ICharSequence sequence = null;
		if (compressedIndex.getCodedSequence() instanceof ICharSequence) 
			sequence = (ICharSequence)compressedIndex.getCodedSequence();
		ArrayList tandemArrays = new ArrayList(tandems);
		if(tandems >0 && sequence != null){  // if exists catalogued tandems and an instance of Sequence is given 
			int[] rankPrev = BurrowsWheelerEncoder.compressedIndexToRankPrevExt(compressedIndex);// rank Prevs
			int index = rankPrev[rankPrev.length-1]; // init start index
			StringBuffer pattern = new StringBuffer(200);
			int deleted = 0; //auxiliary pattern shift value
			ArrayList keyPositions = new ArrayList(); //for keys corresponding to TandemPositions at current index
			ArrayList tandemPositions = new ArrayList(); //for  TandemPositions catalogued during backward search
			for (int i = rankPrev.length-1; i >= 1; i--){ // (for back) run along suffix to search tandems
				index = rankPrev[index]; //get index of next LF mapping
				Integer key = new Integer(index);
				if (primitives.containsKey(key)){ // if is tandem like ...(ABC)n...
					Object primitive = primitives.get(key);
					if (primitive instanceof ArrayList){ //if given TandemPosition is complex (exists more than one at same rank)
						keyPositions.addAll((ArrayList)primitive);
					}
					else if (primitive instanceof TandemPosition){ //single primitive TandemPositions
						keyPositions.add(primitive);
					}
				}
				Iterator iterator = keyPositions.iterator();
				while (iterator.hasNext()) {
					TandemPosition keyPosition = (TandemPosition)iterator.next();
					keyPosition.setEnd(i+keyPosition.getLenght()*2-1); // end related to end of the first repetition 
					keyPosition.setShift(pattern.length()+deleted-keyPosition.getLenght()*2); //first shift to compare
					tandemPositions.add(keyPosition); //all catalogued tandems to compare
				}
				keyPositions.clear(); // delete from auxiliary container
				// extend among the tandems found before
				Iterator iterator1 = tandemPositions.iterator();
				while (iterator1.hasNext()) {
					TandemPosition tandemPosition = (TandemPosition)iterator1.next();
					if (sequence.symbolAt(index) == pattern.charAt(tandemPosition.getShift()-deleted)){
						tandemPosition.setShift(tandemPosition.getShift()+1); // update shift
					}
					else {
						int end = tandemPosition.getEnd(); // tandem extending terminated
						int length = tandemPosition.getLenght();
						//Add the tandem array to the array list if it meets length and ratio requirements
						if (end-i+1 >= minTandemLength && ((end-i+1)/length) >= minTandemRatio){  // if big enough, and rational
							//calculate motif with shift inverse
							String motif = new StringBuffer(pattern.substring(pattern.length()-length)).reverse().toString();
							tandemArrays.add(0,new TandemArray(offset+i-1, offset+end-1, length, motif)); // catalogue tandem array
							LOGGER.debug("Tandem array of length " + (end-i+1) + " at index " +  (offset+i-1) + " >" + motif);
						}
						keyPositions.add(tandemPosition);//all terminated tandems to delete
					}
				}
				//delete all terminated tandems
				Iterator iterator2 = keyPositions.iterator();
				while (iterator2.hasNext()){
					TandemPosition keyPosition = (TandemPosition)iterator2.next();
					tandemPositions.remove(keyPosition);
				}
				keyPositions.clear();
				//append to pattern
				pattern.append(sequence.symbolAt(index));
				if (pattern.length()>=750){ //manage volume of pattern
					pattern = pattern.delete(0,250); //cut leading symbols
					deleted += 250; //remember number of cut
				}
			}
			return tandemArrays;
		}
		else return tandemArrays;
	}
	
	/**
	 * Helper class for pattern search.
	 * 
	 * For convenient storage of primitive tandems information.
	 */
	class TandemPosition {
		
		/**
		 * The length of motif form tandem.
		 * For tandems like ...(ABC)n... length == 3. 
		 */
		int lenght;
		
		/**
		 * The current position in tandem motif.
		 * Equal to 0 at the beginnig of tandem.
		 * For tandems like ...ABC(ABC)n... shift == 0
		 * ...(ABC)nA... shift == 1, ...(ABC)nAB... shift == 2,
		 * ...(ABC)nABC... shift == 0
		 */
		int shift;

		/**
		 * The end of catalogued tandem in pattern.
		 */
		int end;
		
		public TandemPosition(int lenght) {
			this.lenght = lenght; 
			this.shift = 0;
			this.end = 0;
		}

		int getLenght() {
			return lenght;
		}

		int getShift() {
			return shift;
		}

		void setShift(int shift) {
			this.shift = shift;
		}

		int getEnd() {
			return end;
		}

		void setEnd(int i) {
			end = i;
		}
	}	

}
