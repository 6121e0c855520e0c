/*
 * Declares the operations a compressed index over a coded symbol sequence exposes: per-symbol
 * counts and ranks, suffix lookup, random access and iteration.
 */
package adi.biopack.bwt.index;

import adi.biopack.coder.ICodedSequence;
import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharIterator;

public interface ICompressedIndex
{
	// the different encoder/decoder flags
	public static final int BURROWS_WHEELER = 0;
	/**
	 * These three are distinct powers of two, so they can be combined with bitwise OR;
	 * BURROWS_WHEELER is zero and contributes no bit.
	 */
	public static final int MOVE_TO_FRONT = 1;
	public static final int RUN_LENGTH_ENCODING = 2;
	public static final int HUFFMAN_CODING = 4;

	public abstract int countOf (char symbol);	

	public abstract int countOfNext (char symbol);

	public abstract int rank (char symbol, int i);

	public abstract int suffixIndex (int identifier);

	public abstract Alphabet getAlphabet ();

	public abstract int length ();

	public abstract char symbolAt (int i);

	public abstract ICharIterator iterator ();

	public abstract ICodedSequence getCodedSequence();

	public abstract int[] rankAll (int i);

	public abstract int rankPrev (int identifier);

}
