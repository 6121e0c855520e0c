/*
 * Walks the bits of a sequence from start up to, not including, end, or to the sequence's own end
 * if that comes sooner.
 */
package adi.biopack.bwt.coder;

import adi.biopack.data.BitSequenceIterator;
import adi.biopack.data.IBitSequence;

public class BitBucketIterator extends BitSequenceIterator
{
	int end = 0;

	public BitBucketIterator (IBitSequence sequence, int start, int end)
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
