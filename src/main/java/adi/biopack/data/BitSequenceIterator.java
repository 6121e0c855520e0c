/*
 * Walks an IBitSequence from index 0 with a cursor, reporting no further bits once the cursor
 * equals the sequence length.
 */
package adi.biopack.data;

import java.util.NoSuchElementException;

/**
 * Bit iterator. Returns bits as boolean.
 */
public class BitSequenceIterator implements IBitIterator {

	private final IBitSequence bitSequence;
	protected int cursor = 0;
	
	public BitSequenceIterator(IBitSequence bitSequence){
		this.bitSequence = bitSequence;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean hasNext(){
		if(cursor != bitSequence.length()){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean next() {
		try{
			// The cursor advances even when bitAt throws, and an index error past the end surfaces
			// as NoSuchElementException.
			return bitSequence.bitAt(cursor++);
		}
		catch (IndexOutOfBoundsException e) {
			throw new NoSuchElementException();
		}
	}
}
