package adi.biopack.bwt.index;

import adi.biopack.bwt.BurrowsWheelerSequence;
import adi.biopack.bwt.coder.CharBucketIterator;
import adi.biopack.coder.HuffmanDecoder;
import adi.biopack.coder.HuffmanSequence;
import adi.biopack.coder.ICodedSequence;
import adi.biopack.coder.ICoderHeader;
import adi.biopack.coder.ISequentialSequenceDecoder;
import adi.biopack.coder.MoveToFrontDecoder;
import adi.biopack.coder.MoveToFrontSequence;
import adi.biopack.data.Alphabet;
import adi.biopack.data.IBitSequence;
import adi.biopack.data.ICharIterator;
import adi.biopack.data.ICharSequence;

import java.util.NoSuchElementException;

/**
 * Naive implementation of a compressed index supporting three different type of
 * coding.
 * <ul>
 * <li>The plain Burrows-Wheeler sequence only</li>
 * <li>A combination of Burrows-Wheeler and Move-To-Front encoding (flag 1)</li>
 * <li>A combination of Burrows-Wheeler, Move-To-Front and Huffman encoding
 * (flags 1 and 4)</li>
 * </ul>
 * The class provides functionality retrieving single symbols or sequences of
 * symbols from the compressed index. Performance is compromised in order to
 * keep the code as simple as possible. <br>
 * The following describes methods and complexities:
 * <ul>
 * <li><b><span style="font-family: Courier New;">rank(char symbol, int i)</span></b>
 * Find all occurrences of <code>symbol</code> in symbol sequence within range
 * [0..<code>i</code>]. Counting is done using an iterator
 * starting at the BWT symbol sequence beginning. <b>complexity</b> is
 * <i>O(i+1)</i></li>
 * <li><b><span style="font-family: Courier New;">suffixIndex(int i)</span></b>
 * Find the suffix index for the symbol located at <span
 * style="font-family: Courier New;">i</span>. This is done by <i>walking back</i>
 * using the <i>LF-property</i> until a $ symbol is encountered. The number of
 * walks is subtracted from the sequence length. Use <b><span
 * style="font-family: Courier New;">rankPrev(int i)</span></b> to walk back one
 * step.</li>
 * <li><b><span style="font-family: Courier New;">rankPrev(int i)</span></b>
 * Returns the <i>previous</i> rank for the symbol at <code>i</code>, i.e. the
 * occurrences of that symbol before <code>i</code> plus the number of all
 * lower ordered symbols. <b>complexity</b> is <i>O(i+1)</i></li>
 * <li><b><span style="font-family: Courier New;">rankAll(int i)</span></b> Find
 * all occurrences of all symbols in the index in range [0..<code>i</code>].
 * Printing the ranks of all symbols from {A,C,N,S} for <code>i=3</code> on
 * (A,C,S,S,C,N) sequence will give ranks {1,1,0,2}.
 * <b>complexity</b> is <i>O(i+1)</i></li>
 * <li><b><span style="font-family: Courier New;">symbolAt(int i)</span></b>
 * Returns a single symbol at index <code>i</code> using an iterator.
 * <b>complexity</b> is <i>O(i+1)</i></li>
 * <li><b><span style="font-family: Courier New;">getDecoderIteratorAt(int i)</span></b>
 * Returns a ICharIterator starting with symbol at position <code>i</code> for
 * Huffman and/or Move-To-Front encoded BWT sequences. It is a convenience
 * method available for implementing various symbol seek strategies in the
 * derived classes. The implementation returns a bucket iterator, if no
 * Huffman or Move-To-Front encoding is used.</li>
 * </ul>
 */

public class NaiveCompressedIndex implements ICompressedIndex {
	/**
	 * Outermost coded form: the BWT itself, its Move-To-Front encoding, or the Huffman encoding of
	 * that Move-To-Front sequence, by the coding flags.
	 */
	protected ICodedSequence codedSequence;

	protected ICoderHeader coderHeader;
	
	protected Alphabet coderAlphabet;
	
	/**
	 * Bit flags; MOVE_TO_FRONT and HUFFMAN_CODING are tested with a bitwise AND, so both can be
	 * set together.
	 */
	protected int coding;

	protected int length;

	/**
	 * Accumulated counts of all lower ordered symbols for each symbol in the
	 * index.
	 */
	protected int[] symbolCounts;

	/**
	 * Constructor for an ICharSequence without additional coding.
	 * 
	 * @param sequence
	 */
	public NaiveCompressedIndex(final ICharSequence sequence) {
		this(sequence, BURROWS_WHEELER);
	}

	/**
	 * Constructor for an ICharSequence and custom coding flags.
	 * 
	 * @param sequence
	 * @param coding
	 */
	public NaiveCompressedIndex(final ICharSequence sequence, final int coding) {
		// An input that is already a Burrows-Wheeler sequence is used as is instead of being
		// transformed again.
		if (sequence instanceof BurrowsWheelerSequence) {
			initialize((BurrowsWheelerSequence) sequence, coding);
		} else {
			BurrowsWheelerSequence burrowsWheelerSequence = BurrowsWheelerSequence
					.encode(sequence);
			initialize(burrowsWheelerSequence, coding);
		}
	}

	/**
	 * Contructor for derived classes.
	 */
	protected NaiveCompressedIndex() {
	}

	/**
	 * Initialize internal structures for decoders and symbol counts.
	 * 
	 * @param bwt
	 * @param coding
	 */
	protected void initialize(final BurrowsWheelerSequence bwt, int coding) {
		// Move-To-Front is applied before Huffman, so getDecoderIteratorAt must undo them in the
		// reverse order.
		codedSequence = bwt;
		this.coding = coding;

		// flag 1: move-to-front coding
		if ((coding & MOVE_TO_FRONT) > 0) {
			codedSequence = MoveToFrontSequence.encode((ICharSequence) codedSequence);
		}
		// flag 4: Huffman coding
		if ((coding & HUFFMAN_CODING) > 0) {
			codedSequence = HuffmanSequence.encode((ICharSequence) codedSequence);
		}
		
		// Header and alphabet are taken from the outermost coded sequence; getAlphabet walks the
		// header chain inward from here.
		coderHeader = codedSequence.getHeader();
		coderAlphabet = codedSequence.getAlphabet();

		// calculate symbol counts
		symbolCounts = new int[bwt.getAlphabet().size()];
		// Counts come from the plain BWT, not the coded sequence, so the slots follow the BWT
		// alphabet order that countOf relies on.
		final ICharIterator iterator = bwt.iterator();
		while (iterator.hasNext()) {
			symbolCounts[bwt.getAlphabet().index(iterator.next())]++;
		}

		// transform counts to accumulation counts.
		int count = 0;
		// Exclusive prefix sum: counts {$:1, A:3, C:2} become {0, 1, 4}, the first row of each
		// symbol in the sorted first column.
		for (int i = 0; i < symbolCounts.length; i++) {
			int tempCount = symbolCounts[i];
			symbolCounts[i] = count;
			count += tempCount;
		}

		length = bwt.length();
	}

	/**
	 * Returns the number of symbols in the main symbol sequence that are
	 * ordered before <code>symbol</code>.
	 */
	@Override
	public int countOf(final char symbol) {
		// Assumes getAlphabet() returns the alphabet with the same symbol order as the one used to
		// fill symbolCounts.
		return symbolCounts[getAlphabet().index(symbol)];
	}

	/**
	 * Returns the number of symbols in the main symbol sequence that are
	 * ordered before the next higher ordered symbol, or the sequence length
	 * for the highest ordered symbol.
	 */
	@Override
	public int countOfNext(final char symbol) {
		final int index = getAlphabet().index(symbol);
		// Exclusive upper bound of the symbol's rows in the first column, so [countOf,
		// countOfNext) covers all of them; the last symbol ends at length().
		return index + 1 < symbolCounts.length ? symbolCounts[index + 1]
				: length();
	}

	/**
	 * Returns rank of given <code>symbol</code> for the interval [|begin of
	 * symbol sequence|..|<code>endIndex</code>|]. Rank 0 starts at index 0
	 * (starts with 0), 1 at 1, i.e. returning the ranks [0..endIndex].
	 * 
	 * @param symbol
	 *            symbol to count occurrences for in given interval
	 * @param endIndex
	 *            end index for ranking the given symbol
	 * @return
	 */
	@Override
	public int rank(char symbol, int endIndex) {
		return occurrences(symbol, 0, endIndex);
	}

	/**
	 * Returns number of occurrences for <code>symbol</code> in the interval
	 * [<code>start</code>..<code>end</code>].
	 * 
	 * @param symbol
	 * @param start
	 * @param end
	 * @return
	 */
	protected int occurrences(char symbol, int start, int end) {
		int rank = 0;
		// use a decoding iterator if coding was chosen ...
		final ICharIterator iterator = getDecoderIteratorAt(start);
		// The end is inclusive; an end below start counts nothing, so rank(symbol, -1) is 0. The
		// loop also stops early once the sequence runs out.
		while (iterator.hasNext() && start++ <= end) {
			char nextSymbol = iterator.next();
			if (nextSymbol == symbol) {
				rank++;
			}
		}
		return rank;
	}

	/**
	 * Return the index of the corresponding suffix for a main symbol sequence
	 * rank m for the BWT from the given <code>index</code> position. Fetching
	 * the suffix index is done by walking back trough the ranks using
	 * <code>rankPrev()</code> from <code>m</code> and counting any non '$' symbol.
	 * 
	 * @return
	 */
	@Override
	public int suffixIndex(int index) {
		int count = 0;
		// Requires a '$' in the sequence. Each step decodes from the start again, so the cost
		// grows with both the suffix index and the row positions visited.
		while (symbolAt(index) != '$') {
			index = rankPrev(index);
			count++;
		}
		// suffixarray index is count symbols backward from index
		return count;
	}

	/**
	 * Return the rank previous symbol for the symbol at main seqeunce rank
	 * <code>m</code>. Find previous rank by all the occurrences of symbol at
	 * <code>rank</code>, plus the previous rank for that symbol. The idea is to
	 * <i>walk back</i> in the main symbol sequence until a '$' is found. The
	 * result is the number of occurrences of the symbol before
	 * <code>rank</code> plus the number of all lower ordered symbols.
	 * 
	 * @return
	 */
	@Override
	public int rankPrev(int rank) {
		final char symbol = symbolAt(rank);
		// LF mapping: occurrences strictly before this row (end rank - 1) plus all smaller
		// symbols. For row 0 the first term is 0.
		return rank(symbol, rank - 1) + countOf(symbol);
	}

	/**
	 * Returns an iterator starting at position <code>start</code> suitable for
	 * Burrows-Wheeler sequences in combination with various decoding filters.
	 * Without decoding filters a <b><span
	 * style="font-family: Courier New;">CharBucketIterator</span></b> is used.
	 * For all other decoder filters <i>start</i> positions are simply iterated
	 * before performing any rank calculations.
	 * 
	 * @param start
	 * @return
	 */
	protected ICharIterator getDecoderIteratorAt(int start) {
		ISequentialSequenceDecoder decoder = null;
		// Huffman was applied last, so its decoder is innermost and the Move-To-Front decoder
		// wraps it.
		if ((coding & HUFFMAN_CODING) > 0) {
			decoder = new HuffmanDecoder((HuffmanSequence) codedSequence);
		}
		if ((coding & MOVE_TO_FRONT) > 0) {
			decoder = decoder == null ? new MoveToFrontDecoder(
					(MoveToFrontSequence) codedSequence)
					: new MoveToFrontDecoder(decoder);
		}
		ICharIterator iterator = null;
		// Only the plain BWT can be positioned directly; coded sequences decode sequentially, so
		// seeking costs O(start).
		if (decoder == null) {
			// use a bucket iterator for the plain Burrows-Wheeler sequence
			iterator = new CharBucketIterator(
					(BurrowsWheelerSequence) codedSequence, start);
		} else {
			iterator = decoder.iterator();
			// Skips exactly start symbols; a start past the end yields an exhausted iterator
			// instead of an error.
			while (iterator.hasNext() && start-- > 0) {
				iterator.next();
			}
		}
		return iterator;
	}

	/**
	 * Returns symbol ranks from 0 to endIndex for all symbols in the symbol
	 * sequence. Rank 0 starts at index 0, 1 at 1, i.e. returning the ranks
	 * [0..endIndex].
	 * 
	 * @param endIndex
	 *            end index for ranking the given symbol
	 * @return
	 */
	@Override
	public int[] rankAll(int endIndex) {
		return occurrencesAll(0, endIndex);
	}

	/**
	 * Counts all occurrences for the alphabet symbols from <code>start</code> to
	 * <code>end</code>. The serial number of a symbol is stored by the
	 * <code>Alphabet</code> class.
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	protected int[] occurrencesAll(int start, int end) {
		final Alphabet alphabet = getAlphabet();
		int[] rankAll = new int[alphabet.size()];
		// use a decoding iterator if coding was chosen ...
		final ICharIterator iterator = getDecoderIteratorAt(start);
		// Same inclusive range as occurrences; each decoded symbol must be in the alphabet
		// returned by getAlphabet().
		while (iterator.hasNext() && start++ <= end) {
			char nextSymbol = iterator.next();
			rankAll[alphabet.index(nextSymbol)]++;
		}
		return rankAll;
	}

	/**
	 * Returns the associated <code>Alphabet</code> with this index. The coder
	 * headers are searched for an alphabet whose first symbol is '$'. If none
	 * is found the alphabet of the coded sequence is used.
	 * 
	 * @return
	 */
	@Override
	public Alphabet getAlphabet() {
		Alphabet alphabet = coderAlphabet;
		ICoderHeader header = coderHeader;
		while (header != null) {
			// The outer Move-To-Front and Huffman alphabets differ from the BWT symbols; the
			// alphabet starting with '$' is taken to be the BWT one.
			if (header.getAlphabet().symbol(0) == '$') {
				alphabet = header.getAlphabet();
				break;
			}
			header = header.getHeader();
		}
		
		return alphabet;
	}

	@Override
	public int length() {
		return length;
	}

	public String toPrint() {
		if (codedSequence != null) {
			return codedSequence.toPrint();
		} else {
			return "<empty>";
		}
	}

	@Override
	public ICharIterator iterator() {
		return getDecoderIteratorAt(0);
	}

	@Override
	public char symbolAt(int index) {
		// For coded sequences this decodes index+1 symbols on every call.
		ICharIterator iterator = getDecoderIteratorAt(index);
		if (iterator.hasNext()) {
			return iterator.next();
		} else {
			throw new NoSuchElementException();
		}
	}

	/**
	 * Returns the compressed data as a Java byte array, or null if the coded
	 * sequence is neither an <b><span style="font-family: Courier New;">IBitSequence</span></b>
	 * nor an <b><span style="font-family: Courier New;">ICharSequence</span></b>.
	 * 
	 * @return
	 */
	protected byte[] toBytes() {
		// IBitSequence is tested first, so a sequence implementing both interfaces is written as
		// bits.
		if (codedSequence instanceof IBitSequence) {
			return ((IBitSequence) codedSequence).toBytes();
		} else if (codedSequence instanceof ICharSequence) {
			return ((ICharSequence) codedSequence).toBytes();
		} else {
			return null;
		}
	}

	/**
	 * Return the length stored in the innermost coder header.  
	 * @return
	 */
	protected int getLengthBWT() {
		ICoderHeader header = coderHeader;
		// Requires a non-null coderHeader; follows nested headers to the innermost, the one
		// closest to the BWT.
		while (header.getHeader() != null) {
			header = header.getHeader();
		}
		return header.length();
	}

	@Override
	public ICodedSequence getCodedSequence() {
		return codedSequence;
	}
}
