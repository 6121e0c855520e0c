/*
 * Moves each symbol to the front of a rank table: encode replaces each symbol by its current rank
 * in the table built by getSort, then moves that symbol to rank 0. The result is a sequence over
 * the ranks themselves. Its header wraps any header of the input coded sequence together with the
 * source alphabet and original length, so MoveToFrontDecoder, reached through decoder, has what it
 * needs to restore the input. parse rebuilds an encoded sequence from an iterator and a header
 * that is already known.
 */
package adi.biopack.coder;

import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharIterator;
import adi.biopack.data.ICharSequence;

/**
 * Move To Front encoded sequence.
 */
public class MoveToFrontSequence extends adi.biopack.data.CharSequence implements ICodedSequence{

	private final ICoderHeader coderHeader;
	
	protected MoveToFrontSequence(String name, Alphabet alphabet, char[] value, Alphabet sourceAlphabet, ICoderHeader coderHeader, int length){
		super(name, alphabet, value);
		// The header passed in is the input's own header, or null when the input was not coded, so
		// coded layers nest one inside another.
		this.coderHeader = new CoderHeader(coderHeader, sourceAlphabet, length, 2);
	}
	
	public static MoveToFrontSequence encode(ICharSequence sequence){
		Alphabet alphabet = sequence.getAlphabet();
		// sort[k] holds the current rank of alphabet symbol k and starts as the identity, so each
		// symbol's first rank is its alphabet index.
		int [] sort = getSort(alphabet);
		char[] value = new char[sequence.length()];
		for(int i=0;i<value.length;i++){
			char character = sequence.symbolAt(i);
			value[i] = (char) sort[alphabet.index(character)];
			//MTF table update
			if(value[i] > 0){
				// The chosen symbol drops to rank 0 and every lower rank moves up one. With
				// sort=[0,1,2], coding symbol 2 gives rank 2 and makes sort=[1,2,0], so coding
				// symbol 2 again gives rank 0 and leaves sort unchanged.
				for(int j=0;j<sort.length;j++){
					if( sort[j] == value[i] ){
						sort[j] = 0;
					}
					else if( sort[j] < value[i] ){
						sort[j]++;
					}
				}
			}
		}
		// The output alphabet is the chars 0..size-1, one for each possible rank, so encoded
		// values are not printable text.
		char[] codes = new char[alphabet.size()];
		for(int i=0;i<codes.length;i++){
			codes[i] = (char) i;
		}
		ICoderHeader coderHeader = null;
		if(sequence instanceof ICodedSequence){
			coderHeader = ((ICodedSequence)sequence).getHeader();
		}
		return new MoveToFrontSequence("mtf", new Alphabet(codes), value, alphabet, coderHeader, sequence.length());
	}
	
	protected MoveToFrontSequence(String name, Alphabet alphabet, char[] value, ICoderHeader coderHeader) {
		super(name, alphabet, value);
		this.coderHeader = coderHeader;
	}
	
	public static MoveToFrontSequence parse(Alphabet alphabet, ICoderHeader coderHeader, int length, ICharIterator charIterator){
		char[] value = new char[length];
		// If the iterator runs out early, the remaining entries stay 0, which reads as rank 0.
		for(int i=0;(i<value.length && charIterator.hasNext());i++){
			value[i] = charIterator.next();
		}
		return new MoveToFrontSequence("mtf", alphabet, value, coderHeader);
	}
	
	protected static int[] getSort(Alphabet alphabet){
		int[] sort = new int[alphabet.size()];
		for(int i=0;i<sort.length;i++){
			sort[i] = i;
		}
		return sort;
	}
	
	@Override
	public String toPrint(){
		StringBuffer buffer = new StringBuffer();
		for(int i=0;i<length();i++){
			// Adds '0' so that ranks 0 to 9 print as digits, while higher ranks print as the chars
			// that follow '9'.
			buffer.append((char)(symbolAt(i)+'0'));
		}
		return buffer.toString();
	}

	public ISequenceDecoder decoder() {
		return new MoveToFrontDecoder(this);
	}

	public ICoderHeader getHeader() {
		return coderHeader;
	}
	
}
