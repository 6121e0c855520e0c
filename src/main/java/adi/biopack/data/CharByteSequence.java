/*
 * Holds a named sequence as raw bytes, one per symbol, and reads each back as a char from 0 to
 * 255.
 */
package adi.biopack.data;

/**
 * Character sequence holding one byte per symbol.
 */
public class CharByteSequence extends Sequence implements ICharSequence{

	private final byte[] value;
	
	public CharByteSequence(String name, Alphabet alphabet, byte[] value){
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
		// Masking with 0xff keeps bytes above 127 from becoming negative values and very large
		// chars.
		return (char) (value[index] & 0xff);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int length(){
		return value.length;
	}
	
	@Override
	public String toPrint(){
		char[] chars = new char[value.length];
		for(int i=0;i<chars.length;i++){
			chars[i] = symbolAt(i);
		}
		return new String(chars);
	}
	
	public byte[] toBytes(){
		// Returns the array itself, so writes to it change the sequence.
		return value;
	}

}
