/*
 * Move-to-front codes a character sequence bucket by bucket: each symbol becomes its current rank
 * in a table that is reset at the start of every bucket. Because of that reset, each bucket can be
 * decoded on its own. The caller's bucketStarts array receives the character offset of each bucket
 * in the output.
 */
package adi.biopack.bwt.coder;

import adi.biopack.coder.ICodedSequence;
import adi.biopack.coder.ICoderHeader;
import adi.biopack.coder.MoveToFrontSequence;
import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharIterator;
import adi.biopack.data.ICharSequence;

public class MoveToFrontBucketSequence extends MoveToFrontSequence
{
	protected MoveToFrontBucketSequence (String name, Alphabet alphabet, char[] value, Alphabet sourceAlphabet, ICoderHeader header, int length)
	{
		super(name, alphabet, value, sourceAlphabet, header, length);
	}

	/**
	 * bucketStarts must hold at least the rounded-up bucket count, because only
	 * bucketStarts.length * bucketSize symbols are read.
	 */
	public static MoveToFrontSequence encode (ICharSequence sequence, int[] bucketStarts, int bucketSize)
	{
		// build source alphabet
		Alphabet sourceAlphabet = sequence.getAlphabet();

		// process the source alphabet with the coded output
		char[] value = new char[sequence.length()];
		ICharIterator iterator = sequence.iterator();
	
		int j = 0;
		for (int i = 0; i < bucketStarts.length; i++)
		{
			bucketStarts[i] = j;
			int cursor = 0;
			// A fresh table per bucket is what keeps buckets independent; sharing one across
			// buckets would make decoding a bucket depend on every earlier bucket.
			int[] sort = getSort(sourceAlphabet);
			while (iterator.hasNext() && cursor++ < bucketSize)
			{
				char symbol = iterator.next();
				value[j] = (char)sort[sourceAlphabet.index(symbol)];
				// Rank 0 leaves the table as it is; otherwise the symbol moves to rank 0 and every
				// lower rank moves up one, e.g. ranks [0,1,2,3] after coding the symbol at index 2
				// become [1,2,0,3].
				if (value[j] > 0)
				{
					for (int k = 0; k < sort.length; k++)
						if (sort[k] == value[j])
							sort[k] = 0;
						else if (sort[k] < value[j])
							sort[k]++;
				}
				// One output char per input symbol, so full buckets start at multiples of
				// bucketSize.
				j++;
			}
		}

		// build codes
		char[] codes = new char[sourceAlphabet.size()];
		// The coded alphabet is just the ranks 0 to size-1.
		for (int i = 0; i < codes.length; i++)
			codes[i] = (char)i;

		// build the assembled MTF sequence struct 
		ICoderHeader header = null;
		if (sequence instanceof ICodedSequence)
			header = ((ICodedSequence)sequence).getHeader();
		MoveToFrontBucketSequence mtf = new MoveToFrontBucketSequence("mtf", new Alphabet(codes), value, sourceAlphabet, header, sequence.length());
		
		return mtf;
	}
}
