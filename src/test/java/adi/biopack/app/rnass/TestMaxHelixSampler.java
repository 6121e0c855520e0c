/*
 * Two JUnit 3 tests of MaxHelixSampler. One passes a hand-made edge-count table to
 * calculateMaxHelixTable. The other runs the whole program as a child JVM in a temporary
 * directory, with a shell script at the sfold path.
 */
package adi.biopack.app.rnass;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class TestMaxHelixSampler extends TestCase {
	protected static Logger LOGGER = Logger.getLogger(TestMaxHelixSampler.class);

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		PropertyConfigurator.configure("log4j.configuration");
	}

	/**
	 * Test simple structure
	 */
	public void testSimple() {
		MaxHelixSampler maxHelixSampler = new MaxHelixSampler();
		// Position 1 scans j from max(-4,1)=1 up to min(6,31) exclusive, which is 1..5, so it gets
		// 99; the result is never asserted.
		int[] helixEdgeCountTable = new int[] {0, 99, 2, 3, 4, 5, 6, 7, 8, 9, 99, 11, 12, 13, 14, 15, 16, 17, 18, 99, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30};
		maxHelixSampler.calculateMaxHelixTable(helixEdgeCountTable);
		LOGGER.info("done");
	}

	/**
	 * An sfold that writes much progress output (200000 bytes) while it folds
	 * does not stop mhs: the sequence's helix edges are saved.
	 */
	public void testTalkativeSfold() throws Exception {
		File dir = Files.createTempDirectory("mhs").toFile();
		File sfold = new File(dir, "sfold-2.2/bin/sfold");
		sfold.getParentFile().mkdirs();
		// The script ignores its arguments, prints 200000 dots, then writes one structure pairing
		// 1 with 8; mhs runs it in the install check and again for the sequence.
		write(sfold, "#!/bin/sh\nhead -c 200000 /dev/zero | tr '\\0' .\n"
				+ "mkdir -p output\nprintf 'Structure 1\\n 1 8\\n' > output/bp.out\n");
		sfold.setExecutable(true);
		write(new File(dir, "in.fa"), ">s\ngggaaaccc\n");
		// The child runs in dir, so sfold-2.2/bin/sfold, seq.fa, output/bp.out and in.hec all
		// resolve there; its merged output goes to the log file.
		Process mhs = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), MaxHelixSampler.class.getName(), "-i", "in.fa")
				.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "log")).start();
		try {
			assertTrue("mhs still waits for sfold", mhs.waitFor(30, TimeUnit.SECONDS));
			// Positions 1 and 8 are helix edges because neighbours 0 and 7 are unpaired, so count
			// 1 prints as 1/1000 = 0.001 and position 2 prints as 0.000.
			assertTrue(Files.readAllLines(new File(dir, "in.hec").toPath()).get(0).startsWith("0.001\t0.000\t"));
		} finally {
			mhs.destroyForcibly();
			// Walking paths in reverse order deletes files before their directories.
			for (File file : Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).toArray(File[]::new)) {
				file.delete();
			}
		}
	}

	private static void write(File file, String text) throws Exception {
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}
}
