/*
 * Reads an ICharSequence in order with a cursor starting at 0; hasNext is false once the cursor
 * equals the sequence length.
 */
package adi.biopack.data;

import java.util.NoSuchElementException;

/**
 * Sequentially reads from character sequence.
 */
public class CharSequenceIterator implements ICharIterator{

	private final ICharSequence charSequence;
	protected int cursor = 0;
	
	public CharSequenceIterator(ICharSequence charSequence){
		this.charSequence = charSequence;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean hasNext(){
		if(cursor != charSequence.length()){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public char next() {
		try{
			// Past the end, symbolAt's index error is rethrown as NoSuchElementException, and the
			// cursor has already advanced.
			return charSequence.symbolAt(cursor++);
		}
		catch (IndexOutOfBoundsException e) {
			throw new NoSuchElementException();
		}
	}

}
