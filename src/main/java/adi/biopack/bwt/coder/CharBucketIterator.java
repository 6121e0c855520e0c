/*
 * Walks the characters of a sequence from start up to, not including, end, stopping sooner if the
 * sequence ends.
 */
package adi.biopack.bwt.coder;

import adi.biopack.data.CharSequenceIterator;
import adi.biopack.data.ICharSequence;

public class CharBucketIterator extends CharSequenceIterator
{
	int end = 0;

	public CharBucketIterator (ICharSequence sequence, int start)
	{
		// Integer.MAX_VALUE leaves the sequence's own length as the only limit.
		this(sequence, start, Integer.MAX_VALUE);
	}	

	public CharBucketIterator (ICharSequence sequence, int start, int end)
	{
		super(sequence);
		this.cursor = start;
		this.end = end;
	}	

	@Override
	public boolean hasNext()
	{
		return (super.hasNext() && cursor < end);
	}
}
