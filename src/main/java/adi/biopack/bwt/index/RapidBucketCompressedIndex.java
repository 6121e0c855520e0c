package adi.biopack.bwt.index;

import adi.biopack.bwt.BurrowsWheelerEncoder;
import adi.biopack.bwt.BurrowsWheelerSequence;
import adi.biopack.coder.ICodedSequence;
import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharIterator;
import adi.biopack.data.ICharSequence;

/**
 * Bucket compressed index of a Burrows-Wheeler sequence. Bucket indexes are
 * calculated on construct time.
 * Bucket indexing implementation use two layers, the super bucket and the main bucket. 
 * The main bucket <code>MAIN_BUCKET_SIZE</code> is set to 8 symbols wide. The super 
 * bucket <code>SUPER_BUCKET_SIZE</code> is set to 256 symbols, 
 * of which 31 main buckets per super bucket are stored; the last 8 symbols of
 * a super bucket are only counted in the super bucket.
 * <p>Rank previous values are calculated during construction.</p>
 */
public class RapidBucketCompressedIndex implements ICompressedIndex {

	/**
	 * Instance of a Burrows-Wheeler sequence this index was build from.
	 */
	protected BurrowsWheelerSequence burrowsWheelerSequence;

	/**
	 * Alphabet used.
	 */
	protected Alphabet alphabet;

	/**
	 * Length of the BWT symbol sequence.
	 */
	protected int length;

	/**
	 * Accumulated counts of all lower ordered symbols for each symbol in the
	 * index.
	 */
	protected int[] symbolCounts;

	/**
	 * Rank previous integer array for the whole sequence. If stored as integer
	 * array the cost of memory storage is 4*length in bytes.
	 */
	private final int[] rankPrev;

	/**
	 * Default [main] bucket size for symbol occurrence bucket.
	 */
	public static final int MAIN_BUCKET_SIZE = 8;

	/**
	 * Default [super] bucket size for symbol occurrence bucket. Used to build a
	 * two level bucket index where this size is the maximum.
	 */
	public static final int SUPER_BUCKET_SIZE = 256;

	/**
	 * Number of main buckets for a super bucket, e.g. if bucket size is 8 and
	 * super size is 256, there are 31 main buckets for each super bucket.
	 * The last 8 symbols of a super bucket are only counted in the super bucket,
	 * so every accumulated main bucket count fits into an unsigned byte.
	 */
	private int mainBucketsCount;

	/**
	 * Super buckets for super block index. 1. array = alphabet symbol index,
	 * 2. array = accumulated symbol counts up to the end of each super bucket
	 * (e.g 256 symbols).
	 */
	protected int[][] superBuckets;

	/**
	 * Main buckets for symbol index. 1. array = alphabet symbol index,
	 * 2. array = symbol counts accumulated within each super bucket up to the
	 * end of each main bucket (e.g. 8 symbols), stored as unsigned byte values
	 * with <code>mainBucketsCount</code> entries per super bucket.
	 */
	protected byte[][] mainBuckets;

	/**
	 * Constructor for an ICharSequence, which is Burrows-Wheeler encoded first.
	 * 
	 * @param sequence
	 */
	public RapidBucketCompressedIndex(final ICharSequence sequence) {
		this(BurrowsWheelerSequence.encode(sequence));
	}

	/**
	 * Constructor for a Burrows-Wheeler sequence. The BWT transformation will
	 * be omitted.
	 * 
	 * @param bwt
	 */
	public RapidBucketCompressedIndex(final BurrowsWheelerSequence bwt) {
		burrowsWheelerSequence = bwt;
		rankPrev = BurrowsWheelerEncoder.burrowsWheelerToRankPrev(bwt);
		alphabet = burrowsWheelerSequence.getAlphabet();

		// calculate statistics
		symbolCounts = new int[alphabet.size()];
		final ICharIterator iterator = burrowsWheelerSequence.iterator();
		while (iterator.hasNext()) {
			symbolCounts[alphabet.index(iterator.next())]++;
		}

		// transform counts to accumulation counts.
		int count = 0;
		for (int i = 0; i < symbolCounts.length; i++) {
			int tempCount = symbolCounts[i];
			symbolCounts[i] = count;
			count += tempCount;
		}

		length = burrowsWheelerSequence.length();

		// create bucket index
		initialize();
	}

	/**
	 * Create the occurrence bucket index. For each ICharSequence symbol one
	 * bucket is created.
	 */
	protected void initialize() {
		// calculate super bucket index length
		int superBucketIndexLength = length / SUPER_BUCKET_SIZE;
		if (length % SUPER_BUCKET_SIZE > 0) {
			superBucketIndexLength++;
		}
		// main sub-bucket
		mainBucketsCount = SUPER_BUCKET_SIZE / MAIN_BUCKET_SIZE; 
		// 256/8 = 32; the last of these 32 is covered by the super bucket
		mainBucketsCount--;

		final int alphabetSize = alphabet.size();
		superBuckets = new int[alphabetSize][superBucketIndexLength];
		mainBuckets = new byte[alphabetSize][superBucketIndexLength
				* mainBucketsCount];

		final ICharIterator iterator = burrowsWheelerSequence.iterator();
		// build super bucket main bucket index
		for (int i = 0; i < superBucketIndexLength; i++) {
			int mainBucketRank = 0;
			while (iterator.hasNext() && mainBucketRank++ < SUPER_BUCKET_SIZE
					- MAIN_BUCKET_SIZE) {
				char nextChar = iterator.next();
				try {
					int index = alphabet.index(nextChar);
					superBuckets[index][i]++;
					// x*n+m, m=main bucket of super bucket x, n is
					// mainBucketsCount
					int j = i * mainBucketsCount + (mainBucketRank - 1)
							/ MAIN_BUCKET_SIZE;
					mainBuckets[index][j]++;
				} catch (ArrayIndexOutOfBoundsException e) {
					System.err.println("symbol = " + nextChar);
					e.printStackTrace();
				}
			}
			while (iterator.hasNext() && mainBucketRank++ <= SUPER_BUCKET_SIZE) {
				// count the remaining symbols of the super bucket
				int index = alphabet.index(iterator.next());
				superBuckets[index][i]++;
			}
		}	

		// accumulate super bucket counts
		for (int i = 0; i < superBuckets.length; i++) {
			for (int j = 1; j < superBuckets[i].length; j++) {
				superBuckets[i][j] += superBuckets[i][j - 1];
			}
		}

		// accumulate main bucket counts
		for (int i = 0; i < mainBuckets.length; i++) {
			for (int j = 1; j < mainBuckets[i].length;) {
				mainBuckets[i][j] += mainBuckets[i][j - 1];
				j++;
				if (j % (mainBucketsCount) == 0) {
					// do not accumulate across super bucket boundaries
					j++;
				}
			}
		}

		// collect bwt symbol counts for rank prev.
		int count = 0;
		symbolCounts = new int[alphabetSize];
		for (int i = 0; i < symbolCounts.length; i++) {
			int tempCount = superBuckets[i][superBuckets[i].length - 1];
			symbolCounts[i] = count;
			count += tempCount;
		}
	}

	/**
	 * Returns the number of symbols in the main symbol sequence that are
	 * ordered before <code>symbol</code>.
	 */
	@Override
	public int countOf(final char symbol) {
		return symbolCounts[alphabet.index(symbol)];
	}

	/**
	 * Returns the number of symbols in the main symbol sequence that are
	 * ordered before the next higher ordered symbol, or the sequence length
	 * for the highest ordered symbol.
	 */
	@Override
	public int countOfNext(final char symbol) {
		final int index = alphabet.index(symbol);
		return index + 1 < symbolCounts.length ? symbolCounts[index + 1]
				: length();
	}

	/**
	 * Returns rank of given <code>symbol</code> for the interval [|begin of
	 * symbol sequence|..|<code>index</code>|]. Rank 0 starts at index 0
	 * (starts with 0), 1 at 1, i.e. returning the ranks [0..index].
	 * 
	 * @param symbol
	 *            symbol to count occurrences for in given interval
	 * @param index
	 *            end index for ranking the given symbol
	 * @return
	 */
	@Override
	public int rank(final char symbol, final int index) {
		int rank = 0;
		int rankForIndex = 0;
		int mainBucketRank = (index % SUPER_BUCKET_SIZE + 1)
				/ MAIN_BUCKET_SIZE;
		int superBucketRank = index / SUPER_BUCKET_SIZE;
		if (mainBucketRank > 0 && mainBucketRank <= mainBucketsCount) {
			// add main bucket rank
			// x*n+m-1, m=main bucket of super bucket x, -1 for previous bucket, n=mainBucketsCount
			int validIndex = superBucketRank * (mainBucketsCount) + mainBucketRank - 1;
			int validRank = mainBuckets[alphabet.index(symbol)][validIndex];
			// read byte as unsigned
			validRank = validRank < 0 ? 256 + validRank : validRank;
			rank += validRank;
			// add up to validIndex but not including that index
			rankForIndex += mainBucketRank * MAIN_BUCKET_SIZE;
		} else if (mainBucketRank > mainBucketsCount) {
			// the whole super bucket is covered by its count
			superBucketRank++;
		}

		if (superBucketRank > 0) {
			rank += superBuckets[alphabet.index(symbol)][superBucketRank - 1];
		}

		// used index ranges from [superBucketRank..MIN(superSize,i)] now.
		rankForIndex += superBucketRank * SUPER_BUCKET_SIZE;
		// count and compare remaining symbols until index
		for (int i = rankForIndex; i <= index && i <= length; i++) {
			if (burrowsWheelerSequence.symbolAt(i) == symbol) {
				rank++;
			}
		}
		return rank;
	}

	/**
	 * Returns symbol ranks from 0 to index for all symbols in the symbol
	 * sequence. Rank 0 starts at index 0 (0), 1 at 1, i.e. returning the ranks
	 * [0..index].
	 * 
	 * @param index
	 *            end index for ranking the symbols
	 * @return
	 */
	@Override
	public int[] rankAll(final int index) {
		int[] rankAll = new int[alphabet.size()];
		int rankForIndex = 0;
		int mainBucketRank = (index % SUPER_BUCKET_SIZE + 1)
				/ MAIN_BUCKET_SIZE;
		int superBucketRank = index / SUPER_BUCKET_SIZE;
		if (mainBucketRank > 0 && mainBucketRank <= mainBucketsCount) {
			for (int j = 0; j < rankAll.length; j++) {
				// x*n+m-1, m=main bucket of super bucket x, -1 for previous bucket
				int validIndex = superBucketRank * (mainBucketsCount) + mainBucketRank - 1;
				int validRank = mainBuckets[j][validIndex];
				// read byte as unsigned
				rankAll[j] += validRank < 0 ? 256 + validRank : validRank;
			}
			// add up to validIndex but not including that index
			rankForIndex += mainBucketRank * MAIN_BUCKET_SIZE;
		} else if (mainBucketRank > mainBucketsCount) {
			// the whole super bucket is covered by its count
			superBucketRank++;
		}

		if (superBucketRank > 0) {
			for (int j = 0; j < rankAll.length; j++) {
				rankAll[j] += superBuckets[j][superBucketRank - 1];
			}
		}

		// used index ranges from [superBucketRank..MIN(superSize,i)] now.
		rankForIndex += superBucketRank * SUPER_BUCKET_SIZE;
		// count and compare remaining symbols until index
		for (int i = rankForIndex; i <= index; i++) {
			rankAll[alphabet.index(burrowsWheelerSequence.symbolAt(i))]++;
		}
		return rankAll;
	}

	/**
	 * Not supported by this class.
	 * 
	 * @return
	 */
	@Override
	public int suffixIndex(final int index) {
		throw new RuntimeException("Not implementend in this class");
	}

	/**
	 * Return the rank previous symbol for the symbol at main seqeunce rank
	 * <code>rank</code>. The rank prev. array is calculated on construction
	 * time.
	 * 
	 * @return
	 */
	@Override
	public int rankPrev(final int rank) {
		return rankPrev[rank];
	}

	/**
	 * Return pre calculated rank prev. Number of elements equals the sequence length. One can
	 * access the rank prev for a given i via rankPrev(int i) as well.
	 * @return
	 */
	public int[] getRankPrev() {
		return rankPrev;
	}

	@Override
	public Alphabet getAlphabet() {
		return alphabet;
	}

	@Override
	public int length() {
		return length;
	}

	public String toPrint() {
		if (burrowsWheelerSequence != null) {
			return burrowsWheelerSequence.toPrint();
		} else {
			return "<empty>";
		}
	}

	@Override
	public ICharIterator iterator() {
		throw new RuntimeException("Not implementend in this class");
	}

	/**
	 * Returns a single symbol at <code>index</code>
	 * 
	 * @param index
	 * @return
	 */
	@Override
	public char symbolAt(final int index) {
		return burrowsWheelerSequence.symbolAt(index);
	}

	@Override
	public ICodedSequence getCodedSequence() {
		return burrowsWheelerSequence;
	}
}
