/*
 * Finds tandem repeats (adjacent copies of a motif) in the text behind a compressed index, using a
 * suffix array and its inverse derived from that index. Starting from each single-symbol
 * suffix-array interval, it extends the motif leftward by backward search, one symbol per
 * recursion level. At each length within the motif bounds, it tests every row of the interval for
 * a copy of the motif directly to its left. Squares found at one length are chained into runs,
 * then merged across motifs of equal length and filtered by minimum total length and ratio. The
 * primitive array, indexed by suffix-array row, is shared state: rows marked at one length are
 * skipped at its multiples.
 */
package adi.biopack.tandem;

import adi.biopack.bwt.BurrowsWheelerEncoder;
import adi.biopack.bwt.index.ICompressedIndex;
import adi.biopack.data.bio.TandemArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class SimpleTandemSearcher extends AbstractTandemSearcher {
    /** LOGGER */
    private final Logger LOGGER = Logger.getLogger(SimpleTandemSearcher.class);
    
    /** Suffix array */
    protected int[] suffixArray;
    /** Inverse suffix array */
    protected int[] inverseSuffixArray;
    /** Primitive array (byte) */
    protected byte[] primitive;

    /**
     * @param compressedIndex
     *            Compressed index
     */
    public SimpleTandemSearcher(final ICompressedIndex compressedIndex) {
	super(compressedIndex);
	// No suffix array is supplied here, so initialize rebuilds it from the index after the
	// superclass has stored that index.
	initialize();
    }

    /**
     * @param compressedIndex
     *            Compressed index
     * @param suffixArray
     *            Suffix array
     */
    public SimpleTandemSearcher(final ICompressedIndex compressedIndex, int[] suffixArray) {
	super(compressedIndex);
	this.suffixArray = suffixArray;
	// The assignment must come before initialize, or the supplied array would be replaced by a
	// rebuilt one.
	initialize();
    }

    /**
     * Initialize primitive byte array and suffix array
     */
    protected void initialize() {
	// One entry per suffix-array row; zero means no motif length has been recorded for that row
	// yet.
	primitive = new byte[compressedIndex.length()];

	if (suffixArray == null)
	    suffixArray = BurrowsWheelerEncoder.compressedIndexToSuffixArray(compressedIndex);

	// The inverse maps a text position back to its suffix-array row, which
	// checkBackwardTandemRepeat needs to find the row of the suffix length positions to the left.
	inverseSuffixArray = BurrowsWheelerEncoder.inverseArray(suffixArray);
    }

    @Override
    public Collection<TandemArray> detectTandemRepeats() {
	Collection<TandemArray> tandemArrays = new ArrayList<TandemArray>();
	// Each symbol other than '$' seeds one search whose interval holds all suffixes starting with
	// that symbol.
	for (int i = 0; i < getAlphabet().size(); i++) {
	    final char symbol = getAlphabet().symbol(i);
	    
	    if (symbol == '$')
		continue;

	    int startPos = compressedIndex.countOf(symbol);
	    int endPos = compressedIndex.countOfNext(symbol) - 1;
	    // A symbol occurring only once cannot repeat, so intervals with fewer than two rows are
	    // not searched.
	    if (startPos < endPos) {
		Collection<TandemArray> tandemRepeats = findTandemRepeats(symbol, 1, startPos, endPos);
		tandemArrays.addAll(tandemRepeats);
	    }
	}
	// Results from all seeds are merged together, since one run can be found through different
	// rotations of its motif.
	return formMaximalTandemArrays(tandemArrays);
    }

    /**
     * Detect repeated factors recursively
     * 
     * @param symbol
     *            Current symbol
     * @param length
     *            Current tandem length
     * @param startPos
     *            Start range
     * @param endPos
     *            End range
     * 
     * @return Tandem arrays
     */
    private Collection<TandemArray> findTandemRepeats(final char symbol, int length, int startPos, int endPos) {
	Collection<TandemArray> tandemArrays = new ArrayList<TandemArray>();

	// Each recursion adds one symbol, so the search stops once the motif exceeds maxMotifLength.
	if (length > maxMotifLength)
	    return tandemArrays;

	// Motifs shorter than minMotifLength are not tested but are still extended below, so longer
	// motifs ending with them are reached.
	if (startPos < endPos && length >= minMotifLength) {
	    // looking into past from rightmost occurrences
	    Collection<TandemArray> tandemRepeats = null;
	    
	    // Every row in the interval starts with the same motif of this length; a row whose suffix
	    // also has that motif length positions earlier marks a square.
	    for (int i = startPos; i <= endPos; i++) {
		int pos = checkBackwardTandemRepeat(i, startPos, endPos, length);

		if (pos != -1) {
		    // store tandem repeats
		    if (tandemRepeats == null)
			tandemRepeats = new ArrayList<TandemArray>(endPos - startPos);

		    int start = suffixArray[i];
		    int end = start;

		    TandemArray tandemArray = new TandemArray(start - length, end, length, pos, i);
		    tandemRepeats.add(tandemArray);
		}
	    }

	    if (tandemRepeats != null) {
		// Runs before the recursion below, so primitive is filled for these rows before longer
		// motifs, including multiples of this length, are checked.
		Collection<TandemArray> tandemRepeatsNew = formTandemArrays(tandemRepeats, length);
		tandemArrays.addAll(tandemRepeatsNew);
	    }
	}
	
	// next iteration associated with backward search
	int[] starts = compressedIndex.rankAll(startPos - 1);
	int[] ends = compressedIndex.rankAll(endPos);
	for (int i = 0; i < getAlphabet().size(); i++) {

	    final char prevSymbol = getAlphabet().symbol(i);
	    
	    if (prevSymbol == '$')
		continue;

	    startPos = compressedIndex.countOf(prevSymbol) + starts[i];
	    endPos = compressedIndex.countOf(prevSymbol) + ends[i] - 1;
	    // Recursion continues only where the extended motif occurs at least twice.
	    if (startPos < endPos) {
		Collection<TandemArray> tandemRepeats = findTandemRepeats(prevSymbol, length + 1, startPos, endPos);
		tandemArrays.addAll(tandemRepeats);
	    }
	}
	return tandemArrays;
    }

    /**
     * Check if position is backward tandem repeat and return it if so
     * 
     * @param index
     *            Index
     * @param startPos
     *            Start range
     * @param endPos
     *            End Range
     * @param length
     *            Tandem base length
     * 
     * @return Return index of backward tandem else -1
     */
    protected int checkBackwardTandemRepeat(int index, int startPos, int endPos, int length) {
	// Skips a row already marked with a shorter length that divides this one, e.g. a row marked 2
	// is skipped at lengths 4 and 6, since those squares are runs of the shorter motif.
	if (primitive[index] > 0 && length > primitive[index] && length % primitive[index] == 0)
	    return -1;
	// k is the text position length symbols before this suffix; a negative k is kept as pos
	// instead of being looked up in the inverse array.
	int k = suffixArray[index] - length;
	int pos = k < 0 ? k : inverseSuffixArray[k]; // jump backwards or for
						     // next
						     // symbol at position
	if (pos >= startPos && pos <= endPos) {
	    LOGGER.debug("Backward tandem repeat of lenght " + length + " at " + (suffixArray[index] - length));
	    // The row of the suffix at k lies in the same interval, so the text at k also begins with
	    // the motif and k starts two adjacent copies.
	    return pos;
	}
	return -1;
    }

    /**
     * Forms tandem arrays from tandem repeats grouped by base length
     * 
     * @param tandemRepeats
     *            Tandem repeats
     * 
     * @param length
     *            Tandem base length
     */
    protected Collection<TandemArray> formTandemArrays(Collection<TandemArray> tandemRepeats, int length) {
	Collection<TandemArray> tandemArrays = new ArrayList<TandemArray>();

	// Sorting by start lets adjacent squares be chained in one pass; the collection must be a
	// List, as findTandemRepeats supplies.
	Collections.sort((List<TandemArray>) tandemRepeats, new Comparator<TandemArray>() {
	    public int compare(final TandemArray ta1, final TandemArray ta2) {
		return ta1.getStartPos() - ta2.getStartPos();
	    }
	});

	// For motif "ab" in "abababab", squares (start, end) are [0,2], [2,4], [4,6]; each whose start
	// equals the running end extends it by 2, giving one array [0,6].
	TandemArray lastTandemArray = null;
	for (Iterator<TandemArray> iter = tandemRepeats.iterator(); iter.hasNext();) {
	    final TandemArray tandemArray = iter.next();
	    if (lastTandemArray == null) {
		// Each square's row is marked with this length so checkBackwardTandemRepeat skips it at
		// multiples of it.
		primitive[tandemArray.getFirstRank()] = (byte) length;
		lastTandemArray = tandemArray;
	    } else if (lastTandemArray.getEndPos() == tandemArray.getStartPos()) { // maximal
										   // tandem
										   // array
		primitive[tandemArray.getFirstRank()] = (byte) length;
		lastTandemArray.setEndPos(lastTandemArray.getEndPos() + lastTandemArray.getBaseLength());
	    } else {
		LOGGER.debug("Tandem array of ratio " + lastTandemArray.getTotalLength() + "/"
			+ lastTandemArray.getBaseLength() + " at " + lastTandemArray.getStartPos());
		// A gap closes the current array, and the new square opens the next one.
		tandemArrays.add(lastTandemArray);
		primitive[tandemArray.getFirstRank()] = (byte) length;
		lastTandemArray = tandemArray;
	    }
	}
	
	// The last open array is emitted after the loop.
	if (lastTandemArray != null) { // maximal tandem array
	    LOGGER.debug("Tandem array of ratio " + lastTandemArray.getTotalLength() + "/"
		    + lastTandemArray.getBaseLength() + " at " + lastTandemArray.getStartPos());
	    
	    tandemArrays.add(lastTandemArray);
	}
	
	return tandemArrays;
    }

    /**
     * Form maximal tandem arrays
     * 
     * @param tandemArrays
     *            Tandem arrays
     * @return List of maximal tandem arrays
     */
    protected Collection<TandemArray> formMaximalTandemArrays(Collection<TandemArray> tandemArrays) {
	Collection<TandemArray> maximalTandemArrays = new ArrayList<TandemArray>();

	// Sorting by base length, then start, places overlapping arrays of one length next to each
	// other, such as the arrays for "ab" and "ba" in one run.
	Collections.sort((List<TandemArray>) tandemArrays, new Comparator<TandemArray>() {
	    public int compare(final TandemArray ta1, final TandemArray ta2) {
		int cmp = ta1.getBaseLength() - ta2.getBaseLength();
		if (cmp != 0)
		    return cmp;
		
		return ta1.getStartPos() - ta2.getStartPos();
	    }
	});

	TandemArray lastTandemArray = null;
	for (TandemArray tandemArray : tandemArrays) {
	    if (lastTandemArray == null) {
		lastTandemArray = tandemArray;
	    } else if (lastTandemArray.getBaseLength() == tandemArray.getBaseLength()
		    && lastTandemArray.getEndPos() > tandemArray.getStartPos()) {
		// Continuing the example, "ba" squares at 1 and 3 give [1,5]; it overlaps [0,6] since 6 >
		// 1, and the end keeps the larger value 6.
		if (lastTandemArray.getEndPos() < tandemArray.getEndPos())
		    lastTandemArray.setEndPos(tandemArray.getEndPos());
	    } else {
		LOGGER.debug("Maximal tandem array of ratio " + lastTandemArray.getTotalLength() + "/"
			+ lastTandemArray.getBaseLength() + " at " + lastTandemArray.getStartPos());
		
		// The end so far is the start of the last copy; adding baseLength - 1 makes it the
		// inclusive last position, so [0,6] becomes [0,7].
		lastTandemArray.setEndPos(lastTandemArray.getEndPos() + lastTandemArray.getBaseLength() - 1);
		// Only arrays meeting both minTandemLength and minTandemRatio are kept; the others are
		// dropped.
		if (lastTandemArray.getTotalLength() >= minTandemLength && lastTandemArray.getRatio() >= minTandemRatio)
		    maximalTandemArrays.add(lastTandemArray);
		
		lastTandemArray = tandemArray;
	    }
	}
	
	// The final group is closed the same way after the loop.
	if (lastTandemArray != null) { // maximal tandem array
	    LOGGER.debug("Maximal tandem array of ratio " + lastTandemArray.getTotalLength() + "/"
		    + lastTandemArray.getBaseLength() + " at " + lastTandemArray.getStartPos());
	    
	    lastTandemArray.setEndPos(lastTandemArray.getEndPos() + lastTandemArray.getBaseLength() - 1);
	    if (lastTandemArray.getTotalLength() >= minTandemLength && lastTandemArray.getRatio() >= minTandemRatio)
		maximalTandemArrays.add(lastTandemArray);
	}
	return maximalTandemArrays;
    }
}
