package adi.biopack.data;

import java.io.Serializable;
import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * Alphabet representation, contains all allowable symbols. 
 * Symbol codes must be less than 256.
 */
public class Alphabet implements Serializable {

	private final Symbol[] symbols;
	private int[] indices;//index of symbol i in alphabet 'symbols';
	
	public Alphabet(Symbol[] symbols){
		this.symbols = symbols;
		if(symbols != null){
			init();
		}
	}

	public Alphabet(char[] chars){
		symbols = new Symbol[chars.length];
		for(int i=0;i<symbols.length;i++){
			symbols[i] = new Symbol(chars[i]);
		}
		if(symbols != null){
			init();
		}
	}
	
	public Alphabet(BitSeq[] chars){
		symbols = new Symbol[chars.length];
		for(int i=0;i<symbols.length;i++){
			symbols[i] = new Symbol(chars[i].toChar());
		}
		if(symbols != null){
			init();
		}
	}

	
	private void init(){
		indices = new int[256];
		Arrays.fill(indices, -1);
		for(int i=0;i<symbols.length;i++){
			if(symbols[i].toChar() >= indices.length){
				throw new RuntimeException("Too large symbol for the alphabet: " + symbols[i]);
			}
			indices[symbols[i].toChar()] = i;
		}
	}

	/**
	 * Alphabet index of some symbol.
	 * @param symbol
	 * @return Index of specified symbol in this alphabet (-1 if alphabet does not contain the symbol)
	 */
	public int index(char symbol){
		return indices[symbol];
	}
	
	/**
	 * 
	 * @param symbol
	 * @return next symbol in alphabet.
	 */
	public char nextSymbol(char symbol) {
		int index = indices[symbol];
		if(index == symbols.length - 1){
			return '\uffff';
		}
		return symbols[index+1].toChar();
	}

	
	/**
	 * Get symbol related with specified index where c = symbol(index), index = 0, ..., length-1
	 * @param index
	 * @return symbol with specified index in this alphabet
	 */
	public char symbol(int index){
		return getSymbol(index).toChar();
	}
	
	
	public Symbol getSymbol(int index){
		if(index < 0){
			throw new RuntimeException("Index out of bounds: " + index);
		}
		if(index > symbols.length){
			throw new RuntimeException("Index out of bounds: " + index);
		}
		return symbols[index];
	}
	
	/**
	 * Number of symbols in this alphabet
	 */
	public int size(){
		return symbols.length;
	}

	public ICharIterator iterator() {
		return new SymbolsIterator();
	}
	
	 class SymbolsIterator implements ICharIterator{

		protected int cursor = 0;
		
		/**
		 * {@inheritDoc}
		 */
		public boolean hasNext() {
			if(cursor != Alphabet.this.size()){
				return true;
			}
			else{
				return false;
			}
		}

		/**
		 * {@inheritDoc}
		 */
		public char next() {
			try{
				return symbols[cursor++].toChar();
			}
			catch (IndexOutOfBoundsException e) {
				throw new NoSuchElementException();
			}			
		}
		
	}

}
