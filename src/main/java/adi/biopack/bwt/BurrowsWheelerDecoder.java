package adi.biopack.bwt;

import adi.biopack.coder.ICoderHeader;
import adi.biopack.coder.ISequenceDecoder;
import adi.biopack.data.ICharSequence;

/**
 * Decode BurrowsWheeler sequence.
 * 
 */
public class BurrowsWheelerDecoder implements ISequenceDecoder {

	protected BurrowsWheelerSequence burrowsWheelerSequence;

	/**
	 * Creates a decoder for the given sequence.
	 * 
	 * @param burrowsWheelerSequence
	 *            The encoded sequence.
	 */
	public BurrowsWheelerDecoder(BurrowsWheelerSequence burrowsWheelerSequence) {
		this.burrowsWheelerSequence = burrowsWheelerSequence;
	}

	public ICoderHeader getHeader() {
		return burrowsWheelerSequence.getHeader();
	}

	/**
	 * Retrieve the source data string.
	 * 
	 * @return The source string from the BurrowsWheeler top row.
	 */
	public ICharSequence getSequence() {
		char[] value = BurrowsWheelerEncoder.burrowsWheelerToSequence(burrowsWheelerSequence);
		return new adi.biopack.data.CharSequence(burrowsWheelerSequence.getName(), burrowsWheelerSequence.getHeader().getAlphabet(), value);
	}

}
