/*
 * Presents a collection of char sequences as one sequence by index arithmetic. Each part is
 * followed by one separator, in the collection's iteration order, so the length is the sum of the
 * part lengths plus the number of parts.
 */
package adi.biopack.data;

import java.util.Collection;

/**
 * ConcatenatedSequence is multisequence extension.
 * Sequences are joined, each followed by the separator symbol.
 */
public class ConcatenatedSequence extends Sequence implements ICharSequence   {

	private final Collection<ICharSequence> sequences;
	private final Symbol separator;
	
	public ConcatenatedSequence(String name, Alphabet alphabet, Collection<ICharSequence> sequences, Symbol separator){
		super(name, alphabet);
		this.sequences = sequences;
		this.separator = separator;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public ICharIterator iterator() {
		return null;
	}
	/**
	 * {@inheritDoc}
	 */
	public char symbolAt(int index) {
		// For the parts "AB" and "C": indices 0 and 1 give A and B, 2 gives the separator, 3 gives
		// C and 4 gives the separator. Index 5 or above runs past every part and returns EOS.
		int length = 0;
		for(ICharSequence sequence : sequences){
			if(index-length < sequence.length()){
				return sequence.symbolAt(index-length);
			}
			length+=sequence.length(); 
			if(index == length){
				return separator.getSymbol();
			}
			length++;
		}
		return Symbol.EOS.getSymbol();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public byte[] toBytes(){
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public int length() {
		// Each part adds one place for its trailing separator, so an empty collection has length
		// 0.
		int length = 0;
		for(ICharSequence sequence : sequences){
			length+=sequence.length()+1; 
		}
		return length;
	}

	@Override
	public String toPrint(){
		return null;
	}


	
}
