/*
 * Checks FasterSuffixSorting against hand-built suffix arrays for short strings and times it on
 * large inputs. Its two overloads differ in output: the one-argument form returns one index per
 * symbol, while passing true adds the end position, which sorts first. The FASTA test also uses
 * KoSuffixArray as a reference and compares the two arrays element by element.
 */
package adi.biopack.sort.suffix;

import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.data.util.SequenceFactory;
import adi.biopack.io.FileManager;

import java.io.File;

import junit.framework.TestCase;

import org.junit.Assert;

/**
 * TestFasterSuffixSorting
 * Class for testing the Suffix sorting
 */
public class TestFasterSuffixSorting extends TestCase{

	
	public void testSuffixSort(){
		
			ICharSequence seq = SequenceFactory.createSequence("test", "tobeornottobe");
			
			int[] actual = FasterSuffixSorting.sequenceToSuffixArray(seq, true);
			
			// Suffixes of the 13-symbol string in order: the end position 13 first, then "be" (11)
			// before "beornottobe" (2), because a suffix that is a prefix of another sorts ahead
			// of it.
			int[] expected = new int[] {13,11,2,12,3,6,10,1,4,7,5,9,0,8};
			
			Assert.assertArrayEquals(expected, actual);
	}
	
	
	public void testSuffixArraySort(){
		
			ICharSequence seq = SequenceFactory.createSequence("test", "mississipi");
			
			// Without the flag, the result has 10 entries for the 10 symbols, and "i" (9) leads as
			// a prefix of "ipi" (7) and "issipi" (4).
			int[] actual = FasterSuffixSorting.sequenceToSuffixArray(seq);

			int[] expected = new int[] {9,7,4,1,0,8,6,3,5,2};
						
			Assert.assertArrayEquals(expected, actual);
	}
	

	public void testSuffixArrayTerminatorSort(){
		
		ICharSequence seq = SequenceFactory.createSequence("test", "mississipi");
		
		int[] actual = FasterSuffixSorting.sequenceToSuffixArray(seq, true);

		// Same order as the previous test with the end position 10 added in front, giving 11
		// entries.
		int[] expected = new int[] {10,9,7,4,1,0,8,6,3,5,2};
					
		Assert.assertArrayEquals(expected, actual);
	}
	
	
	/**
	 * Times a 10,000,000-symbol random genomic sequence; it asserts nothing and fails only if the
	 * sort throws.
	 */
	public void testPerformance(){
		Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
		
		
		ICharSequence seq = SequenceFactory.generateRandomSequence("test",alphabet,10000000);
		
		long time = System.currentTimeMillis();
		int [] s1 = FasterSuffixSorting.sequenceToSuffixArray(seq);
		time = System.currentTimeMillis() - time;
		
		System.out.println("time = "+time+" [ms]");
		
	}
	
	
	public void testFastaSequence(){
		
		try {
			// Reads the first record of a FASTA file at a fixed local path; the test cannot pass
			// on a machine without that file.
			ICharSequence seq = FileManager.loadFirstFastaSequence(new File("D:/Temp/GenBank/galGal3/chr18.fa"));	
			
			long time = System.currentTimeMillis();
			
			int [] arr = FasterSuffixSorting.sequenceToSuffixArray(seq, true);
			
			time = System.currentTimeMillis() - time;
			
			System.out.println("time = "+time+" [ms]");
			
			
			time = System.currentTimeMillis();
			
			int [] arr2 = KoSuffixArray.sequenceToSuffixArray(seq);
			
			time = System.currentTimeMillis() - time;
			
			System.out.println("time = "+time+" [ms]");
			
			// Bounds come from the KoSuffixArray result, and the first differing rank fails the
			// test with both values.
			for (int i = 0; i < arr2.length; ++i)
				if (arr2[i] !=  arr[i]) {
					fail(arr2[i]+" : "+arr[i]);
				}
		
			
		} catch (Exception e) {
			// Rethrown unchecked, so a missing or unreadable file makes the test error rather than
			// pass.
			throw new RuntimeException(e);
		}
		
	}
	
}
