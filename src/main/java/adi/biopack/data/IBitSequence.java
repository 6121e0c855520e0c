package adi.biopack.data;

/**
 * Bitsequence access interface.
 */
public interface IBitSequence extends ISequence {

	/**
	 * Get sequence bit on specified position.
	 * @param index
	 * @return bit value of sequence element on specified index 
	 */
	public abstract boolean bitAt(int index);
	
	public abstract IBitIterator iterator();
	
	public abstract byte[] toBytes();

}
