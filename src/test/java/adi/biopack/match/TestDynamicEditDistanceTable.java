/*
 * Checks that DynamicEditDistanceTable updates its stored edit-distance table in place when one
 * character is dropped from, or put in front of, the second string. It does this by comparing the
 * result cell by cell with a table computed from scratch by a separate instance. Each test calls
 * computeEditDistance first, which both returns a table and leaves one readable through
 * getEditDistanceTable. removeFirstColumn and addFirstColumn then change that stored table, so
 * they rely on an earlier compute. Rows follow the first argument and columns the second, as the
 * fixed tables in the small tests show.
 */
package adi.biopack.match;

import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.data.util.SequenceFactory;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.Assert;

public class TestDynamicEditDistanceTable extends TestCase {
	private static Logger LOGGER = Logger.getLogger(TestDynamicEditDistanceTable.class);
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Loads log4j settings before each test from a file named log4j.configuration, resolved
		// against the working directory.
		PropertyConfigurator.configure("log4j.configuration");
	}
	
	public void testEditDistanceTableA() throws Exception {
		DynamicEditDistanceTable dynamicEditDistanceTable = new DynamicEditDistanceTable();
		// With "ababbabb" (8 characters) and "bbababbab" (9), the table has 9 rows and 10 columns,
		// one extra for the empty prefix of each string.
		int referenceTable[][] = dynamicEditDistanceTable.computeEditDistance("ababbabb", "bbababbab");
		int distanceTable[][] = dynamicEditDistanceTable.getEditDistanceTable();
		// Loop bounds come from the returned table, so this first check only confirms that the
		// stored table equals the returned one cell by cell.
		for (int i = 0; i < referenceTable.length; i++) {
			for (int j = 0; j < referenceTable[i].length; j++) {
				assertEquals(referenceTable[i][j], distanceTable[i][j]);
			}
		}
		
		// A separate instance computes the expected table for the second string without its
		// leading b, so the reference shares no state with the table being changed.
		DynamicEditDistanceTable referenceEditDistanceTable = new DynamicEditDistanceTable();
		int newReferenceTable[][] = referenceEditDistanceTable.computeEditDistance("ababbabb", "bababbab");
		// Dropping the first column of the 9-by-10 table must leave the 9-by-9 table of "ababbabb"
		// against "bababbab". The compare loop takes its sizes from the reference, so a stored
		// table with fewer cells ends in an index exception rather than a failed assertion.
		dynamicEditDistanceTable.removeFirstColumn();
		int newDistanceTable[][] = dynamicEditDistanceTable.getEditDistanceTable();
		for (int i = 0; i < newReferenceTable.length; i++) {
			for (int j = 0; j < newReferenceTable[i].length; j++) {
				assertEquals(newReferenceTable[i][j], newDistanceTable[i][j]);
			}
		}
	}

	public void testEditDistanceTableB() throws Exception {
		DynamicEditDistanceTable dynamicEditDistanceTable = new DynamicEditDistanceTable();
		// Both strings have 11 characters, giving a 12-by-12 table; after the removal the
		// reference is 12-by-11, for "isissiipmi".
		int referenceTable[][] = dynamicEditDistanceTable.computeEditDistance("mississippi", "misissiipmi");
		int distanceTable[][] = dynamicEditDistanceTable.getEditDistanceTable();
		for (int i = 0; i < referenceTable.length; i++) {
			for (int j = 0; j < referenceTable[i].length; j++) {
				assertEquals(referenceTable[i][j], distanceTable[i][j]);
			}
		}
		
		DynamicEditDistanceTable referenceEditDistanceTable = new DynamicEditDistanceTable();
		int newReferenceTable[][] = referenceEditDistanceTable.computeEditDistance("mississippi","isissiipmi");
		dynamicEditDistanceTable.removeFirstColumn();
		int newDistanceTable[][] = dynamicEditDistanceTable.getEditDistanceTable();
		for (int i = 0; i < newReferenceTable.length; i++) {
			for (int j = 0; j < newReferenceTable[i].length; j++) {
				assertEquals(newReferenceTable[i][j], newDistanceTable[i][j]);
			}
		}
	}	
	
	public void testEditDistanceTableC() throws Exception {
		DynamicEditDistanceTable dynamicEditDistanceTable = new DynamicEditDistanceTable();
		// Eleven characters each, so 12-by-12; removing the leading d leaves "etecmnttal" and a
		// 12-by-11 reference.
		int referenceTable[][] = dynamicEditDistanceTable.computeEditDistance("decremental", "detecmnttal");
		int distanceTable[][] = dynamicEditDistanceTable.getEditDistanceTable();
		for (int i = 0; i < referenceTable.length; i++) {
			for (int j = 0; j < referenceTable[i].length; j++) {
				assertEquals(referenceTable[i][j], distanceTable[i][j]);
			}
		}
		
		DynamicEditDistanceTable referenceEditDistanceTable = new DynamicEditDistanceTable();
		int newReferenceTable[][] = referenceEditDistanceTable.computeEditDistance("decremental", "etecmnttal");
		dynamicEditDistanceTable.removeFirstColumn();
		int newDistanceTable[][] = dynamicEditDistanceTable.getEditDistanceTable();
		for (int i = 0; i < newReferenceTable.length; i++) {
			for (int j = 0; j < newReferenceTable[i].length; j++) {
				assertEquals(newReferenceTable[i][j], newDistanceTable[i][j]);
			}
		}
	}	
	
	public void testEditDistanceTableD() throws Exception {
		DynamicEditDistanceTable dynamicEditDistanceTable = new DynamicEditDistanceTable();
		// Here the second string is the shorter one: 10 against 8 characters gives 11 rows and 9
		// columns, and the removal leaves "tcttcaa" with 8 columns.
		int referenceTable[][] = dynamicEditDistanceTable.computeEditDistance("tcctacctga", "atcttcaa");
		int distanceTable[][] = dynamicEditDistanceTable.getEditDistanceTable();
		for (int i = 0; i < referenceTable.length; i++) {
			for (int j = 0; j < referenceTable[i].length; j++) {
				assertEquals(referenceTable[i][j], distanceTable[i][j]);
			}
		}
		
		DynamicEditDistanceTable referenceEditDistanceTable = new DynamicEditDistanceTable();
		int newReferenceTable[][] = referenceEditDistanceTable.computeEditDistance("tcctacctga", "tcttcaa");
		dynamicEditDistanceTable.removeFirstColumn();
		int newDistanceTable[][] = dynamicEditDistanceTable.getEditDistanceTable();
		for (int i = 0; i < newReferenceTable.length; i++) {
			for (int j = 0; j < newReferenceTable[i].length; j++) {
				assertEquals(newReferenceTable[i][j], newDistanceTable[i][j]);
			}
		}
	}	

	public void testEditDistanceTableRandom() throws Exception {
		Alphabet alphabet = AlphabetFactory.getEnglishAlphabet();
		// Inputs come from SequenceFactory.generateRandomSequence over the English alphabet, with
		// 59 and 63 passed for the two texts, so the checks run on strings not written into the
		// test.
		final ICharSequence sequenceA = SequenceFactory.generateRandomSequence("random",alphabet, 59);
		final String textA = sequenceA.toPrint();
		final ICharSequence sequenceB = SequenceFactory.generateRandomSequence("random",alphabet, 63);
		String textB = sequenceB.toPrint(); 
		
		DynamicEditDistanceTable dynamicEditDistanceTable = new DynamicEditDistanceTable();
		int referenceTable[][] = dynamicEditDistanceTable.computeEditDistance(textA, textB);
		int distanceTable[][] = dynamicEditDistanceTable.getEditDistanceTable();
		for (int i = 0; i < referenceTable.length; i++) {
			for (int j = 0; j < referenceTable[i].length; j++) {
				assertEquals(referenceTable[i][j], distanceTable[i][j]);
			}
		}
		
		DynamicEditDistanceTable referenceEditDistanceTable = new DynamicEditDistanceTable();
		// substring(1) is the horizontal string left after the first column goes; it needs textB
		// to be non-empty, or substring throws.
		int newReferenceTable[][] = referenceEditDistanceTable.computeEditDistance(textA, textB.substring(1));
		dynamicEditDistanceTable.removeFirstColumn();
		int newDistanceTable[][] = dynamicEditDistanceTable.getEditDistanceTable();
		for (int i = 0; i < newReferenceTable.length; i++) {
			for (int j = 0; j < newReferenceTable[i].length; j++) {
				assertEquals(newReferenceTable[i][j], newDistanceTable[i][j]);
			}
		}		
	}
	
	/**
	 * The add tests run the remove tests backwards: they start from the shortened second string
	 * and prepend the character that was removed.
	 */
	public void testAddEditDistanceTableA() throws Exception {
		DynamicEditDistanceTable dynamicEditDistanceTable = new DynamicEditDistanceTable();
		int referenceTable[][] = dynamicEditDistanceTable.computeEditDistance("ababbabb", "bababbab");
		int distanceTable[][] = dynamicEditDistanceTable.getEditDistanceTable();
		for (int i = 0; i < referenceTable.length; i++) {
			for (int j = 0; j < referenceTable[i].length; j++) {
				assertEquals(referenceTable[i][j], distanceTable[i][j]);
			}
		}
		
		DynamicEditDistanceTable referenceEditDistanceTable = new DynamicEditDistanceTable();
		int newReferenceTable[][] = referenceEditDistanceTable.computeEditDistance("ababbabb", "bbababbab");
		// Prepending 'b' to "bababbab" gives "bbababbab", so the grown table must match the
		// 9-by-10 reference. The character passed must be the one the reference string starts
		// with.
		dynamicEditDistanceTable.addFirstColumn('b');
		int newDistanceTable[][] = dynamicEditDistanceTable.getEditDistanceTable();
		for (int i = 0; i < newReferenceTable.length; i++) {
			for (int j = 0; j < newReferenceTable[i].length; j++) {
				assertEquals(newReferenceTable[i][j], newDistanceTable[i][j]);
			}
		}
	}

	public void testAddEditDistanceTableB() throws Exception {
		DynamicEditDistanceTable dynamicEditDistanceTable = new DynamicEditDistanceTable();
		int referenceTable[][] = dynamicEditDistanceTable.computeEditDistance("mississippi", "isissiipmi");
		int distanceTable[][] = dynamicEditDistanceTable.getEditDistanceTable();
		for (int i = 0; i < referenceTable.length; i++) {
			for (int j = 0; j < referenceTable[i].length; j++) {
				assertEquals(referenceTable[i][j], distanceTable[i][j]);
			}
		}
		
		DynamicEditDistanceTable referenceEditDistanceTable = new DynamicEditDistanceTable();
		int newReferenceTable[][] = referenceEditDistanceTable.computeEditDistance("mississippi", "misissiipmi");
		// 'm' turns "isissiipmi" back into "misissiipmi", growing the table from 12-by-11 to
		// 12-by-12.
		dynamicEditDistanceTable.addFirstColumn('m');
		int newDistanceTable[][] = dynamicEditDistanceTable.getEditDistanceTable();
		for (int i = 0; i < newReferenceTable.length; i++) {
			for (int j = 0; j < newReferenceTable[i].length; j++) {
				assertEquals(newReferenceTable[i][j], newDistanceTable[i][j]);
			}
		}
	}
	
	public void testAddEditDistanceTableC() throws Exception {
		DynamicEditDistanceTable dynamicEditDistanceTable = new DynamicEditDistanceTable();
		int referenceTable[][] = dynamicEditDistanceTable.computeEditDistance("decremental", "etecmnttal");
		int distanceTable[][] = dynamicEditDistanceTable.getEditDistanceTable();
		for (int i = 0; i < referenceTable.length; i++) {
			for (int j = 0; j < referenceTable[i].length; j++) {
				assertEquals(referenceTable[i][j], distanceTable[i][j]);
			}
		}
		
		DynamicEditDistanceTable referenceEditDistanceTable = new DynamicEditDistanceTable();
		int newReferenceTable[][] = referenceEditDistanceTable.computeEditDistance("decremental", "detecmnttal");
		// 'd' turns "etecmnttal" back into "detecmnttal".
		dynamicEditDistanceTable.addFirstColumn('d');
		int newDistanceTable[][] = dynamicEditDistanceTable.getEditDistanceTable();
		for (int i = 0; i < newReferenceTable.length; i++) {
			for (int j = 0; j < newReferenceTable[i].length; j++) {
				assertEquals(newReferenceTable[i][j], newDistanceTable[i][j]);
			}
		}
	}	
	
	
	public void testAddEditDistanceTableRandom() throws Exception {
		Alphabet alphabet = AlphabetFactory.getEnglishAlphabet();
		final ICharSequence sequenceA = SequenceFactory.generateRandomSequence("random",alphabet, 59);
		final String textA = sequenceA.toPrint();
		final ICharSequence sequenceB = SequenceFactory.generateRandomSequence("random",alphabet, 63);
		String textB = sequenceB.toPrint(); 
		
		DynamicEditDistanceTable dynamicEditDistanceTable = new DynamicEditDistanceTable();
		// The table starts from textB minus its first character, so that one prepend reaches the
		// full textB.
		int referenceTable[][] = dynamicEditDistanceTable.computeEditDistance(textA, textB.substring(1));
		int distanceTable[][] = dynamicEditDistanceTable.getEditDistanceTable();
		for (int i = 0; i < referenceTable.length; i++) {
			for (int j = 0; j < referenceTable[i].length; j++) {
				assertEquals(referenceTable[i][j], distanceTable[i][j]);
			}
		}
		
		DynamicEditDistanceTable referenceEditDistanceTable = new DynamicEditDistanceTable();
		int newReferenceTable[][] = referenceEditDistanceTable.computeEditDistance(textA, textB);
		// charAt(0) is exactly the character that substring(1) removed, so the prepend restores
		// textB.
		dynamicEditDistanceTable.addFirstColumn(textB.charAt(0));
		int newDistanceTable[][] = dynamicEditDistanceTable.getEditDistanceTable();
		for (int i = 0; i < newReferenceTable.length; i++) {
			for (int j = 0; j < newReferenceTable[i].length; j++) {
				assertEquals(newReferenceTable[i][j], newDistanceTable[i][j]);
			}
		}		
	}
	
	/**
	 * Builds tables for "ababbabb" against "bbababbab" and against "bababbab", then calls the
	 * static computeChangeTable in both directions. Nothing is asserted, so this test fails only
	 * if a call throws.
	 */
	public void testComputeChangeTable() {
		DynamicEditDistanceTable dynamicEditDistanceTable = new DynamicEditDistanceTable();
		dynamicEditDistanceTable.computeEditDistance("ababbabb", "bbababbab");
		int distanceTable[][] = dynamicEditDistanceTable.getEditDistanceTable();

		DynamicEditDistanceTable secondEditDistanceTable = new DynamicEditDistanceTable();
		secondEditDistanceTable.computeEditDistance("ababbabb", "bababbab");
		int secondDistanceTable[][] = secondEditDistanceTable.getEditDistanceTable();
		
		DynamicEditDistanceTable.computeChangeTable(distanceTable, secondDistanceTable);
		// The blank line separates the printed output of the two calls, if they print any.
		System.out.println();
		DynamicEditDistanceTable.computeChangeTable(secondDistanceTable, distanceTable);

		// This prepend turns the second table's string back into "bbababbab", but the resulting
		// table is not read.
		secondEditDistanceTable.addFirstColumn('b');
	}
	
	/** The p-path stops at the last column: removing a from aa (against aa), adding b to b (against bb) read past the horizontal string. */
	public void testLastColumn() {
		DynamicEditDistanceTable table = new DynamicEditDistanceTable();
		table.computeEditDistance("aa", "aa");
		table.removeFirstColumn();
		// For aa against the remaining a: row 0 is 0,1 for the empty prefix, row 1 ends in 0 for a
		// against a, and row 2 ends in 1 for deleting the extra a.
		Assert.assertArrayEquals(new int[][] {{0, 1}, {1, 0}, {2, 1}}, table.getEditDistanceTable());
		// The same instance is reused; the new computeEditDistance replaces the stored table
		// before the add.
		table.computeEditDistance("bb", "b");
		table.addFirstColumn('b');
		// bb against bb has zeros on the diagonal, and each step away from it costs one more edit.
		Assert.assertArrayEquals(new int[][] {{0, 1, 2}, {1, 0, 1}, {2, 1, 0}}, table.getEditDistanceTable());
	}

	/** The second of two added columns reads the first one's up and diagonal differences: bb against aaa. */
	public void testAddedColumnDifferences() {
		DynamicEditDistanceTable table = new DynamicEditDistanceTable();
		table.computeEditDistance("bb", "a");
		table.addFirstColumn('a');
		table.addFirstColumn('a');
		// Worked cells: row 1 is b against a, aa and aaa, costing 1, 2 and 3. The final 3 is bb
		// against aaa, which takes two substitutions and one insertion.
		Assert.assertArrayEquals(new int[][] {{0, 1, 2, 3}, {1, 1, 2, 3}, {2, 2, 2, 3}}, table.getEditDistanceTable());
	}

	public void testDoubleRemoveColumn() throws Exception {
		DynamicEditDistanceTable dynamicEditDistanceTable = new DynamicEditDistanceTable();
		int referenceTable[][] = dynamicEditDistanceTable.computeEditDistance("ababbabb", "bbababbab");
		int distanceTable[][] = dynamicEditDistanceTable.getEditDistanceTable();
		for (int i = 0; i < referenceTable.length; i++) {
			for (int j = 0; j < referenceTable[i].length; j++) {
				assertEquals(referenceTable[i][j], distanceTable[i][j]);
			}
		}
		
		DynamicEditDistanceTable referenceEditDistanceTable = new DynamicEditDistanceTable();
		// Two removals drop "bb" from "bbababbab", leaving the 7-character "ababbab", so the table
		// must shrink from 9-by-10 to 9-by-8.
		int newReferenceTable[][] = referenceEditDistanceTable.computeEditDistance("ababbabb", "ababbab");
		dynamicEditDistanceTable.removeFirstColumn();
		dynamicEditDistanceTable.removeFirstColumn();
		int newDistanceTable[][] = dynamicEditDistanceTable.getEditDistanceTable();
		for (int i = 0; i < newReferenceTable.length; i++) {
			for (int j = 0; j < newReferenceTable[i].length; j++) {
				assertEquals(newReferenceTable[i][j], newDistanceTable[i][j]);
			}
		}
	}
	
	public void testDoubleAdd() throws Exception {
		DynamicEditDistanceTable dynamicEditDistanceTable = new DynamicEditDistanceTable();
		int referenceTable[][] = dynamicEditDistanceTable.computeEditDistance("ababbabb", "ababbab");
		int distanceTable[][] = dynamicEditDistanceTable.getEditDistanceTable();
		for (int i = 0; i < referenceTable.length; i++) {
			for (int j = 0; j < referenceTable[i].length; j++) {
				assertEquals(referenceTable[i][j], distanceTable[i][j]);
			}
		}
		
		DynamicEditDistanceTable referenceEditDistanceTable = new DynamicEditDistanceTable();
		int newReferenceTable[][] = referenceEditDistanceTable.computeEditDistance("ababbabb", "bbababbab");
		// Each prepend builds on the table the previous one left: "ababbab" becomes "bababbab",
		// then "bbababbab".
		dynamicEditDistanceTable.addFirstColumn('b');
		dynamicEditDistanceTable.addFirstColumn('b');
		int newDistanceTable[][] = dynamicEditDistanceTable.getEditDistanceTable();
		for (int i = 0; i < newReferenceTable.length; i++) {
			for (int j = 0; j < newReferenceTable[i].length; j++) {
				assertEquals(newReferenceTable[i][j], newDistanceTable[i][j]);
			}
		}
	}
}
