package adi.biopack.match;

import adi.biopack.data.util.SequenceFactory;

import junit.framework.TestCase;

public class TestStringAlignmentAlgorithm extends TestCase {

	public void testEditDistance() {
		// kitten to sitting: k to s, e to i and one added g.
		assertEquals(3, StringAlignmentAlgorithm.getFullDistance("kitten", "sitting"));
		assertEquals(57, StringAlignmentAlgorithm.similarity("kitten", "sitting"));
		// banded: equal strings are at distance 0
		assertEquals(0, StringAlignmentAlgorithm.getEditDistance("kitten", "kitten", 2));
		// Two substitutions: k to s and e to i.
		assertEquals(2, StringAlignmentAlgorithm.getEditDistance("kitten", "sittin", 2));
		// banded: the longer string's extra characters are edits too
		assertEquals(3, StringAlignmentAlgorithm.getEditDistance("kitten", "sitting", 3));
		assertEquals(3, StringAlignmentAlgorithm.getEditDistance("sitting", "kitten", 3));
		// the iterator's characters are matched against the pattern read from its end
		assertEquals(2, StringAlignmentAlgorithm.getEditDistance("kitten",
				SequenceFactory.createSequence("test", "nittis").iterator(), 2));
		// a text shorter than the pattern leaves the pattern's rest unmatched
		assertEquals(3, StringAlignmentAlgorithm.getEditDistance("kitten",
				SequenceFactory.createSequence("test", "net").iterator(), 2));
	}

	/** A band of 3 covers the whole 4 x 4 table: the first column's cells are i, not 1 (aabb is 4 edits from bbaa, not 3). */
	public void testBandCoveringFirstColumn() {
		assertEquals(4, StringAlignmentAlgorithm.getEditDistance("aabb", "bbaa", 3));
		assertEquals(4, StringAlignmentAlgorithm.getEditDistance("bbaa",
				SequenceFactory.createSequence("test", "bbaa").iterator(), 3));
	}

}
