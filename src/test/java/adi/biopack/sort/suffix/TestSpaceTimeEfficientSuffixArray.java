/*
 * Checks SpaceTimeEfficientSuffixArray against a hand-built suffix array and against
 * BurrowsWheelerEncoder.sequenceToSuffixArray. It also times the sort and prints a ranked table of
 * suffixes beside the Burrows-Wheeler output. The timing test reads static fields of the sort
 * class and BinaryRankSelectIndex after the sort has run.
 */
package adi.biopack.sort.suffix;

import adi.biopack.bwt.BurrowsWheelerEncoder;
import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.data.util.SequenceFactory;
import adi.biopack.index.BinaryRankSelectIndex;
import adi.biopack.io.FileManager;

import java.io.File;

import junit.framework.TestCase;

import org.junit.Assert;

/**
 * TestSpaceTimeEfficientSuffixArray
 * Class for testing the Suffix sorting
 */
public class TestSpaceTimeEfficientSuffixArray extends TestCase{

	
	public void testSuffixSort(){
		// A custom alphabet with '$' ahead of the nucleotide letters.
		char[] sym = new char[]{'$','a','c','g'};
		
		Alphabet alphabet = new Alphabet(sym);
			
		ICharSequence seq = SequenceFactory.createSequence("test", "acaaccg",alphabet);	
		int[] actual = SpaceTimeEfficientSuffixArray.sequenceToSuffixArray(seq);	
		// The result includes the end position 7 first, then "aaccg" (2), "acaaccg" (0), "accg"
		// (3), "caaccg" (1), "ccg" (4), "cg" (5), "g" (6).
		int[] expected = new int[] {7,2,0,3,1,4,5,6};
		
		Assert.assertArrayEquals(expected, actual);
	}
	
	
	public void testSuffixArraySort(){
		
			Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
			
			ICharSequence seq = SequenceFactory.createSequence("test", "acaccgaaagccacggaccg",alphabet);
			
			int[] actual = SpaceTimeEfficientSuffixArray.sequenceToSuffixArray(seq);

			// BurrowsWheelerEncoder's suffix array serves as the reference for a 20-symbol genomic
			// string.
			int[] expected = BurrowsWheelerEncoder.sequenceToSuffixArray(seq);
						
			Assert.assertArrayEquals(expected, actual);
	}
	
	
	public void testPerformance(){
		Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
		
		
		ICharSequence seq = SequenceFactory.generateRandomSequence("test",alphabet,1000000);
		
		long time = System.currentTimeMillis();
		int [] s1 = SpaceTimeEfficientSuffixArray.sequenceToSuffixArray(seq);
		time = System.currentTimeMillis() - time;
		
		System.out.println("time = "+time+" [ms]");					
		// These figures come from static fields of the sort class and BinaryRankSelectIndex, read
		// only after the sort has run.
		System.out.println("select0time = "+BinaryRankSelectIndex.select0time+" [ms]");

		System.out.println("sortedTuples = "+SpaceTimeEfficientSuffixArray.sortedTuples+" [ms]");
		System.out.println("binarySearch = "+SpaceTimeEfficientSuffixArray.binarySearch+" [ms]");
		
	}
	
	
	public void testFastaSequence(){
		
		try {
			ICharSequence seq = FileManager.loadFirstFastaSequence(new File("D:/Temp/GenBank/galGal3/chr18.fa"));	
			
			long time = System.currentTimeMillis();
			
			SpaceTimeEfficientSuffixArray.sequenceToSuffixArray(seq);
			
			time = System.currentTimeMillis() - time;
			
			System.out.println("time = "+time+" [ms]");
			
	
			
		} catch (Exception e) {
			// Unlike the other FASTA tests, the exception is only printed, so a missing file
			// leaves this test passing.
			e.printStackTrace();
		}
		
	}
	
	
	public void testSuffixArrayPrint(){
		Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
		
		String seqString = "agattaggataaaggtaaggtaggtaagtta";
		ICharSequence seq = SequenceFactory.createSequence("test", seqString,alphabet);
		
		int[] output = SpaceTimeEfficientSuffixArray.sequenceToSuffixArray(seq);
		char[] bwt = BurrowsWheelerEncoder.sequenceToBurrowsWheeler(seq);

		System.out.println(seqString);
		System.out.println();
		
		for(int i = 0; i < output.length; i++) {
			// Each row shows the 1-based rank, the 1-based start position, the BWT symbol at that
			// rank, and the suffix followed by '#'; a start equal to the string length prints just
			// "#".
			System.out.println(""+(i+1)+"\t"+(output[i]+1)+"\t"+bwt[i]+"    "+seqString.substring(output[i])+"#");
		}
		
	}


	/**
	 * Deals the characters round-robin into tupleLength strings: split("abcdef", 2) gives {"ace",
	 * "bdf"}. An empty input yields tupleLength empty strings.
	 */
	private String[] split(String input, int tupleLength) {
		String [] result = new String[tupleLength];
		
		for(int i = 0; i < tupleLength; i++) {
			StringBuffer buffer = new StringBuffer();
			
			for(int g = i; g < input.length(); g+=tupleLength) {
				buffer.append(input.charAt(g));
			}
			result[i] = buffer.toString();
		}
		
		return result;
	}
	
	
}
