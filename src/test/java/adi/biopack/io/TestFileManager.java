package adi.biopack.io;

import adi.biopack.data.ICharSequence;
import adi.biopack.data.bio.BrowserExtensibleData;
import adi.biopack.data.bio.TandemArray;
import adi.biopack.data.util.SequenceFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

/**
 * Unit test for FileManager's sequence, FASTA, result, tandem-repeat and BED files
 */
public class TestFileManager extends TestCase {

	private File dir;

	@Override
	protected void setUp() throws Exception {
		// Each test gets a fresh folder.
		dir = Files.createTempDirectory("filemanager").toFile();
	}

	@Override
	protected void tearDown() {
		// Tests write only directly into dir, so one level of deletion empties it.
		for (File file : dir.listFiles()) {
			file.delete();
		}
		dir.delete();
	}

	private List<String> lines(String name) throws Exception {
		return Files.readAllLines(new File(dir, name).toPath());
	}

	/**
	 * A saved sequence (80 symbols a line) loads back; FASTA sequences are read with N and any case; a plain file is one sequence
	 */
	public void testSequenceFiles() throws Exception {
		String value = "acgtNacgta";
		// 9 copies of 10 symbols make 90: a full line of 80, then 10.
		ICharSequence seq = SequenceFactory.parseFastaSequence(">one x", value + value + value + value + value + value + value + value + value);
		File file = FileManager.saveSequence(seq, new File(dir, "one.fa").getPath());
		assertEquals(">one x", lines("one.fa").get(0));
		assertEquals(80, lines("one.fa").get(1).length());
		ICharSequence loaded = FileManager.loadFastaFileSequences(file).iterator().next();
		assertEquals(seq.getName(), loaded.getName());
		assertEquals(seq.toPrint(), loaded.toPrint());

		// Letters are lowered and n raised to N, whatever their case.
		FileManager.saveFastaFile(new File(dir, "two.fa"), ">a\nACGT\nnN\n>b\ntt\n");
		Iterator<ICharSequence> two = FileManager.loadFastaFileSequences(new File(dir, "two.fa")).iterator();
		assertEquals("acgtNN", two.next().toPrint());
		assertEquals(">b", two.next().getName());
		assertFalse(two.hasNext());

		// With no '>' header the file is one sequence named after the file, newlines dropped.
		FileManager.saveFastaFile(new File(dir, "plain.txt"), "abc\ncab\n");
		ICharSequence plain = FileManager.loadSequence(new File(dir, "plain.txt"));
		assertEquals("plain.txt abccab", plain.getName() + " " + plain.toPrint());
	}

	/**
	 * Tandem repeats (0-based), results (1-based, appended) and BED lines (1-based, .fasta name becomes .bed)
	 */
	public void testResultFiles() throws Exception {
		// Ratio is (end - start + 1) / length: (9 - 2 + 1) / 2 = 4.00 and (22 - 14 + 1) / 3 =
		// 3.00.
		List<TandemArray> tandemArrays = Arrays.asList(new TandemArray(2, 9, 2, "ac"), new TandemArray(14, 22, 3, "gta"));
		FileManager.saveTandemRepeats(new File(dir, "t.txt"), ">x", tandemArrays);
		assertEquals(Arrays.asList(">x", "Start\tEnd\tLength\tRatio\tMotif", "2\t9\t2\t4.00\tac", "14\t22\t3\t3.00\tgta"),
				lines("t.txt"));

		FileManager.saveResultFile(new File(dir, "r.txt"), tandemArrays.subList(0, 1), false);
		// The second save appends, so both lines remain.
		FileManager.saveResultFile(new File(dir, "r.txt"), tandemArrays.subList(1, 2), true);
		assertEquals(Arrays.asList("3;10;2;4.00;ac", "15;23;3;3.00;gta"), lines("r.txt"));

		// b.fasta is written as b.bed.
		FileManager.saveBrowserExtensibleDatas(new File(dir, "b.fasta").getPath(),
				Arrays.asList(new BrowserExtensibleData(null, 2, 9, "ac")), "chr1");
		assertEquals(Arrays.asList("track name=\"TandemSearcher\" description=\"Tandem repeats by TandemSearcher\"",
				"chr1\t3\t10\tac\t1"), lines("b.bed"));
	}

	/**
	 * A file that cannot be read or written fails the load or save, and is not taken for an empty sequence or a saved file
	 */
	public void testFileErrors() {
		// The folder missing is never made, so every open or save here fails; the BED save may
		// name the file with .bed added.
		final File missing = new File(dir, "missing/x.txt");
		final List<TandemArray> tandemArrays = Arrays.asList(new TandemArray(2, 9, 2, "ac"));
		// Each call must fail with an unchecked exception naming the file.
		Runnable[] calls = {() -> FileManager.loadSequence(missing),
				() -> FileManager.saveFastaFile(missing, ">a\nacgt\n"),
				() -> FileManager.saveTandemRepeats(missing, ">x", tandemArrays),
				() -> FileManager.saveResultFile(missing, tandemArrays, false),
				() -> FileManager.saveBrowserExtensibleDatas(missing.getPath(), Arrays.<BrowserExtensibleData>asList(), null),
				() -> FileManager.saveCodedSequence(
						adi.biopack.coder.HuffmanSequence.encode(SequenceFactory.createSequence("x", "acgt")), missing)};
		for (int i = 0; i < calls.length; i++) {
			try {
				calls[i].run();
				fail("call " + i + " did not fail");
			} catch (RuntimeException e) {
				assertTrue(e.getMessage(), e.getMessage().endsWith("x.txt") || e.getMessage().endsWith("x.txt.bed"));
			}
		}
	}

	/**
	 * A sequence saved by name into the tmp folder loads back equal
	 */
	public void testSerializedSequence() {
		// Saved by name as tmp/serialized.seq under the working folder; it is deleted before the
		// asserts so a failure leaves no file.
		FileManager.saveSequence(SequenceFactory.createSequence("serialized", "gattaca"));
		ICharSequence loaded = FileManager.loadSequence("serialized");
		new File("tmp/serialized.seq").delete();
		assertEquals("serialized gattaca", loaded.getName() + " " + loaded.toPrint());
		// The alphabet is built from the sequence's own symbols in char order, a c g t, so t has
		// index 3.
		assertEquals(4, loaded.getAlphabet().size());
		assertEquals(3, loaded.getAlphabet().index('t'));
	}

	/**
	 * A Huffman coded sequence of more than 65,535 bits saves and loads whole (its bit length was kept in two bytes),
	 * and so does one of 80 bits, which fill its bit array to the last byte
	 */
	public void testLongCodedSequence() {
		// Four equally frequent symbols take 2 bits each: 10000 copies give 80000 bits, over
		// 65535; 10 copies give 80 bits, exactly 10 bytes.
		for (int copies : new int[] {10000, 10}) {
			String text = new String(new char[copies]).replace("\0", "acgt");
			File file = new File(dir, "long.seq");
			FileManager.saveCodedSequence(adi.biopack.coder.HuffmanSequence.encode(SequenceFactory.createSequence("long", text)), file);
			assertEquals(text, FileManager.loadCodedSequence(file).decoder().getSequence().toPrint());
		}
	}
}
