package adi.biopack.coder;

import adi.biopack.data.ICharIterator;
import adi.biopack.data.ICharSequence;

/**
 * Decoder returning the decoded symbols one by one, so that decoders can be chained.
 */
public interface ISequentialSequenceDecoder extends ISequenceDecoder {

	/**
	 * @return Iterator over the decoded symbols.
	 */
	public abstract ICharIterator iterator();

	/**
	 * @return The decoded sequence, collected from the iterator.
	 */
	public default ICharSequence getSequence() {
		char[] value = new char[getHeader().length()];
		int i=0;
		ICharIterator iter = iterator();
		while(iter.hasNext())
		{
			value[i++] = iter.next();
		}
		return new adi.biopack.data.CharSequence("decoded", getHeader().getAlphabet(), value);
	}

}
