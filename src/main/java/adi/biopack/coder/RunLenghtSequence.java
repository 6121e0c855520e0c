/*
 * Run-length encoding: encode scans the input and counts repeats of the current symbol, and
 * encodeSymbol writes each finished run. A short run is written as literal copies, and a longer
 * run as the symbol followed by one code char equal to run+128. Every code used is added to the
 * output alphabet after the source symbols, which lets RunLenghtDecoder tell codes from symbols by
 * alphabet membership. The header keeps the source alphabet and original length, and parse
 * rebuilds an encoded sequence from bytes.
 */
package adi.biopack.coder;

import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharSequence;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Run-length encoded sequence.
 */
public class RunLenghtSequence extends adi.biopack.data.CharSequence implements ICodedSequence{

	private final ICoderHeader coderHeader;
	/**
	 * A run of three or fewer costs no more as literal copies than as a symbol plus a code, so
	 * only runs of four or more get a code.
	 */
	private static final int MIN_RUN = 3;
	
	private RunLenghtSequence(String name, Alphabet alphabet, char[] value, Alphabet sourceAlphabet, ICoderHeader coderHeader, int length){
		super(name, alphabet, value);
		this.coderHeader = new CoderHeader(coderHeader, sourceAlphabet, length, 4);
	}

	public static RunLenghtSequence encode(ICharSequence sequence){
		Alphabet alphabet = sequence.getAlphabet();
		for(int i=0;i<alphabet.size();i++){
			// Run codes start at 132 (a run of 4 plus 128), so refusing symbols above 128 keeps
			// symbols and codes from colliding.
			if(alphabet.symbol(i) > '\u0080'){
				throw new RuntimeException("Unsupported alphabet!!!");
			}
		}
		
		StringBuffer buffer = new StringBuffer();
		HashSet<Character> codes = new HashSet<Character>();
		
		char last = '\uffff';
		int run = 1;
		for(int i=0;i<sequence.length();i++){
			char symbol = sequence.symbolAt(i);
			// When the cap is reached, the run is flushed and a new run of the same symbol begins:
			// 130 copies of A become A, code 255, A, A, A.
			if(symbol == last && run < 127){//a run code (run+128) must fit a byte
				run++;
			}
			else{
				// encodeSymbol hands back 1 after a flush, so the new symbol starts as a run of
				// one.
				run = encodeSymbol(buffer, codes, last, run);
				last = symbol;
			}
		}
		// Flushes the final run; for empty input, last is still the marker, so the buffer stays
		// empty.
		run = encodeSymbol(buffer, codes, last, run);
		//new alphabet
		char[] symbols = new char[alphabet.size()+codes.size()];
		int i=0;
		for(;i<alphabet.size();i++){
			symbols[i] = alphabet.symbol(i);
		}
		// HashSet order is unspecified, so the codes are not placed in the alphabet in order of
		// value.
		Iterator<Character> iter = codes.iterator();
		while(iter.hasNext())
		{
			Character code = iter.next();
			symbols[i] = code;
			i++;
		}
		char[] value = buffer.toString().toCharArray();
		ICoderHeader coderHeader = null;
		if(sequence instanceof ICodedSequence){
			coderHeader = ((ICodedSequence)sequence).getHeader();
		}
		return new RunLenghtSequence("rle", new Alphabet(symbols), value, alphabet, coderHeader, sequence.length());
	}
	
	private RunLenghtSequence(String name, Alphabet alphabet, char[] value, ICoderHeader coderHeader) {
		super(name, alphabet, value);
		this.coderHeader = coderHeader;
	}
	
	public static RunLenghtSequence parse(Alphabet alphabet, ICoderHeader coderHeader, byte[] bytes){
		char[] value = new char[bytes.length];
		for(int i=0;i<value.length;i++){
			// Masking turns signed bytes back into 0..255, so codes from 128 to 255 come back as
			// the encoder wrote them.
			value[i] = (char) (bytes[i] & 0xff);
		}
		return new RunLenghtSequence("rle", alphabet, value, coderHeader);
	}
	
	/**
	 * A run of 2 of A writes "AA"; a run of 5 writes A followed by char 133.
	 */
	private static int encodeSymbol(StringBuffer buffer, HashSet<Character> codes, char last, int run) {
		if(last != '\uffff'){
			buffer.append(last);
			if(run <= MIN_RUN){
				while(run > 1){
					buffer.append(last);
					run--;
				}
			}
			else{
				//encode run
				char code = (char) (run+128);
				buffer.append(code);
				codes.add(new Character(code));
				run = 1;
			}
		}
		return run;
	}

	public ISequenceDecoder decoder() {
		return new RunLenghtDecoder(this);
	}

	public ICoderHeader getHeader() {
		return coderHeader;
	}
	
	@Override
	public String toPrint(){
		StringBuffer buffer = new StringBuffer();
		for(int i=0;i<length();i++){
			char symbol = symbolAt(i);
			// Code chars print as the decimal run length, so 133 prints as "5".
			if(symbol > '\u0080'){
				buffer.append(symbol - 128);
			}
			else{
				buffer.append(symbol);
			}
		}
		return buffer.toString();
	}
	
}
