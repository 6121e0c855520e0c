/*
 * Reverses move-to-front coding: each incoming code is a position in a recency table, which is
 * turned back into an alphabet symbol, and that symbol then moves to position 0. Input comes
 * either straight from a MoveToFrontSequence or from the iterator of a preceding decoder in a
 * chain.
 */
package adi.biopack.coder;

import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharIterator;

/**
 * Move To Front decoder implementation.
 */
public class MoveToFrontDecoder implements ISequentialSequenceDecoder {

	private final ICoderHeader coderHeader;
	private final ICharIterator charIterator;

	public MoveToFrontDecoder(MoveToFrontSequence moveToFrontSequence){
		this.coderHeader = moveToFrontSequence.getHeader();
		this.charIterator = moveToFrontSequence.iterator();
	}

	/**
	 * Chained after another decoder, whose header wraps the header of this layer.
	 */
	public MoveToFrontDecoder(ISequentialSequenceDecoder sequenceDecoder){
		this.coderHeader = sequenceDecoder.getHeader().getHeader();
		this.charIterator = sequenceDecoder.iterator();
	}

	public ICoderHeader getHeader() {
		return coderHeader;
	}

	public ICharIterator iterator() {
		return new MoveToFrontIterator();
	}

	protected class MoveToFrontIterator implements ICharIterator {

		private final Alphabet alphabet = coderHeader.getAlphabet();
		//sort[j]: current MTF code of the alphabet symbol j
		private final int[] sort = MoveToFrontSequence.getSort(alphabet);

		public boolean hasNext() {
			return charIterator.hasNext();
		}

		public char next() {
			int code = charIterator.next();
			// Example with sort {0,1,2} and code 2: sort[2] matches, sort[0] and sort[1] shift up
			// to 1 and 2, then sort[2] becomes 0, giving {1,2,0}.
			int symbol = 0;
			for(int j=0;j<sort.length;j++){
				if(sort[j] == code){
					symbol = j;
				}
				//MTF table update, as the encoder does
				else if(sort[j] < code){
					sort[j]++;
				}
			}
			sort[symbol] = 0;
			return alphabet.symbol(symbol);
		}
	}

}
