package adi.biopack.data;

/**
 * Sequentially reads from character sequence.
 */
public interface ICharIterator {

	/**
	 * @return true if sequence has next, otherwise false.
	 */
	public abstract boolean hasNext();

	/**
	 * @return next character
	 */
	public abstract char next();

}
