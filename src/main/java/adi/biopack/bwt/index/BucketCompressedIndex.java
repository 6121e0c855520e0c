/*
 * Builds an FM-index over a Burrows-Wheeler sequence that is split into buckets of 16 rows.
 * initialize can move-to-front code and then Huffman code the sequence bucket by bucket, and
 * records where each bucket starts in the coded data. It also stores cumulative per-bucket symbol
 * counts for rank queries and samples suffix positions at bucket-aligned rows. rank and rankAll
 * add the stored count of the whole buckets before a position to a scan of the rest.
 * BucketDecoderIterator restarts decoding at the bucket holding the requested position.
 */
package adi.biopack.bwt.index;

import adi.biopack.bwt.BurrowsWheelerSequence;
import adi.biopack.bwt.coder.BitBucketIterator;
import adi.biopack.bwt.coder.CharBucketIterator;
import adi.biopack.bwt.coder.HuffmanBucketSequence;
import adi.biopack.bwt.coder.MoveToFrontBucketSequence;
import adi.biopack.coder.HuffmanDecoder;
import adi.biopack.coder.ISequentialSequenceDecoder;
import adi.biopack.coder.MoveToFrontDecoder;
import adi.biopack.coder.MoveToFrontSequence;
import adi.biopack.data.IBitIterator;
import adi.biopack.data.IBitSequence;
import adi.biopack.data.ICharIterator;
import adi.biopack.data.ICharSequence;

public class BucketCompressedIndex extends NaiveCompressedIndex
{
	/**
	 * The same size governs coding, the count tables and the samples, so stored bucketStarts,
	 * bucketCounts and suffixAccs are only valid for this value.
	 */
	protected static final int MAIN_BUCKET_SIZE = 16;
	
	/**
	 * After initialize, bucketCounts[b][s] is the number of occurrences of symbol s in buckets 0
	 * to b inclusive.
	 */
	protected int[][] bucketCounts;
	/**
	 * Start of each bucket in the coded data: bits when Huffman coded, chars when only
	 * move-to-front coded, plain row numbers otherwise.
	 */
	protected int[] bucketStarts;
	/**
	 * For row b*16, the value set by the backward walk in initializeSuffixAccelerators;
	 * suffixIndex adds its own steps plus one to it.
	 */
	protected int[] suffixAccs;

	public BucketCompressedIndex (ICharSequence in)
	{
		this(in, BURROWS_WHEELER);
	}

	public BucketCompressedIndex (ICharSequence in, int coding)
	{
		super(in, coding);
	}

	protected BucketCompressedIndex () {}

	@Override
	protected void initialize (BurrowsWheelerSequence sequence, int coding)
	{
		// keep the value for later
		codedSequence = sequence;
		this.coding = coding;
		length = sequence.length();

		// Rounds up, e.g. length 35 gives 3 buckets of 16, 16 and 3 rows.
		int bucketsCount = length / MAIN_BUCKET_SIZE;
		if (length % MAIN_BUCKET_SIZE > 0)
			bucketsCount++;
		bucketStarts = new int[bucketsCount];
		boolean bucketStartsSet = false;

		// process the coding
		if ((coding & MOVE_TO_FRONT) > 0)
		{
			codedSequence = MoveToFrontBucketSequence.encode((ICharSequence)codedSequence, bucketStarts, MAIN_BUCKET_SIZE);
			bucketStartsSet = true;
		}

		if ((coding & HUFFMAN_CODING) > 0)
		{
			codedSequence = HuffmanBucketSequence.encode((ICharSequence)codedSequence, bucketStarts, MAIN_BUCKET_SIZE);
			bucketStartsSet = true;
		}

		if (!bucketStartsSet)
			for (int i = 0; i < bucketStarts.length; i++)
				bucketStarts[i] = i * MAIN_BUCKET_SIZE;

		coderHeader = codedSequence.getHeader();
		coderAlphabet = codedSequence.getAlphabet();

		// Counts come from the uncoded Burrows-Wheeler sequence, not from codedSequence.
		bucketCounts = new int[bucketsCount][sequence.getAlphabet().size()];
		ICharIterator iterator = sequence.iterator();

		// count symbol frequencies
		for (int i = 0; i < bucketCounts.length; i++)
		{
			int cursor = 0;
			while (iterator.hasNext() && cursor++ < MAIN_BUCKET_SIZE)
			{
				char symbol = iterator.next();
				
				int symbolIndex = sequence.getAlphabet().index(symbol);
				bucketCounts[i][symbolIndex]++;
			}
		}

		// sum counts for buckets
		for (int i = 1; i < bucketCounts.length; i++)
			for (int j = 0; j < bucketCounts[i].length; j++)
				bucketCounts[i][j] += bucketCounts[i - 1][j];

		// symbolCounts[s] becomes the number of symbols ordered before s, e.g. totals [3,5,2] give
		// [0,3,8].
		int total = 0;
		symbolCounts = new int[sequence.getAlphabet().size()];
		for (int i = 0; i < symbolCounts.length; i++)
		{
			int count = bucketCounts[bucketCounts.length - 1][i];
			symbolCounts[i] = total;
			total += count;
		}

		// calculate suffix accelerators
		initializeSuffixAccelerators(sequence, bucketsCount);

		// From here length is the coded length, which getBucket and BucketDecoderIterator use as
		// the end of the last bucket.
		length = codedSequence.length();
	}

	protected void initializeSuffixAccelerators (BurrowsWheelerSequence sequence, int bucketsCount)
	{
		int[] prefix = new int[length];
		int[] countOfPrefix = new int[sequence.getAlphabet().size()];

		int identifier = -1;
		for (int i = 0; i < prefix.length; i++)
		{
			int symbolIndex = sequence.getAlphabet().index(sequence.symbolAt(i));
			// prefix[i] is the number of equal symbols at rows before i.
			prefix[i] = countOfPrefix[symbolIndex]++;
			if (sequence.symbolAt(i) == '$')
				identifier = i;
		}

		int total = 0;
		// Converts counts to exclusive prefix sums, the same form as symbolCounts.
		for (int i = 0; i < countOfPrefix.length; i++)
		{
			int tmp = countOfPrefix[i];
			total += tmp;
			countOfPrefix[i] = total - tmp;
		}

		suffixAccs = new int[bucketsCount];
		// Starts at the row whose symbol is '$' and follows the LF mapping; each row reached when
		// the counter is i is given i - 1, e.g. with length 20 the '$' row gets 19 and the next
		// row reached gets 18.
		for (int i = length; i > 0; i--)
		{
			// Only rows at bucket starts are stored, one per bucket.
			if (identifier % getBucketSize() == 0)
				suffixAccs[identifier / getBucketSize()] = i - 1;
			char symbol = sequence.symbolAt(identifier);
			// LF step: rank of the symbol at this row plus the count of smaller symbols gives the
			// row one position earlier in the text.
			identifier = prefix[identifier] + countOfPrefix[sequence.getAlphabet().index(symbol)];
		}
	}

	@Override
	protected ICharIterator getDecoderIteratorAt (int pos)
	{
		return new BucketDecoderIterator(pos);
	}

	@Override
	public int rank (char symbol, int i)
	{
		int count = 0;
		// start is the number of whole buckets in rows 0 to i, e.g. i = 40 gives 2, covering rows
		// 0 to 31, and rows 32 to 40 are then counted by occurrences; i = 15 gives 1, and start
		// becomes 16 > i, so no scan is done.
		int start = (i + 1) / MAIN_BUCKET_SIZE;
		if (start > 0 && start <= bucketCounts.length)
		{
			count += bucketCounts[start - 1][getAlphabet().index(symbol)];
			start *= MAIN_BUCKET_SIZE;
		}
		if (start <= i)
			return count + super.occurrences(symbol, start, i);
		else
			return count;
	}

	@Override
	public int[] rankAll (int i)
	{
		int[] count = new int[getAlphabet().size()];
		// Same split as rank, but without the upper bound check on start.
		int start = (i + 1) / MAIN_BUCKET_SIZE;
		if (start > 0)
		{
			for (int j = 0; j < bucketCounts[start - 1].length; j++)
				count[j] += bucketCounts[start - 1][j];
			start *= MAIN_BUCKET_SIZE;
		}

		if (start <= i)
		{
			int[] tmp = super.occurrencesAll(start, i);
			for (int j = 0; j < count.length; j++)
				count[j] += tmp[j];

			return count;
		}
		else
			return count;
	}

	@Override
	public int suffixIndex (int identifier)
	{
		int steps = 0;
		// Steps backward with rankPrev until the row whose symbol is '$', or until a
		// bucket-aligned row whose stored sample ends the walk early.
		while (symbolAt(identifier) != '$')
		{
			if (identifier % getBucketSize() == 0)
			{
				steps += suffixAccs[identifier / getBucketSize()];
				steps++;
				break;
			}
			identifier = rankPrev(identifier);
			steps++;
		}
		return steps;
	}

	/**
	 * Returns the Burrows-Wheeler sequence length; the field holds the coded length.
	 */
	@Override
	public int length ()
	{
		return getLengthBWT() + 1;
	}

	@Override
	public ICharIterator iterator ()
	{
		return getDecoderIteratorAt(0);
	}

	public int getBucketCount ()
	{
		return bucketStarts.length;
	}

	public String getBucket (int index)
	{
		if (codedSequence != null)
		{
			// Move-to-front ranks are shifted by '0' so they print as digits.
			int charOffset = (((coding & MOVE_TO_FRONT) > 0) ? '0' : 0);

			int start = bucketStarts[index];
			// The last bucket runs to length, which after initialize is the coded length.
			int end = (index + 1 < bucketStarts.length) ? bucketStarts[index + 1] : length;
			StringBuffer result = new StringBuffer();
			
			if (codedSequence instanceof IBitSequence)
			{
				BitBucketIterator iter = new BitBucketIterator((IBitSequence)codedSequence, start, end);
				while (iter.hasNext())
				{
					boolean bit = iter.next();
					result.append(bit ? '1' : '0');
				}
			}
			else if (codedSequence instanceof ICharSequence)
			{
				CharBucketIterator iter = new CharBucketIterator((ICharSequence)codedSequence, start, end);
				while (iter.hasNext())
				{
					char symbol = (char)(iter.next() + charOffset);
					result.append(symbol);
				}
			}

			return result.toString();
		}
		else
		{
			return "<not loaded>";
		}
	}

	public int getBucketSize ()
	{
		return BucketCompressedIndex.MAIN_BUCKET_SIZE;
	}

	/**
	 * Decodes from any row by rebuilding a decoder at the start of the containing bucket and
	 * discarding the first shift symbols; index is the current bucket and cursor the absolute row.
	 */
	protected class BucketDecoderIterator implements ICharIterator
	{
		int index = 0;
		int cursor = 0;
		int shift = 0;

		ICharIterator iterator;

		public BucketDecoderIterator (int pos)
		{
			index = pos / MAIN_BUCKET_SIZE;
			cursor = pos;
			shift = cursor % MAIN_BUCKET_SIZE;
			init();
		}

		protected void init()
		{
			// A bucket index past the last one yields an empty range.
			int start = (index < bucketStarts.length) ? bucketStarts[index] : length;
			int end = (index + 1 < bucketStarts.length) ? bucketStarts[index + 1] : length;

			ISequentialSequenceDecoder currentCoder = null;

			// process the coding
			if ((coding & HUFFMAN_CODING) > 0)
			{
				// Huffman decoding reads only this bucket's bit range.
				IBitIterator bitIterator = getBitIterator(start, end);

				// create huffman decoder and set it as the current coder
				currentCoder = new HuffmanDecoder(coderAlphabet, coderHeader, bitIterator);
			}

			if ((coding & MOVE_TO_FRONT) > 0)
			{
				if (currentCoder == null)
				{
					ICharIterator charIterator = getCharIterator(start, end);

					// read the MTF sequence of this bucket directly
					MoveToFrontSequence sequence = MoveToFrontSequence.parse(coderAlphabet, coderHeader, end - start, charIterator);

					currentCoder = new MoveToFrontDecoder(sequence);
				}
				else
				{
					// put the huffman decoder behind the MTF decoder
					currentCoder = new MoveToFrontDecoder(currentCoder);
				}
			}

			// With no coding, the data is the sequence itself, so reading simply starts at start +
			// shift.
			if (currentCoder == null)
			{
				end = (index + 1 < bucketStarts.length) ? bucketStarts[index + 1] : length();

				iterator = getCharIterator(start + shift, end);
				shift = 0;
			}
			else
			{
				iterator = currentCoder.iterator();

				// skip decoding steps until we have reached the starting position
				while (iterator.hasNext() && shift-- > 0)
					iterator.next();
			}
		}

		protected IBitIterator getBitIterator(int start, int end)
		{
			return new BitBucketIterator((IBitSequence)codedSequence, start, end);
		}

		protected ICharIterator getCharIterator(int start, int end)
		{
			return new CharBucketIterator((ICharSequence)codedSequence, start, end);
		}

		public boolean hasNext ()
		{
			return (iterator.hasNext() || cursor <= getLengthBWT());
		}

		public char next ()
		{
			cursor++;

			if (iterator.hasNext())
				return iterator.next();

			// The current bucket is exhausted, so the next bucket gets a new decoder; this works
			// because every bucket was coded independently.
			index++;
			
			init();
		
			return iterator.next();
		}
	}
}
