/*
 * Exercises KoSuffixArray by timing it on random and FASTA input and by checking it against
 * BurrowsWheelerEncoder.sequenceToSuffixArray on many short random sequences. The helper test does
 * one such comparison and reports success as a boolean, and testTwo counts successes over 50
 * trials.
 */
package adi.biopack.sort.suffix;

import adi.biopack.bwt.BurrowsWheelerEncoder;
import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.data.util.SequenceFactory;
import adi.biopack.io.FileManager;

import java.io.File;

import junit.framework.TestCase;

public class TestKoSuffixArray extends TestCase{
	
	/**
	 * Timing run on 2,000,000 random genomic symbols, with no check of the result.
	 */
	public void testPerformance(){
		Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();	
		ICharSequence seq = SequenceFactory.generateRandomSequence("test",alphabet,2000000);
		long time = System.currentTimeMillis();
		adi.biopack.sort.suffix.KoSuffixArray.sequenceToSuffixArray(seq);
		time = System.currentTimeMillis() - time;
		System.out.println("time = "+time+" [ms]");
		
	}
	
    public static void testOne(){
		
		String testString = "babababababababababababababababababababa";
		
		Alphabet alphabet = AlphabetFactory.getEnglishAlphabet();
		
		// 10,000,000 random symbols; only the build time is printed.
		ICharSequence seq1 = SequenceFactory.generateRandomSequence("random",alphabet, 10000000);
		
			
		long time = System.currentTimeMillis();
		time = System.currentTimeMillis();
		int[] sa2 = adi.biopack.sort.suffix.KoSuffixArray.sequenceToSuffixArray(seq1);
		System.out.println("ko: "+(System.currentTimeMillis()-time)+" [ms]");
		
	}
	
	
	   /**
	    * Each of the 50 trials draws a fresh 1000-symbol sequence, and the final assertion fails
	    * if even one trial disagrees with the reference.
	    */
	   public static void testTwo(){

			Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
			
			ICharSequence seq = SequenceFactory.createSequence("test", "aacgctagcatcgcgcagcactcg");
			
			int n = 50;
			int ok = 0;
			for (int i = 0; i < n; ++i) {
				
				seq = SequenceFactory.generateRandomSequence("random",alphabet, 1000);
				if (test(seq)) ++ok;
			}
			
			System.out.println("good "+ok+" of "+n);
			assertEquals(n, ok);
			
	}
	   
	/**
	 * Takes a sequence argument, so it is not itself run as a test case; it returns true only when
	 * both arrays agree at every index of the Ko result.
	 */
	public static boolean test(ICharSequence seq){
			
		System.out.println("Seq length: "+seq.length());
		
		long time = System.currentTimeMillis();
		int[] sa1 = adi.biopack.sort.suffix.KoSuffixArray.sequenceToSuffixArray(seq);
		System.out.println("Ko in: "+(System.currentTimeMillis()-time));
		
		time = System.currentTimeMillis();
		int[] sa2 = adi.biopack.bwt.BurrowsWheelerEncoder.sequenceToSuffixArray(seq);
		System.out.println("Merge in: "+(System.currentTimeMillis()-time));
				
			

		for (int i = 0; i < sa1.length; ++i)
			if (sa1[i] !=  sa2[i]) {
				// Reports the first differing pair and the full sequence so the failing input can
				// be reproduced.
				System.err.println(sa1[i]+" : "+sa2[i]);
				System.err.println("bug in: "+seq.toPrint());
				return false;
			}
		return true;
}
	   
	   
	   /**
	    * Times the build on the first FASTA record of a fixed local file; failures to load are
	    * rethrown unchecked.
	    */
	   public void testFastaSequence(){

			try {
				ICharSequence seq = FileManager.loadFirstFastaSequence(new File("D:/Temp/GenBank/galGal3/chr18.fa"));	
				
				long time = System.currentTimeMillis();
				
				int[] result = adi.biopack.sort.suffix.KoSuffixArray.sequenceToSuffixArray(seq);
				
				time = System.currentTimeMillis() - time;
				
				System.out.println("time = "+time+" [ms]");
			
				
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			
		}
}
