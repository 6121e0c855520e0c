package adi.biopack.data;

public interface ICharSequence extends ISequence {

	/**
	 * Get sequence element on specified position.
	 * @param index
	 * @return sequence element on specified index 
	 */
	public abstract char symbolAt(int index);
	
	public ICharIterator iterator();
	
	public byte[] toBytes();

}
