package adi.biopack.app.atr;

import adi.biopack.app.atr.out.ResultsFileWriter;
import adi.biopack.data.CharSequence;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.util.AlphabetFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import junit.framework.TestCase;

/**
 * Tests repeats written by tandems explorers
 * 
 * 
 */
public class TestExplorerResults extends TestCase {

	private static ICharSequence sequence(String value) {
		return new CharSequence("test", AlphabetFactory.getGenomicAlphabet(),
				value.toCharArray());
	}

	private static ExplorerParamsParser parser(String... args) {
		ExplorerParamsParser parser = new ExplorerParamsParser();
		parser.parseArguments(args);
		return parser;
	}

	/**
	 * The explorer run on a FASTA file: repeats come grouped by motif length and are
	 * written ordered by start under the sequence's header
	 */
	public void testSortedRepeatsWritten() throws Exception {
		File fasta = File.createTempFile("explorer", ".fasta");
		// TandemsExplorer.main writes to the FASTA path plus ".out", which is read below.
		File file = new File(fasta.getPath() + ".out");
		fasta.deleteOnExit();
		file.deleteOnExit();
		Files.write(fasta.toPath(), (">test\ngcttgacttgacttgacagcatgcgtatatatatcccaggaggaggacg"
				+ "taacggtcaatcggtcaatcggtcaatcgcg\n").getBytes());
		TandemsExplorer.main(new String[] {fasta.getPath(), "-i", "2", "-r", "3"});
		// Fields are start, motif length, total length, mutations and motif, ordered by start. For
		// example, 16 = 3 × 5 + 1: cttga three times, then one more symbol.
		assertEquals(Arrays.asList(">test", "1\t5\t16\t0\tcttga", "25\t2\t9\t0\tta",
				"37\t3\t10\t0\tagg", "52\t8\t26\t0\tcggtcaat"),
				Files.readAllLines(file.toPath()));
	}

	/**
	 * Five copies of tgcaatcg, the 2nd and the 4th with a substitution,
	 * so no perfect run is long enough
	 */
	public void testMismatchedRepeat() throws Exception {
		// Five copies from 4: the run covers 4 to 43, 40 symbols.
		ICharSequence sequence = sequence(
				"ccattgcaatcgtgctatcgtgcaatcgtgcaaacgtgcaatcgatgc");
		File file = File.createTempFile("explorer", ".out");
		file.deleteOnExit();
		assertEquals(1, new AppTandemsExplorer(sequence,
				new ResultsFileWriter(file), parser("-r", "3"), 0.25f)
				.searchTandemRepeats());
		assertEquals(Collections.singletonList("4\t8\t40\t4\ttgcaatcg"),
				Files.readAllLines(file.toPath()));
		// The same sequence with a 0 error level and a null writer gives no repeat.
		assertEquals(0, new AppTandemsExplorer(sequence, null,
				parser("-r", "3"), 0f).searchTandemRepeats());
	}

	/**
	 * A run disables positions of its motif's multiple j only from j on:
	 * cgattt x 3 before a t run from 62 (first mask word starts at 64) and
	 * gcatcatca x 3 before a cat run from 57 (one position left in the first word)
	 */
	public void testMotifMultiplesCleared() throws Exception {
		File file = File.createTempFile("explorer", ".out");
		file.deleteOnExit();
		// The first part is 47 symbols, so the copies are at 47 to 64; the last copy's ttt starts
		// the t run at 62.
		new TandemsExplorer(sequence("ggatcacagtctacactgctcactccaaccccggcccctgagtccga"
				+ "cgatttcgatttcgattt" + "tttttttttttt" + "gcagtc"),
				new ResultsFileWriter(file), parser()).searchTandemRepeats();
		assertEquals(Collections.singletonList("47\t6\t18\t0\tcgattt"),
				Files.readAllLines(file.toPath()));
		// The first part is 38 symbols. The cat run from 57 covers 8 symbols of the third copy and
		// the 13 after it: 21. The writer is unsorted, so it comes before the earlier motif 9 run.
		// Reusing the file leaves only this run's lines.
		new TandemsExplorer(sequence("gctaaagacaattacataacatacacgtcagcacgaat"
				+ "gcatcatcagcatcatcagcatcatca" + "tcatcatcatcat" + "ggactgac"),
				new ResultsFileWriter(file), parser()).searchTandemRepeats();
		assertEquals(Arrays.asList("57\t3\t21\t0\tcat", "38\t9\t27\t0\tgcatcatca"),
				Files.readAllLines(file.toPath()));
	}

	/**
	 * Pictures after the sequence end keep those of positions 8192 before:
	 * acgtc x 20 there is taken neither for a repeat past the end (8250 symbols)
	 * nor for a longer one of the repeat ending the sequence (8256, a whole last pack)
	 */
	public void testSequenceEnd() throws Exception {
		File file = File.createTempFile("explorer", ".out");
		file.deleteOnExit();
		// acgtc 20 times: 100 symbols.
		String repeat = new String(new char[20]).replace("\0", "acgtc");
		String[][] repeats = {{"54\t5\t100\t0\tacgtc", "8150\t5\t100\t0\tacgtc"},
				{"59\t5\t102\t0\tcacgt", "8154\t5\t102\t0\ttcacg"}};
		for(int k = 0; k < 2; k++) {
			// 8250, then 8256 symbols.
			int length = 8250 + 6 * k;
			// The same seed on each pass keeps the random symbols, and so the expected lines,
			// fixed.
			Random random = new Random(1);
			StringBuilder value = new StringBuilder();
			while(value.length() < length)
				value.append("acgt".charAt(random.nextInt(4)));
			// The copy starts at 54 (k = 0) or 60 (k = 1). With seed 1, the random neighbours of
			// the second extend it to 59 to 160.
			value.replace(length - 8196, length - 8096, repeat);
			// The end copy starts at 8150 or 8156. For k = 1 it extends back to 8154 and reaches
			// the last symbol, 8255.
			value.replace(length - 100, length, repeat);
			new TandemsExplorer(sequence(value.toString()), new ResultsFileWriter(file),
					parser("-i", "5", "-a", "5")).searchTandemRepeats();
			assertEquals(Arrays.asList(repeats[k]), Files.readAllLines(file.toPath()));
		}
	}

	/**
	 * Explorer keeps 64 k-distance occurrence pictures
	 */
	public void testMaxMotifLengthRefused() {
		try {
			// The largest motif length accepted is 64.
			parser("-a", "65");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Incorrect value of parameter -a: 65", e.getMessage());
		}
		assertEquals(64, parser("-a", "64").getMaxMotifLength());
	}
}
