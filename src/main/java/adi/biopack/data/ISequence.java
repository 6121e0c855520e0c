package adi.biopack.data;

/**
 * Framework requires only some infinite string (sequence), that returns elements one by one from left to right. 
 * Such sequence can be given as input for:
 * - Sort operation,
 * - Bit state map operation,
 * - Search operation,
 * - Updating
 * 
 * This interface provide access to sequence elements.
 */
public interface ISequence {
	
	/**
	 * @return Sequence's name.
	 */
	public abstract String getName();
	
	/**
	 * @return Sequence alphabet.
	 */
	public abstract Alphabet getAlphabet();
	
	/**
	 * Get length of the sequence.
	 * @return length
	 */
	public int length();

	/**
	 * Text representation of the sequence.
	 * @return Human readable sequence elements.
	 */
	public abstract String toPrint();


}
