/*
 * Writes a two-structure base-pair file to output/bp.out, checks the edge counts and max-helix
 * table derived from it, then removes the file and any folder made here.
 */
package adi.biopack.app.rnass;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import junit.framework.TestCase;

public class TestMaxHelixTables extends TestCase {

	/**
	 * Two sampled structures of 20 bases: helices 1-2/11-12 and 1-3/10-12.
	 * Edges: 1 and 12 twice; 2, 3, 10, 11 once. Max helix looks from i-5 to i+4.
	 */
	public void testTables() throws Exception {
		File dir = new File("output");
		boolean made = dir.mkdir();
		File bp = new File(dir, "bp.out");
		try {
			FileWriter writer = new FileWriter(bp);
			writer.write("Structure 1\n 1 12\n 2 11\nStructure 2\n 1 12\n 2 11\n 3 10\n");
			writer.close();
			MaxHelixSampler sampler = new MaxHelixSampler();
			// 21 counts for 20 bases, indexed by 1-based position.
			int[] edges = sampler.getHelixEdgeCountTable(20);
			int[] maxHelix = sampler.calculateMaxHelixTable(edges);
			assertEquals("[0, 2, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0]",
					Arrays.toString(edges));
			// Window i-5 to i+4: 7 spans 2-11 (max 1), 8 reaches 12 (2), 17 still holds 12, 18
			// starts past it (0).
			assertEquals(1, maxHelix[7]);
			assertEquals(2, maxHelix[8]);
			assertEquals(2, maxHelix[17]);
			assertEquals(0, maxHelix[18]);
		} finally {
			bp.delete();
			if (made) {
				dir.delete();
			}
		}
	}
}
