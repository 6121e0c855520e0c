package adi.biopack.sort;

import adi.biopack.data.ICharSequence;
import adi.biopack.data.util.SequenceFactory;
import adi.biopack.sort.util.StringArray;
import adi.biopack.sort.util.SuffixStringArray;

import junit.framework.TestCase;

import org.junit.Assert;

/**
 * Unit tests operating by insertiion sort algorithm functionality
 */
public class TestInsertionSort extends TestCase {

	/**
	 * Test string array sorting by insertion sort algorithm.
	 */
	public void testArraySort() {
		String[] array = {"Batman","Spiderman","Anthony","Zoolander"};
		StringArray stringArray = new StringArray(array);
		// Sorting happens in place, and the result is read back through getArray.
		Insertionsort.sort(stringArray, 0);
		String[] correct = {"Anthony","Batman","Spiderman","Zoolander"};
		Assert.assertArrayEquals(correct, stringArray.getArray());
	}
	
	/**
	 * Test sequence suffix array sorting.
	 */
	public void testSuffixSort() {
		ICharSequence sequence = SequenceFactory.createSequence("test","batman");
		SuffixStringArray suffixStringArray = new SuffixStringArray(sequence);
		
		Insertionsort.sort(suffixStringArray,0);
		// All six suffixes of "batman" in lexicographic order, the whole word being its own
		// longest suffix.
		String[] correct = {"an","atman","batman","man","n","tman"};
		Assert.assertArrayEquals(correct, suffixStringArray.getArray());
	}
	
	/**
	 * Test sequence suffix array sorting by several comparison depth levels.
	 */
	public void testDepthSuffixSort() {
		ICharSequence sequence = SequenceFactory.createSequence("test","abbaabababba");
		SuffixStringArray suffixStringArray = new SuffixStringArray(sequence,4);
		// Nothing is asserted: the test passes if sorting completes without an exception, and the
		// output is only printed for inspection.
		Insertionsort.sort(suffixStringArray, 0);
		
		CharSequence[] result = suffixStringArray.getArray();
        for (int i = 0; i < result.length; i++) {
            System.out.println(result[i]);
        }
	}
	
	
}
