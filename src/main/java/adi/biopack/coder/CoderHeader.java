package adi.biopack.coder;

import adi.biopack.data.Alphabet;

/**
 * Coder header implementation.
 */
public class CoderHeader implements ICoderHeader {

	private final ICoderHeader header;
	private final Alphabet alphabet;
	private final int length;
	private final int coding;

	/**
	 * @param header header of the previous coding layer or null
	 * @param alphabet alphabet of the source sequence
	 * @param length length of the source sequence
	 * @param coding flag of this coding layer
	 */
	public CoderHeader(ICoderHeader header, Alphabet alphabet, int length, int coding) {
		this.header = header;
		this.alphabet = alphabet;
		this.length = length;
		this.coding = coding;
	}

	public ICoderHeader getHeader() {
		return header;
	}

	public Alphabet getAlphabet() {
		return alphabet;
	}

	public int length() {
		return length;
	}

	public int coding() {
		return coding;
	}

}
