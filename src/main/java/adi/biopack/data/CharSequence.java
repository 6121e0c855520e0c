/*
 * Holds a char sequence in the array given to the constructor. It stores no copy and value()
 * returns that same array, so writes through either one change the sequence.
 */
package adi.biopack.data;

public class CharSequence extends Sequence implements ICharSequence{

	private final char[] value;
	
	public CharSequence(String name, Alphabet alphabet, char[] value){
		super(name, alphabet);
		this.value = value;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public ICharIterator iterator() {
		return new CharSequenceIterator(this);
	}

	/**
	 * {@inheritDoc}
	 */
	public char symbolAt(int index) {
		return value[index];
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int length(){
		return value.length;
	}
	
	@Override
	public String toPrint(){
		return new String(value);
	}
	
	public byte[] toBytes(){
		byte[] bytes = new byte[length()];
		for(int i=0;i<bytes.length;i++){
			// The narrowing cast keeps only the low 8 bits, so chars above 255 lose their high
			// bits.
			bytes[i] = (byte) value[i];
		}
		return bytes;
	}
	
	public char[] value(){
		return value;
	}

}
