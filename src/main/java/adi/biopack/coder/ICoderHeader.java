package adi.biopack.coder;

import adi.biopack.data.Alphabet;

/**
 * Header of one coding layer. The headers of a coded sequence form a chain
 * from the outermost layer down to the first one.
 */
public interface ICoderHeader {

	/**
	 * @return Header of the previous coding layer (null for the first layer).
	 */
	public abstract ICoderHeader getHeader();

	/**
	 * @return Alphabet of the sequence before this coding layer.
	 */
	public abstract Alphabet getAlphabet();

	/**
	 * @return Length of the sequence before this coding layer.
	 */
	public abstract int length();

	/**
	 * @return Flag of this coding layer: BWT 1, MTF 2, RLE 4, Huffman 8.
	 */
	public abstract int coding();

}
