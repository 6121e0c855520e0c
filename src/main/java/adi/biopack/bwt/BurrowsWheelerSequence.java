package adi.biopack.bwt;

import adi.biopack.coder.CoderHeader;
import adi.biopack.coder.ICodedSequence;
import adi.biopack.coder.ICoderHeader;
import adi.biopack.coder.ISequenceDecoder;
import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharIterator;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.Symbol;

/**
 * Managed extended of Burrows-Wheeler transformed sequence.
 */
public class BurrowsWheelerSequence extends adi.biopack.data.CharSequence implements ICodedSequence {

	private final ICoderHeader coderHeader;

	private BurrowsWheelerSequence(String name, Alphabet alphabet, char[] value, Alphabet sourceAlphabet, ICoderHeader coderHeader, int sequenceLength) {
		super(name, alphabet, value);
		this.coderHeader = new CoderHeader(coderHeader, sourceAlphabet, sequenceLength, 1); // Warning, first symbol of BW is related also to the sequence.
	}

	/**
	 * Encode the BurrowsWheeler sequence and wraps to class.
	 * 
	 * @param sequence
	 *            The source sequence.
	 * @return The BurrowsWheeler sequence.
	 */
	public static BurrowsWheelerSequence encode(ICharSequence sequence) {
		char[] burrowsWheelerValue = BurrowsWheelerEncoder.sequenceToBurrowsWheeler(sequence);
		return encode(sequence, burrowsWheelerValue);
	}

	public static BurrowsWheelerSequence encode(ICharSequence sequence, int[] suffixArray) {
		char[] burrowsWheelerValue = BurrowsWheelerEncoder.sequenceToBurrowsWheeler(sequence, suffixArray);
		return encode(sequence, burrowsWheelerValue);
	}

	private static BurrowsWheelerSequence encode(ICharSequence sequence, char[] burrowsWheelerValue) {
		// Creates an alphabet with EOS symbol.
		Symbol[] symbols = new Symbol[sequence.getAlphabet().size() + 1];
		symbols[0] = BurrowsWheelerEncoder.EOS;
		// Copy symbols from the sequence alphabet.
		for (int i = 0; i < sequence.getAlphabet().size(); i++) {
			symbols[i + 1] = sequence.getAlphabet().getSymbol(i);
		}

		ICoderHeader coderHeader = null;
		if (sequence instanceof ICodedSequence) {
			ICodedSequence codedSequence = (ICodedSequence) sequence;
			coderHeader = codedSequence.getHeader();
		}

		return new BurrowsWheelerSequence("bwt", new Alphabet(symbols), burrowsWheelerValue, sequence.getAlphabet(), coderHeader, sequence.length());
	}

	private BurrowsWheelerSequence(String name, Alphabet alphabet, char[] value, ICoderHeader coderHeader) {
		super(name, alphabet, value);
		this.coderHeader = coderHeader;
	}

	/**
	 * Parses character iterator into bwt sequence.
	 * 
	 * @param alphabet
	 *            The alphabet of the sequence. The alphabet size + EOS
	 *            character should be symbols count.
	 * @param coderHeader
	 *            The coder header of the sequence.
	 * @param length
	 *            The length of the sequence.
	 * @param charIterator
	 *            The chars iterator of sequence. The order sequence should be
	 *            sorted lexicographically, otherwise the bwt encoder functions
	 *            should not work correctly.
	 */
	public static BurrowsWheelerSequence parse(Alphabet alphabet, ICoderHeader coderHeader, int length, ICharIterator charIterator) {
		// Creates symbol array
		char[] value = new char[length];
		// Parses token array from iterator
		for (int i = 0; i < value.length; i++) {
			if (charIterator.hasNext()) {
				value[i] = charIterator.next();
			} else {
				break;
			}
		}
		return new BurrowsWheelerSequence("bwt", alphabet, value, coderHeader);
	}

	public ISequenceDecoder decoder() {
		return new BurrowsWheelerDecoder(this);
	}

	public ICoderHeader getHeader() {
		return coderHeader;
	}

	public static BurrowsWheelerSequence encode(Alphabet alphabet, char[] sequence, int[] suffixArray) {
		char[] burrowsWheelerValue = BurrowsWheelerEncoder.sequenceToBurrowsWheeler(sequence, suffixArray);
		return encode(alphabet, burrowsWheelerValue);
	}

	private static BurrowsWheelerSequence encode(Alphabet alphabet, char[] burrowsWheelerValue) {
		// Creates an alphabet with EOS symbol.
		Symbol[] symbols = new Symbol[alphabet.size() + 1];
		symbols[0] = BurrowsWheelerEncoder.EOS;
		// Copy symbols from the sequence alphabet.
		for (int i = 0; i < alphabet.size(); i++) {
			symbols[i + 1] = alphabet.getSymbol(i);
		}
		return new BurrowsWheelerSequence("bwt", new Alphabet(symbols), burrowsWheelerValue, alphabet, null, burrowsWheelerValue.length - 1);
	}

}
