package adi.biopack.data.util;

import adi.biopack.data.Alphabet;
import adi.biopack.data.Symbol;

import java.util.HashMap;

/**
 * AlphabetFactory.
 * <p>
 * 
 * Supported alphabets:
 * </p>
 * <ul>
 * <li>Binary</li>
 * <li>English (including underscore)</li>
 * <li>Genomic (including the "scary" N symbol)</li>
 * </ul>
 *
 */
public class AlphabetFactory {

	private static final String BINARY = "Binary";
	private static final String ENGLISH = "English";
	private static final String GENOMIC = "Genomic";
	
	private static final HashMap<String, Alphabet> alphabets = new HashMap<String, Alphabet>();
	
	static {
		addBinaryAlphabet();
		addEnglishAlphabet();
		addGenomicAlphabet();
	}
	
	private static void addBinaryAlphabet() {
		char[] symbols = new char[] {'0', '1'};
		Alphabet alphabet = new Alphabet(symbols);
		alphabets.put(BINARY, alphabet);
	}
	
	private static void addEnglishAlphabet() {
		char[] symbols = new char[] {'_', 'a', 'b', 'c', 'd', 'e',
				'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q',
				'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};
		Alphabet alphabet = new Alphabet(symbols);
		alphabets.put(ENGLISH, alphabet);
	}
	
	private static void addGenomicAlphabet() {
		Symbol[] symbols = new Symbol[] {Symbol.N, Symbol.A, Symbol.C, Symbol.G, Symbol.T};
		Alphabet alphabet = new Alphabet(symbols);
		alphabets.put(GENOMIC, alphabet);
	}
	
	/**
	 * Get the binary alphabet.
	 * @return the binary alphabet
	 */
	public static Alphabet getBinaryAlphabet() {
		return alphabets.get(BINARY);
	}
	
	/**
	 * Get the English alphabet.
	 * @return the English alphabet
	 */
	public static Alphabet getEnglishAlphabet() {
		return alphabets.get(ENGLISH);
	}
	
	/**
	 * Get the Genomic alphabet.
	 * @return the genomic alphabet
	 */
	public static Alphabet getGenomicAlphabet() {
		return alphabets.get(GENOMIC);
	}
	
	/**
	 * Get an alphabet by its name.
	 * @param name the name of an alphabet
	 * @return an alphabet corresponding to the name or <code>null</code>, if not supported 
	 * @deprecated get the required alphabet via proper accessor
	 */
	@Deprecated
	public static Alphabet getAlphabetByName(String name) {
		return alphabets.get(name);
	}
	
}
