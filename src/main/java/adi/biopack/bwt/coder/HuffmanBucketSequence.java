/*
 * Huffman-codes a character sequence in fixed-size buckets and writes into the caller's
 * bucketStarts array the bit offset where each bucket's codes begin, so decoding can start at any
 * bucket. A single Huffman tree, built from symbol counts over the whole sequence, codes every
 * bucket, and all codes are concatenated into one BitSeq.
 */
package adi.biopack.bwt.coder;

import adi.biopack.coder.HuffmanSequence;
import adi.biopack.coder.ICodedSequence;
import adi.biopack.coder.ICoderHeader;
import adi.biopack.data.Alphabet;
import adi.biopack.data.BitSeq;
import adi.biopack.data.ICharIterator;
import adi.biopack.data.ICharSequence;

public class HuffmanBucketSequence extends HuffmanSequence
{
	protected HuffmanBucketSequence (String name, Alphabet alphabet, BitSeq value, Alphabet sourceAlphabet, ICoderHeader header, int length)
	{
		super(name, alphabet, value, sourceAlphabet, header, length);
	}

	/**
	 * bucketStarts is filled in place and its length sets how many buckets are read; symbols
	 * beyond bucketStarts.length * bucketSize are not coded, so the caller sizes it as the
	 * rounded-up bucket count.
	 */
	public static HuffmanBucketSequence encode (ICharSequence sequence, int[] bucketStarts, int bucketSize)
	{
		// build source alphabet
		Alphabet sourceAlphabet = sequence.getAlphabet();

		// calculate the symbol counts
		int[] symbolCounts = new int[sourceAlphabet.size()];
		for (int i = 0; i < sequence.length(); i++)
			symbolCounts[sourceAlphabet.index(sequence.symbolAt(i))]++;

		// build the huffman tree and retrieve the bit codes
		HuffmanTree tree = new HuffmanTree(sourceAlphabet, symbolCounts);
		BitSeq[] codes = tree.getCodes();

		// process the source alphabet with the coded output
		BitSeq value = new BitSeq();
		ICharIterator iterator = sequence.iterator();
	
		// j is the running bit count; e.g. if the first bucket's codes total 37 bits,
		// bucketStarts[1] becomes 37.
		int j = 0;
		for (int i = 0; i < bucketStarts.length; i++)
		{
			bucketStarts[i] = j;
			int cursor = 0;
			// hasNext is tested first, so cursor only advances for a real symbol; buckets past the
			// end of the input get a start equal to the total bit length.
			while (iterator.hasNext() && cursor++ < bucketSize)
			{
				char symbol = iterator.next();
				int symbolIndex = sourceAlphabet.index(symbol);

				BitSeq code = codes[symbolIndex];
				value.append(code);
				j += code.length();
			}
		}

		// build the assembled Huffman sequence struct 
		ICoderHeader header = null;
		// Carrying the input's header links coder headers into a chain that later steps walk
		// through getHeader.
		if (sequence instanceof ICodedSequence)
			header = ((ICodedSequence)sequence).getHeader();
		HuffmanBucketSequence huffman = new HuffmanBucketSequence("huf", new Alphabet(codes), value, sourceAlphabet, header, sequence.length());
		
		return huffman;
	}
}
