/*
 * Holds a sequence of bits in a BitSeq stream. Index access, length, printing and byte conversion
 * all defer to that stream, and iterator reads bits through bitAt using a BitSequenceIterator.
 */
package adi.biopack.data;

/**
 * Unpacked Bitsequence representation.
 */
public class BitSequence extends Sequence implements IBitSequence{

	private final BitSeq stream;
	
	public BitSequence(String name, Alphabet alphabet, BitSeq stream){
		super(name, alphabet);
		this.stream = stream;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public IBitIterator iterator() {
		return new BitSequenceIterator(this);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean bitAt(int index) {
		return stream.get(index);
	}

	/**
	 * {@inheritDoc}
	 */
	public int length() {
		return stream.length();
	}

	@Override
	public String toPrint(){
		return stream.toString();
	}
	
	public byte[] toBytes(){
		return stream.toBytes();
	}

}
