package adi.biopack.data.util;

import adi.biopack.data.Alphabet;
import adi.biopack.data.CharByteSequence;
import adi.biopack.data.CharSequence;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.Symbol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeSet;

/**
 * SequenceFactory.
 *
 */
public class SequenceFactory {
	
	/**
	 * Shared and unseeded, so generated sequences differ between runs.
	 */
	private static final Random RANDOM = new Random();

	/**
	 * Generate a random discrete sequence with uniformly distributed symbols.
	 * @param name the name of the sequence
	 * @param alphabet the alphabet over which the sequence is generated
	 * @param length the sequence length
	 * @return random sequence
	 */
	public static ICharSequence generateRandomSequence(String name, Alphabet alphabet, int length) {
		char[] value = new char[length];
		for (int i = 0; i < value.length; i++) {
			// Each position independently draws an index in [0, alphabet.size()).
			int r = RANDOM.nextInt(alphabet.size());
			value[i] = alphabet.symbol(r);
		}
		
		return createSequence(name, value, alphabet);
	}
	
	/**
	 * Generate a random discrete DNA sequence.
	 * @param name the name of the sequence
	 * @param alphabet the alphabet over which the sequence is generated
	 * @param residueProbabilities the residue probabilities
	 * @param length the sequence length
	 * @return DNA sequence
	 */
	public static ICharSequence generateRandomSequence(String name, Alphabet alphabet, float[] residueProbabilities, int length) {
		
		byte[] value = new byte[length];
		// ranges holds running totals: probabilities {0.1, 0.2, 0.3, 0.4} give {0.1, 0.3, 0.6,
		// 1.0}, and each draw picks the first range above it. The array must not be longer than
		// the alphabet. Because the draw is scaled by total, the weights need not sum to 1.
		float[] ranges = new float[residueProbabilities.length];
		float total = 0;
		for (int i = 0; i < ranges.length; i++) {
			total += residueProbabilities[i];
			ranges[i] = total;
		}
		
		for (int i = 0; i < value.length; i++) {
		
			float r = RANDOM.nextFloat() * total; // a draw within the ranges, whose float sum may fall short of 1
			int index = -1;
			for (int j = 0; j < ranges.length; j++) {
				if (r < ranges[j]) {
					index = j;
					break;
				}
			}
			if (index > -1) {
				value[i] = (byte) alphabet.symbol(index);
			}
			else {
				System.out.println("error: " + r + " >= " + ranges[ranges.length-1]);
			}
		}
		
		return new CharByteSequence(name, alphabet, value);
	}
	
	/**
	 * Generate a Fibonacci word sequence, truncated to the given length.
	 */
	public static ICharSequence generateFibonacciSequence(String name, Alphabet alphabet, int length) {
		// Each step appends the previous word: a, at, ata, ataat, ataatata, so lengths run 1, 2,
		// 3, 5, 8 before truncation. A length of 0 gives an empty sequence.
		String prev = "t";
		String value = "a";
		while (value.length() < length) {
			String tmp = value;
			value += prev;
			prev = tmp;
		}
		
		return createSequence(name, value.substring(0, length), alphabet);
	}
	
	/*
	 * ------------------------- Create sequences -------------------------
	 */
	/**
	 * Create a discrete sequence.
	 * @param name the name of the sequence
	 * @param value the initial value of the sequence
	 * @param alphabet the alphabet of the sequence
	 * @return a discrete sequence with a specified initial value
	 */
	private static ICharSequence createSequence(String name, char[] value, Alphabet alphabet) {
		return new CharSequence(name, alphabet, value);
	}
	
	/**
	 * Create a discrete sequence.
	 * @param name the name of the sequence
	 * @param string the initial value of the sequence
	 * @param alphabet the alphabet of the sequence
	 * @return a discrete sequence with a specified initial value
	 */
	public static ICharSequence createSequence(String name, String string, Alphabet alphabet) {
		// Input is lower-cased first. An 'n' outside the alphabet becomes Symbol.N, and any other
		// unknown symbol throws.
		char[] value = string.toLowerCase().toCharArray();
		
		// Test for relevance:
		for (int i = 0; i < value.length; i++) {
			if (alphabet.index(value[i]) == -1) {
				if (value[i] == 'n') {
					value[i] = Symbol.N.toChar();
				}
				else {
					throw new RuntimeException("Unsupported symbol: " + value[i]);
				}
			}
		}
		
		// Create a new CharSequence:
		return new CharSequence(name, alphabet, value);
	}
	
	/**
	 * Create a discrete sequence over the alphabet of its own symbols.
	 * @param name the name of the sequence
	 * @param value the initial value of the sequence
	 * @return a discrete sequence with a specified initial value
	 */
	public static ICharSequence createSequence(String name, String value) {
		value = value.toLowerCase();
		// The alphabet is the distinct symbols in ascending order, so "GATTACA" gives a, c, g, t.
		TreeSet<Character> symbolSet = new TreeSet<Character>();
		for (int i = 0; i < value.length(); i++) {
			char symbol = value.charAt(i);
			symbolSet.add(new Character(symbol));
		}
		
		char[] symbols = new char[symbolSet.size()];
		int i = 0;
		for (Iterator<Character> iter = symbolSet.iterator(); iter.hasNext(); i++) {
			Character character = iter.next();
			symbols[i] = character.charValue();
		}
		
		// Create a new CharSequence:
		return new CharSequence(name, new Alphabet(symbols), value.toCharArray());
	}
	
	/**
	 * Parse a discrete sequence from its name and string representation.
	 * <p>FASTA text file format:</p>
	 * <p>
	 * &gt;name<br />
	 * TGTTACGG<br />
	 * GGCATGCA<br />
	 * ...
	 * </p>
	 * 	<p>GENOMIC alphabet</p>
	 * @param firstLine the header line of the sequence
	 * @param sequence string representation of the sequence
	 * @return a discrete sequence with a specified initial value
	 */
	public static ICharSequence parseFastaSequence(String firstLine, String sequence) {
		// Test for relevance:
		if ((firstLine.length() <= 0) || !firstLine.startsWith(">") || (sequence.length() <= 0)) {
			// The header must start with '>' and the sequence must be non-empty. The whole header,
			// '>' included, becomes the sequence name.
			throw new RuntimeException("Incorrect FASTA sequence format!");
		}
		
		// Create a new CharSequence:
		Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
		char[] value = sequence.toLowerCase().toCharArray();
		
		// Filter only relevant symbols:
		int j = 0;
		// Compacts in place: j never passes i, so kept symbols only overwrite ones already read.
		// Line breaks are dropped, so input of only line breaks yields an empty sequence.
		for (int i = 0; i < value.length; i++) {
			if (alphabet.index(value[i]) == -1) {
				if (value[i] == 'n') {
					value[j++] = Symbol.N.toChar();
				}
				else if ((value[i] == '\r') || (value[i] == '\n')) {
					continue;
				}
				else {
					throw new RuntimeException("Sequence contains incorrect symbol: " + value[i]);
				}
			}
			else {
				value[j++] = value[i];
			}
		}
		
		char[] seq = new char[j];
		System.arraycopy(value, 0, seq, 0, j);		
		
		// Create a new CharSequence:
		return new CharSequence(firstLine, alphabet, seq);
	}

	/**
	 * Generate a full set of sequences of a certain length having been drawn out of a specified alphabet with repetition.
	 * @param name the name of the sequence
	 * @param alphabet the alphabet of the sequence
	 * @param level the size of the word
	 * @return full sequence
	 */
	public static ICharSequence generateFullSequence(String name, Alphabet alphabet, int level) {
		
		ArrayList<String> strings = new ArrayList<String>();
		// Each round appends every symbol to every word so far, with the new symbol varying
		// slowest. Alphabet {a, c} at level 2 gives aa, ca, ac, cc, so the result "aacaaccc" has
		// length level × size^level. Level 0 gives an empty sequence.
		for (int i = 0; i < level; i++) {
			
			ArrayList<String> newStrings = new ArrayList<String>();
			for (int j = 0; j < alphabet.size(); j++) {
				char symbol = alphabet.symbol(j);
				if (strings.size() != 0) {
					for (Iterator<String> iter = strings.iterator(); iter.hasNext();) {
							
						String string = iter.next();
						newStrings.add(string + symbol);
					}
				}
				else {
					newStrings.add(new StringBuilder().append(symbol).toString());
				}
			}
			
			strings = newStrings;
		}
		
		StringBuffer buffer = new StringBuffer();
		for (Iterator<String> iter = strings.iterator(); iter.hasNext();) {
			String string = iter.next();
			buffer.append(string);
		}
		
		return createSequence(name, buffer.toString().toCharArray(), alphabet);
	}
	
}
