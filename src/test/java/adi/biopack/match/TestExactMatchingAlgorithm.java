/*
 * Counts occurrences of "acg" in one fixed genomic sequence through three index types,
 * NaiveCompressedIndex, BucketCompressedIndex and WaveletTreeIndex. All three are read by
 * ExactMatchingAlgorithm.countOccurences, and each must give the same answer.
 */
package adi.biopack.match;

import adi.biopack.bwt.BurrowsWheelerSequence;
import adi.biopack.bwt.index.BucketCompressedIndex;
import adi.biopack.bwt.index.ICompressedIndex;
import adi.biopack.bwt.index.NaiveCompressedIndex;
import adi.biopack.bwt.index.WaveletTreeIndex;
import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.data.util.SequenceFactory;

import junit.framework.TestCase;

public class TestExactMatchingAlgorithm extends TestCase {
	private ICharSequence charSequence;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		
		Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
		// "acg" appears three times in a row near the start and once inside "aacgg", which gives
		// the expected count of 4.
		String text = "actgacgacgacgccgccgcatatatagaagaagaacggtggtgggtggagctattatatattatatattatac";
		charSequence = SequenceFactory.createSequence("test", text, alphabet);
	}
	
	public void testSimpleOpportunisticIndex() throws Exception {
		NaiveCompressedIndex opportunicticIndex = new NaiveCompressedIndex(charSequence);
		int countOccurences = ExactMatchingAlgorithm.countOccurences(opportunicticIndex, "acg");
		assertEquals(4, countOccurences);
	}

	public void testMemoryOpportunisticIndex() throws Exception {
		BucketCompressedIndex opportunicticIndex = new BucketCompressedIndex(charSequence);
		int countOccurences = ExactMatchingAlgorithm.countOccurences(opportunicticIndex, "acg");
		assertEquals(4, countOccurences);
	}
	
	public void testWaveletTree() throws Exception {
		// Unlike the other two, this index is built from a Burrows-Wheeler encoding of the
		// sequence rather than from the sequence itself.
		BurrowsWheelerSequence bwt = BurrowsWheelerSequence.encode(charSequence);
		ICompressedIndex opportunicticIndex = new WaveletTreeIndex(bwt);
		int countOccurences = ExactMatchingAlgorithm.countOccurences(opportunicticIndex, "acg");
		assertEquals(4, countOccurences);
	}
}
