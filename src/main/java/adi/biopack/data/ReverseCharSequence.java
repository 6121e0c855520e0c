/*
 * Reads a wrapped char sequence back to front by mapping index i to length-1-i. Name, alphabet and
 * length come from the wrapped sequence, while iteration and byte conversion throw
 * RuntimeException.
 */
package adi.biopack.data;

public class ReverseCharSequence implements ICharSequence{
	
	private final ICharSequence sequence;
	
	public ReverseCharSequence(ICharSequence sequence){
		this.sequence = sequence;
	}

	/**
	 * {@inheritDoc}
	 */
	public ICharIterator iterator(){
		throw new RuntimeException("Not supported!");
	}

	/**
	 * {@inheritDoc}
	 */
	public char symbolAt(int index) {
		// With length 4, index 0 reads wrapped index 3 and index 3 reads wrapped index 0.
		return sequence.symbolAt(length()-index-1);
	}

	/**
	 * {@inheritDoc}
	 */
	public byte[] toBytes() {
		throw new RuntimeException("Not supported!");
	}

	public Alphabet getAlphabet() {
		return sequence.getAlphabet();
	}


	public String getName() {
		return sequence.getName();
	}

	public int length() {
		return sequence.length();
	}

	public String toPrint() {
		// Reverses the wrapped sequence's printed text, which matches reversing its symbols only
		// where each symbol prints as one char.
		return new StringBuffer(sequence.toPrint()).reverse().toString();
	}

}
