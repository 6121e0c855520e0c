package adi.biopack.data;

import java.io.Serializable;

/**
 * Symbol.
 *  
 */
public class Symbol implements Serializable {

	public static final Symbol EOS = new Symbol('$',  true);
	public static final Symbol A = new Symbol('a');
	public static final Symbol C = new Symbol('c');
	public static final Symbol G = new Symbol('g');
	public static final Symbol T = new Symbol('t');	
	public static final Symbol N = new Symbol('N', true);
	
	private final char symbol;
	private final boolean special;
	
	/**
	 * Constructor.
	 * @param symbol the equivalent char	
	 */
	public Symbol(char symbol) {
		this(symbol, false);
	}
	
	/**
	 * Constructor.
	 * @param symbol the equivalent char
	 * @param special true if the symbol is special
	 */
	public Symbol(char symbol, boolean special) {
		this.symbol = symbol;
		this.special = special;
	}
	
	/**
	 * The char that stand for the symbol.
	 * @return The char that stand for the symbol.
	 */
	public char toChar() {
		return this.symbol;
	}
	
	/**
	 * The char that stand for the symbol.
	 * @return The char that stand for the symbol.
	 */
	public char getSymbol() {
		return this.symbol;
	}
	
	/**
	 * Is the symbol an end-of-sequence?
	 * @return true if the symbol is the end-of-sequence.
	 */
	public boolean isEOS() {
		if (this.symbol == EOS.getSymbol()) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Is the symbol special?
	 * @return true if the symbol is special.
	 */
	public boolean isSpecial() {
		return this.special;
	}
	
	/**
	 * Convert to lower case char.
	 * @param ch the char to convert
	 * @return lower case char.
	 */
	public static char toLowerCase(char ch) {
		if (ch == 'N') {
			return ch;
		}
		else {
			return Character.toLowerCase(ch);
		}
	}
	
	/**
	 * String representation.
	 */
	@Override
	public String toString() {
		return ""+this.symbol;
	}
	
}
