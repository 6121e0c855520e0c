package adi.biopack.sort.util;

import adi.biopack.bwt.BurrowsWheelerEncoder;
import adi.biopack.bwt.BurrowsWheelerSequence;
import adi.biopack.bwt.index.ICompressedIndex;
import adi.biopack.bwt.index.WaveletTreeIndex;
import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.Symbol;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.data.util.SequenceFactory;
import adi.biopack.io.FileManager;

import java.io.File;

import junit.framework.TestCase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class TestLcpIntervals extends TestCase {

	protected static Logger LOGGER = Logger.getLogger(TestLcpIntervals.class);

	public void testLcpIntervals() throws Exception {

		Alphabet alphabet = new Alphabet(new Symbol[] { new Symbol('i'),
				new Symbol('m'), new Symbol('p'), new Symbol('s'),
				new Symbol('z') });
		String text = "mississippi";
		ICharSequence sequence = SequenceFactory.createSequence(
				"mississippi", text, alphabet);

		// build text to suffix array
		char[] source = (text + '$').toCharArray();

		// encode input sequence to Burrows-Wheeler sequence
		BurrowsWheelerSequence bws = BurrowsWheelerSequence.encode(sequence);

		/* Construct suffix array using Burrows-Wheeler sequence of symbols */

		int[] suffixArray = BurrowsWheelerEncoder
				.sequenceToSuffixArray(sequence);

		/* Construct rank next tables from Burrows-Wheeler sequence */

		int[] rank = BurrowsWheelerEncoder
				.burrowsWheelerToRankNext(bws);

		/* Construct Longest Common Prefixes tables */

		int[] lcp = BurrowsWheelerEncoder
				.computeLongestCommonPrefixes(source, suffixArray, rank);

		// preparing LCP intervals object
		LcpIntervals lcpIntervals = new LcpIntervals(lcp);

		// traversing LCP array to find LCP intervals
		lcpIntervals.traverseLcpIntervalsTree();

		System.out.println("lcpIntervals.count = " + lcpIntervals.count);
	}

	public void testAbouelhoda() throws Exception {

		Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
		String text = "acaaacatat";
		ICharSequence sequence = SequenceFactory.createSequence(
				"Abouelhoda", text, alphabet);

		// build text to suffix array
		char[] source = (text + '$').toCharArray();

		// encode input sequence to Burrows-Wheeler sequence
		BurrowsWheelerSequence bws = BurrowsWheelerSequence.encode(sequence);

		/* Construct suffix array using Burrows-Wheeler sequence of symbols */

		int[] suffixArray = BurrowsWheelerEncoder
				.sequenceToSuffixArray(sequence);

		/* Construct rank next tables from Burrows-Wheeler sequence */

		int[] rank = BurrowsWheelerEncoder
				.burrowsWheelerToRankNext(bws);

		/* Construct Longest Common Prefixes tables */

		int[] lcp = BurrowsWheelerEncoder
				.computeLongestCommonPrefixes(source, suffixArray, rank);

		// preparing LCP intervals object
		LcpIntervals lcpIntervals = new LcpIntervals(lcp);

		// traversing LCP array to find LCP intervals
		lcpIntervals.computeLcpIntervals();
	}

	public void testFasta() throws Exception {

		/*
		 * Basic Log4j configuration
		 */
		PropertyConfigurator.configure("log4j.configuration");
		Logger root = Logger.getRootLogger();
		root.setLevel(Level.INFO);

		// input sequence
		File fastaFile = new File("seq/NT_023678.fasta");

		// The path is resolved against the working directory, so the test needs seq/ there.
		ICharSequence sequence = FileManager.loadFirstFastaSequence(fastaFile);

		// build text to suffix array
		char[] source = (sequence.toPrint() + "$").toCharArray();

		// encode input sequence to Burrows-Wheeler sequence
		BurrowsWheelerSequence bws = BurrowsWheelerSequence.encode(sequence);

		/* Construct suffix array using Burrows-Wheeler sequence of symbols */

		int[] suffixArray = BurrowsWheelerEncoder
				.sequenceToSuffixArray(sequence);

		/* Construct rank next tables from Burrows-Wheeler sequence */

		int[] rank = BurrowsWheelerEncoder
				.burrowsWheelerToRankNext(bws);

		/* Construct Longest Common Prefixes tables */

		int[] lcp = BurrowsWheelerEncoder
				.computeLongestCommonPrefixes(source, suffixArray, rank);

		// preparing LCP intervals object
		LcpIntervals lcpIntervals = new LcpIntervals(lcp);

		// Only computeLcpIntervals is timed; suffix array and LCP construction happen before.
		long begin = System.currentTimeMillis();
		lcpIntervals.computeLcpIntervals();
		LOGGER.info("time = " + (System.currentTimeMillis() - begin) + " [ms]");
		System.out.println("lcpIntervals.count = " + lcpIntervals.count);
	}

	public void testTraversing() {

		/*
		 * Basic Log4j configuration
		 */
		PropertyConfigurator.configure("log4j.configuration");
		Logger root = Logger.getRootLogger();
		root.setLevel(Level.INFO);

		// input sequence
		File fastaFile = new File("seq/NT_023678.fasta");

		ICharSequence sequence = FileManager.loadFirstFastaSequence(fastaFile);
		ICompressedIndex compressedIndex = new WaveletTreeIndex(sequence);

		Alphabet alphabet = sequence.getAlphabet();

		int startPos, endPos;
		// Timing covers building startEnds and the traversal, not loading the file or building the
		// index.
		long begin = System.currentTimeMillis();

		int[] startEnds = new int[alphabet.size() + 1];
		for (int i = 1; i < alphabet.size(); i++) {
			startEnds[i] = compressedIndex.countOf(alphabet.symbol(i));
		}
		startEnds[alphabet.size()] = compressedIndex.length();

		int k = 0;
		for (int i = 0; i < alphabet.size(); i++) {
			Symbol symbol = alphabet.getSymbol(i);
			// !!! for testing purpose take just symbols !!!
			// and omitt EXTERNAL SYMBOLS
			if (!symbol.isSpecial()) {

				// Rows whose suffixes begin with this symbol run from countOf up to one before
				// countOfNext.
				startPos = compressedIndex.countOf(symbol.toChar());
				endPos = compressedIndex.countOfNext(symbol.toChar()) - 1;

				// A single row cannot branch, so it is not traversed.
				if (endPos > startPos) {
					k += traverse(compressedIndex, startPos, endPos);
				}
			}
		}

		LOGGER.info("k = " + k);

		LOGGER.info("time = " + (System.currentTimeMillis() - begin) + " [ms]");
	}

	private int traverse(ICompressedIndex compressedIndex, int startPos,
			int endPos) {

		// Per-symbol ranks at startPos - 1 and endPos; their difference for a symbol is how often
		// it occurs in rows startPos..endPos.
		int[] starts = compressedIndex.rankAll(startPos - 1);
		int[] ends = compressedIndex.rankAll(endPos);

		Alphabet alphabet = compressedIndex.getAlphabet();

		// c counts the symbols whose extension occurs at least once.
		int c = 0;
		int k = 0;
		for (int i = 0; i < alphabet.size(); i++) {
			Symbol symbol = alphabet.getSymbol(i);

			// !!! for testing purpose take just symbols !!!
			// and omitt EXTERNAL SYMBOLS
			if (!symbol.isSpecial()) {

				// Backward-search step: the interval of the symbol-extended string is
				// countOf(symbol) plus the ranks, so startPos > endPos means the extension does
				// not occur.
				int symbolCount = compressedIndex.countOf(symbol.toChar());
				startPos = symbolCount + starts[i];
				endPos = symbolCount + ends[i] - 1;

				// Only intervals of two or more rows are explored further; recursion depth grows
				// with the length of the longest repeated string.
				if (endPos > startPos) {
					k += traverse(compressedIndex, startPos, endPos);
					c++;
				} else if (endPos == startPos) {
					c++;
				}
			}
		}

		// An interval is counted once when at least two symbols extend it to a non-empty interval;
		// the counts of its sub-intervals are added on top.
		if (c > 1) {
			k++;
		}
		return k;
	}
}
