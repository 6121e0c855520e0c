package adi.biopack.data;

/**
 * BitSet short implementation. 
 * 
 * Primarily used for encoding symbols of some alphabet.  
 * First four bytes of the byte array serialization are reserved for the bit length.
 */
public class BitSeq {

	/*
	 * BitSets are packed into arrays of "units."  Currently a unit is a byte,
	 * which is easily handled using normal java.lang.Math and bitwise operators.
	 */
	private static final int ADDRESS_BITS_PER_UNIT = 3;
	private static final int BITS_PER_UNIT = 8;
	private static final int BIT_INDEX_MASK = 7;

	private byte[] data;
	private int length;		//number of bits in data array 
	
	/**
	 * Creates a bit set with initial size of 80 bits. (Equivalent to BitSet(80))
	 */
	public BitSeq() {
		this(80);
	}

	/**
	 * Creates a new bit set with a specified initial size.
	 */
	public BitSeq(int size) {
		// The capacity is rounded down to whole bytes, so 80 bits give 10 bytes and any size below
		// 8 gives an empty array that append grows on demand.
		data = new byte[dataIndex(size)];
		length = 0;//bits length (not data array length)
	}

	/**
	 * Duplicates an existing bit set.
	 */
	public BitSeq(BitSeq bitSeq) {
		data = new byte[bitSeq.data.length];
		System.arraycopy(bitSeq.data, 0, data, 0, bitSeq.data.length);
		length = bitSeq.length;
	}
	
	/**
	 * Creates a bit set from byte array serialization.  
	 * First four bytes are reserved for bit length.
	 * @param bytes byte array
	 */
	public BitSeq(byte[] bytes) {
		if(bytes == null || bytes.length <=0){
			//empty
			length = 0;
			data = new byte[dataIndex(80)];
		}
		else{
			// The header holds the bit length big-endian: bytes 0,0,0,12 give length 12.
			length = ((bytes[3] & 0xff) << 0) + ((bytes[2] & 0xff) << 8) + ((bytes[1] & 0xff) << 16) + ((bytes[0] & 0xff) << 24);
			// One byte more than the index of the last bit: 12 bits need 2 bytes. The input must
			// hold this many bytes after the header, or arraycopy throws.
			data = new byte[dataIndex(length)+1];
			System.arraycopy(bytes, 4, data, 0, data.length);
		}
	}
	
	/**
	 * Appends specified bit sequence.
	 */
	public void append(BitSeq bitSeq){
		for(int i=0;i<bitSeq.length();i++){
			append(bitSeq.get(i));
		}
	}
	
	/**
	 * Appends specified bit. If number is not zero than bit is set. Otherwise, bit is reseted.
	 * @see #append(boolean)
	 */
	public void append(int value){
		append(value == 0 ? false : true);
	}
	
	/**
	 * Appends specified bit. If value is true than bit is set. Otherwise, bit is reseted.
	 */
	public void append(boolean value){
		int dataIndex = dataIndex(length);
		int unitsRequired = dataIndex + 1;
		// Grow before writing, because the target byte may lie past the array end.
		if (data.length < unitsRequired) {
		   ensureCapacity(unitsRequired);
		}
		// The bit is also cleared explicitly, because bits past length may still be set in the
		// last byte.
		if(value){
			//set bit on position this.length
			data[dataIndex] |= bit(length);
		}
		else{
			//reset bit on position this.length
			data[dataIndex] &= ~bit(length);
		}
		length++;//increment length
	}

	
	/**
	 * Ensures that this BitSet can hold enough units.
	 * @param minCapacity the minimum acceptable number of units.
	 */
	public void ensureCapacity(int minCapacity) {
		int oldCapacity = data.length;
		if (minCapacity > oldCapacity) { 
		  byte[] oldData = data;
		  // Grow by half plus one, so 10 bytes become 16, but never below what was asked for.
		  int newCapacity = (oldCapacity * 3)/2 + 1;
		  if (newCapacity < minCapacity) {
			newCapacity = minCapacity;
		  }
		  data = new byte[newCapacity];
		  System.arraycopy(oldData, 0, data, 0, oldCapacity);
		}
	}

	/**
	 * If the length of the internal array data is greater than the number of 
	 * bits necessary to represent the members of this set.
	 */
	public void trimToSize() {
		// Bits are packed least significant first: bit 10 sits in byte 1 under mask 0x04. A length
		// that is a multiple of 8 keeps one spare byte, matching toBytes.
		int dataIndex = dataIndex(length)+1;//byte array length
		if (dataIndex < data.length) {
			byte[] oldData = data;
			data = new byte[dataIndex];
			System.arraycopy(oldData, 0, data, 0, dataIndex);
		}
	}

	//mask with the bit at position bitIndex within its byte set
	private byte bit(int bitIndex) {
		return (byte) (1 << (bitIndex & BIT_INDEX_MASK));
	}
	
	/**
	 * @return number of bits (can specific some unset bits in last byte)
	 */
	public int length() {
	    return length;
	}
	 
	 /**
	  * @return number of bits the data array can hold
	  */
	public int size(){
			return data.length << ADDRESS_BITS_PER_UNIT;//or (data.length * BITS_PER_UNIT)
	}

	/**
	 * Returns index of the byte holding the specified bit
	 * @param bitIndex bit number
	 * @return byte index
	 */
	private int dataIndex(int bitIndex){
		return bitIndex >> ADDRESS_BITS_PER_UNIT;		//div 2^3 (ADDRESS_BITS_PER_UNIT)
	}
	
	/**
	 * Get bit on specified position (index)
	 * @param bitIndex
	 * @return value of bit
	 * @throws IndexOutOfBoundsException if bitIndex is negative
	 */
	public boolean get(int bitIndex) {
		if(bitIndex < 0){
			throw new IndexOutOfBoundsException("bitIndex < 0: " + bitIndex);
		}
	
		boolean result = false;
	
		int dataIndex = dataIndex(bitIndex);
		// Indexes at or past length read as false rather than throwing.
		if(bitIndex < length){
			result = (data[dataIndex] & bit(bitIndex)) != 0;
		}
	
		return result;
	}
	
	/**
	 * Returns a string representation of this bit set.
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
	    for(int i=0;i<length;i++){
	    	buffer.append(get(i)?'1':'0');
	    }
	    return buffer.toString();
	}
	
	/**
	 * Returns byte array serialisation of this bit set.
	 * @return produced byte array 
	 */
	public byte[] toBytes() {
		// Header plus dataIndex(length)+1 bytes: length 12 gives 6 bytes. The copy also stops at
		// data.length, which can be shorter, for example length 0 with an empty array.
		byte[] bytes = new byte[dataIndex(length)+5];//4 bytes for length
		
	    bytes[0] = (byte) ((length >>> 24) & 0xFF);
	    bytes[1] = (byte) ((length >>> 16) & 0xFF);
	    bytes[2] = (byte) ((length >>> 8) & 0xFF);
	    bytes[3] = (byte) ((length >>> 0) & 0xFF);
		
		for(int i=4;i<bytes.length && i-4<data.length;i++){//a full last unit leaves the last byte 0
			bytes[i] = data[i-4];
		}
		return bytes;
	}	
	
	public char toChar(){
		// Only a single-byte array is accepted. The default and byte-array constructors allocate
		// more, so trimToSize is needed first.
		if(data.length > 1){
			throw new RuntimeException("Unsupported operation");
		}
		int symbol = 0;
		if(length > 0){
			if(get(0)){//leading 1
				for(int i=0;i<length;i++){
					int power = (int)Math.pow(2, (length-i-1));
					int bit = get(i)? (power) : 0;
					symbol+=bit;
				}
			}
			else{//leading 0
				// A leading 0 fills the upper bits with ones: "01" gives 255-2 = 253, while a
				// leading 1 reads plainly, so "101" gives 5.
				symbol = 255;
				for(int i=0;i<length;i++){
					int power = (int)Math.pow(2, (length-i-1));
					int bit = !get(i)? (power) : 0;
					symbol-=bit;
				}
			}
		}
		return (char) symbol;
	}

	public BitSeq(char symbol){
		//symbol length 1-7
		data = new byte[1];
		length = 0;
		// Only bit 7 is tested here and below, so bits above the low byte are ignored. The leading
		// run of equal bits is dropped, so at most 7 bits are appended and one byte is enough: 253
		// gives "01" and 5 gives "101".
		if((symbol & (1 << 7)) > 0){//negative (short) 
			//find beginning of 0
			int j = 0;
			do{
				symbol <<= 1;
				j++;
			}
			while( (symbol & 0x80) > 0 && j<BITS_PER_UNIT-1);
			for(;j<BITS_PER_UNIT;j++){//must have leading zero
				append(symbol & 0x80);//most left bit
				symbol <<= 1;
			}
		}
		else{//positive
			//find beginning of 1
			int j = 0;
			do{
				symbol <<= 1;
				j++;
			}
			while( (symbol & 0x80) == 0 && j<BITS_PER_UNIT-1);
			for(;j<BITS_PER_UNIT;j++){//must have leading 1
				append(symbol & 0x80);//most left bit
				symbol <<= 1;
			}
		}
	}
	
}
