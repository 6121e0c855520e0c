/*
 * Presents a view of another char sequence limited to a list of positions: position i of the view
 * reads the wrapped sequence at indices[i], and length, printing, byte conversion and iteration
 * all go through symbolAt. Positions are not checked, so they may repeat or come in any order.
 */
package adi.biopack.data;

import java.util.NoSuchElementException;

/**
 * Selected Char Sequence implementation.
 * Represents arbitrary char sequence that is subsequence of another char sequence. 
 */
public class SelectedCharSequence extends Sequence implements ICharSequence {


	private final ICharSequence sequence;//original sequence
	/**
	 * Stored by reference, so later changes to the caller's array show through this view.
	 */
	private final int[] indices;//selected elements of original sequence
	
	public SelectedCharSequence(ICharSequence sequence, int[] indices){
		super(sequence.getName(), sequence.getAlphabet());
		this.sequence = sequence;
		this.indices = indices;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public ICharIterator iterator() {
		return new CharIterator();
	}

	/**
	 * {@inheritDoc}
	 */
	public char symbolAt(int index) {
		// Example: with indices {4, 1}, symbolAt(0) returns sequence.symbolAt(4).
		return sequence.symbolAt(indices[index]);
	}

	/**
	 * {@inheritDoc}
	 */
	public int length() {
		return indices.length;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toPrint(){
		char[] chars = new char[length()];
		for(int i=0;i<chars.length;i++){
			chars[i] = symbolAt(i);
		}
		return new String(chars);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public byte[] toBytes(){
		byte[] bytes = new byte[length()];
		for(int i=0;i<bytes.length;i++){
			// The cast keeps only the low 8 bits of each char.
			bytes[i] = (byte) symbolAt(i);
		}
		return bytes;
	}

	protected class CharIterator implements ICharIterator{

		int cursor = 0;
	    int lastRet = -1;
	    
		/**
		 * {@inheritDoc}
		 */
		public boolean hasNext(){
			if(cursor != SelectedCharSequence.this.length()){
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
			 try {
	                // Reading before advancing leaves cursor unchanged if the read fails; past the
	                // end, the array bounds exception becomes NoSuchElementException.
	                char next = SelectedCharSequence.this.symbolAt(cursor);
	                lastRet = cursor++;
	                 return next;
	            } catch(IndexOutOfBoundsException e) {
	                throw new NoSuchElementException();
	            }
		}
		
	}
	
}
