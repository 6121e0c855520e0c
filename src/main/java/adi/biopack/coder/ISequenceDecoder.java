package adi.biopack.coder;

import adi.biopack.data.ICharSequence;

/**
 * Decoder of one coding layer.
 */
public interface ISequenceDecoder {

	/**
	 * @return Header of the coding layer this decoder undoes.
	 */
	public abstract ICoderHeader getHeader();

	/**
	 * @return The decoded sequence.
	 */
	public abstract ICharSequence getSequence();

}
