/*
 * Runs MultikeyQuicksort over plain string arrays, suffix arrays and a sampled suffix array. Only
 * the plain-array and sample-rank tests assert a result; the others print it or the elapsed time.
 */
package adi.biopack.sort;

import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.data.util.SequenceFactory;
import adi.biopack.sort.util.SampleSuffixArray;
import adi.biopack.sort.util.StringArray;
import adi.biopack.sort.util.SuffixStringArray;

import junit.framework.TestCase;

import org.junit.Assert;

/**
 * Quick sort algorithm functionality unit tests.
 */
public class TestMultikeyQuicksort extends TestCase {

	/**
	 * Sample test case for string arrays sorting.
	 */
	public void testArraySort() {
		String[] array = {"Batman","Spiderman","Anthony","Zoolander"};
		StringArray stringArray = new StringArray(array,2);
		// With four strings, ssort is below THRESHOLD 16 and hands the whole range to
		// Insertionsort at once.
		MultikeyQuicksort.sort(stringArray, 0);
		String[] correct = {"Anthony","Batman","Spiderman","Zoolander"};
		Assert.assertArrayEquals(correct, stringArray.getArray());
	}
	
    public void testSuffixSort() {
        ICharSequence sequence = SequenceFactory.createSequence("test","taagcagacgagattccaagttttaattgaggtttaaaggtgagtcgcaa$");
        SuffixStringArray suffixStringArray = new SuffixStringArray(sequence);
        
        // No assertion: the sorted suffixes are only printed, so the test fails only if sorting
        // throws.
        MultikeyQuicksort.sort(suffixStringArray, 0);
        
        CharSequence[] result = suffixStringArray.getArray();
        
        for (int i = 0; i < result.length; i++) {
            System.out.println(result[i]);
        }
    }
	
    public void testDepthSuffixSort() {
        ICharSequence sequence = SequenceFactory.createSequence("test","abbaabaaabbababbbabaaaabbaa");
        SuffixStringArray suffixStringArray = new SuffixStringArray(sequence,2);
        MultikeyQuicksort.sort(suffixStringArray, 0);
        
        CharSequence[] result = suffixStringArray.getArray();
        for (int i = 0; i < result.length; i++) {
            System.out.println(result[i]);
        }
    }
	
	/**
	 * Every suffix to depth 1: each takes its first symbol's rank, suffix 0 too, which ends up marked equal to the
	 * one before it.
	 */
	public void testSampleSuffixRanks() {
		String text = "cabaaabbbabcbabaab";
		int[] sample = new int[text.length()];
		int[] ranks = new int[text.length()];
		for (int i = 0; i < sample.length; i++) {
			sample[i] = i;
			// Ranks follow the letters, so 'a' is 0, 'b' is 1 and 'c' is 2; "caba" gives 2, 0, 1,
			// 0.
			ranks[i] = text.charAt(i) - 'a';
		}
		SampleSuffixArray sampleSuffixArray = new SampleSuffixArray(SequenceFactory.createSequence("test", text), sample, 1);
		// The 18 entries exceed THRESHOLD 16 but not 30, so ssort picks its pivot with one med3
		// call and partitions at depth 0 before recursing.
		MultikeyQuicksort.sort(sampleSuffixArray, 0);
		Assert.assertArrayEquals(ranks, sampleSuffixArray.getPos());
	}

	/**
	 * Performance testing of string arrays sorting.
	 */
    public void testPerformance() {
        Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
        // Ten million symbols is far above 30, so the top-level ssort calls pick the pivot from a
        // pseudomedian of nine cells.
        ICharSequence sequence = SequenceFactory.generateRandomSequence("test",alphabet,10000000);
        SuffixStringArray suffixStringArray = new SuffixStringArray(sequence);

        long begin = System.currentTimeMillis();
        MultikeyQuicksort.sort(suffixStringArray, 0);
        // Only the elapsed time is printed; the order is not checked.
        System.out.println("time = "+(System.currentTimeMillis()-begin)+" [ms]");
    }

}
