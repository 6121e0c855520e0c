/*
 * Builds a 256-base sequence and finds its sorted suffixes and Burrows-Wheeler text by brute
 * force. Each index kind, under every coding it accepts, is checked row by row against running
 * counts: length, symbols, ranks, sampled suffix positions, iteration and totals. Other tests
 * cover saving and loading, failures on an unusable path, and open file descriptors of iterators.
 */
package adi.biopack.bwt.index;

import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharIterator;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.data.util.SequenceFactory;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;

import com.sun.management.UnixOperatingSystemMXBean;

import junit.framework.TestCase;

/**
 * Every index kind with each coding it accepts against plain counts over the
 * Burrows-Wheeler text of sorted suffixes.
 */
public class TestIndexCodings extends TestCase {

	/**
	 * Plain Burrows-Wheeler, move-to-front, Huffman, and the last two joined by bitwise or, so the
	 * constants act as flags.
	 */
	private static final int[] CODINGS = {ICompressedIndex.BURROWS_WHEELER, ICompressedIndex.MOVE_TO_FRONT,
			ICompressedIndex.HUFFMAN_CODING, ICompressedIndex.MOVE_TO_FRONT | ICompressedIndex.HUFFMAN_CODING};

	private ICharSequence sequence;
	private Integer[] suffixArray;
	private char[] bwt;

	@Override
	protected void setUp() {
		// runs of 1-4 symbols; 257 Burrows-Wheeler symbols leave one in the last (super) bucket
		Random random = new Random(11);
		StringBuilder builder = new StringBuilder();
		// Each pass appends one to four copies of a random base; the last run may overshoot 256,
		// so the length is cut back after.
		while (builder.length() < 256) {
			char symbol = "acgt".charAt(random.nextInt(4));
			for (int k = random.nextInt(4); k >= 0; k--) {
				builder.append(symbol);
			}
		}
		builder.setLength(256);
		sequence = SequenceFactory.createSequence("test", builder.toString(), AlphabetFactory.getGenomicAlphabet());
		// The $ sorts below the lower-case bases by char code, so the suffix at 256 comes first in
		// the sorted order.
		final String text = builder + "$";
		suffixArray = new Integer[text.length()];
		bwt = new char[text.length()];
		for (int i = 0; i < suffixArray.length; i++) {
			suffixArray[i] = i;
		}
		// Compares whole substrings, quadratic in cost but held small by the 257 suffixes.
		Arrays.sort(suffixArray, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				return text.substring(a).compareTo(text.substring(b));
			}
		});
		for (int i = 0; i < bwt.length; i++) {
			// Each row's symbol is the one before its suffix; the suffix at 0 wraps round to the
			// $.
			bwt[i] = suffixArray[i] == 0 ? '$' : text.charAt(suffixArray[i] - 1);
		}
	}

	private void check(ICompressedIndex index, int coding, boolean whole) {
		String name = index.getClass().getSimpleName() + " coding " + coding;
		Alphabet alphabet = index.getAlphabet();
		// After step i, counts holds each symbol's occurrences in bwt[0..i] inclusive, the value
		// rank and rankAll must return at i.
		int[] counts = new int[alphabet.size()];
		assertEquals(name, bwt.length, index.length());
		for (int i = 0; i < bwt.length; i++) {
			counts[alphabet.index(bwt[i])]++;
			assertEquals(name, bwt[i], index.symbolAt(i));
			assertEquals(name + " at " + i, Arrays.toString(counts), Arrays.toString(index.rankAll(i)));
			for (int j = 0; j < counts.length; j++) {
				assertEquals(name, counts[j], index.rank(alphabet.symbol(j), i));
			}
			// Suffix positions are compared only on every 13th row, and only when whole is true.
			if (whole && i % 13 == 0) {
				assertEquals(name, suffixArray[i].intValue(), index.suffixIndex(i));
			}
		}
		if (whole) {
			StringBuilder symbols = new StringBuilder();
			for (ICharIterator iterator = index.iterator(); iterator.hasNext();) {
				symbols.append(iterator.next());
			}
			assertEquals(name, new String(bwt), symbols.toString());
		}
		// countOf a symbol must equal the total of all symbols before it in alphabet order; for
		// the third symbol, the sum of the first two counts.
		for (int j = 0, total = 0; j < counts.length; total += counts[j++]) {
			assertEquals(name, total, index.countOf(alphabet.symbol(j)));
		}
	}

	public void testIndexPerCoding() {
		for (int coding : CODINGS) {
			check(new NaiveCompressedIndex(sequence, coding), coding, true);
			check(new BucketCompressedIndex(sequence, coding), coding, true);
			check(new SuperBucketCompressedIndex(sequence, coding), coding, true);
			check(new PhatCompressedIndex(sequence, coding), coding, true);
			check(new CompressedIndex(sequence, coding), coding, true);
		}
		// Checked with whole false: no suffix positions or iteration.
		check(new RapidBucketCompressedIndex(sequence), 0, false);
		check(new WaveletTreeIndex(sequence), 0, true);
	}

	public void testSaveLoad() throws IOException {
		for (int coding : CODINGS) {
			File file = File.createTempFile("index", ".bin");
			file.deleteOnExit();
			new CompressedIndex(sequence, coding).saveToDisk(file);
			check(CompressedIndex.loadFromDisk(file), coding, true);
		}
	}

	/**
	 * A save whose file cannot be written fails, and so does a load of a file that is not there (the errors used to be
	 * printed, the save returned as if done and the load returned null)
	 */
	public void testSaveFailure() throws IOException {
		File file = File.createTempFile("index", ".bin");
		file.deleteOnExit();
		// A path under a plain file cannot be created, so both save and load must fail with
		// messages naming it.
		File inFile = new File(file, "index.bin");
		try {
			new CompressedIndex(sequence).saveToDisk(inFile);
			fail("saved into a file as if a folder");
		} catch (RuntimeException e) {
			assertEquals("Unable to save index: " + inFile.getPath(), e.getMessage());
		}
		try {
			CompressedIndex.loadFromDisk(inFile);
			fail("loaded from a file that is not there");
		} catch (RuntimeException e) {
			assertEquals("Unable to load index: " + inFile.getPath(), e.getMessage());
		}
	}

	/**
	 * Iterators of a loaded index keep no file open (queries used to leave one open each until no file could be opened)
	 */
	public void testLoadedIteratorsKeepNoFile() throws IOException {
		UnixOperatingSystemMXBean system = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		for (int coding : CODINGS) {
			File file = File.createTempFile("index", ".bin");
			file.deleteOnExit();
			new CompressedIndex(sequence, coding).saveToDisk(file);
			CompressedIndex index = CompressedIndex.loadFromDisk(file);
			// Counted after the load; fewer than 50 new descriptors after 50 iterators shows they
			// are not one per iterator.
			long open = system.getOpenFileDescriptorCount();
			ICharIterator[] iterators = new ICharIterator[50];
			for (int i = 0; i < iterators.length; i++) {
				iterators[i] = index.iterator();
			}
			assertTrue("coding " + coding, system.getOpenFileDescriptorCount() < open + iterators.length);
		}
	}

}
