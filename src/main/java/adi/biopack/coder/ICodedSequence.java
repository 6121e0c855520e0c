package adi.biopack.coder;

import adi.biopack.data.ISequence;

/**
 * Coded sequence: the result of one coding layer.
 */
public interface ICodedSequence extends ISequence {

	/**
	 * @return Header of the outermost coding layer.
	 */
	public abstract ICoderHeader getHeader();

	/**
	 * @return Byte array serialisation of the coded data.
	 */
	public abstract byte[] toBytes();

	/**
	 * @return Decoder undoing the outermost coding layer.
	 */
	public abstract ISequenceDecoder decoder();

}
