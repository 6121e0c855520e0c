package adi.biopack.sort.suffix;

import adi.biopack.data.ICharSequence;
import adi.biopack.data.ReverseCharSequence;
import adi.biopack.data.util.SequenceFactory;

import junit.framework.TestCase;

import org.junit.Assert;

/**
 * Suffix array builders that the other suffix array tests leave unchecked, on banana; the sequence is read through symbolAt only.
 */
public class TestSuffixArrayBuilders extends TestCase {

	public void testBanana() {
		ICharSequence seq = SequenceFactory.createSequence("test", "banana");
		// Suffixes of banana with the end entry 6 first: a, ana, anana, banana, na, nana.
		int[] withEnd = new int[] {6, 5, 3, 1, 0, 4, 2};
		// This builder gives no end entry: the same order without 6.
		Assert.assertArrayEquals(new int[] {5, 3, 1, 0, 4, 2}, FastLightweightSuffixArray.sequenceToSuffixArray(seq));
		Assert.assertArrayEquals(withEnd, KoSuffixArray.sequenceToSuffixArray(seq));
		Assert.assertArrayEquals(withEnd, KarkkainenSuffixArray.sequenceToSuffixArray(seq));
		// a ReverseCharSequence's iterator throws
		ICharSequence reverse = new ReverseCharSequence(SequenceFactory.createSequence("test", "ananab"));
		Assert.assertArrayEquals(withEnd, FasterSuffixSorting.sequenceToSuffixArray(reverse, true));
	}

}
