/*
 * Times KarkkainenSuffixArray on a 5,000,000-symbol random sequence over the English alphabet and
 * prints the elapsed time; nothing is asserted.
 */
package adi.biopack.sort.suffix;

import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.data.util.SequenceFactory;

import junit.framework.TestCase;

public class TestKarkkainenSuffixArray extends TestCase{
	
	public void testSimple(){
		
		String testString = "babababababababababababababababababababa";
		
		Alphabet alphabet = AlphabetFactory.getEnglishAlphabet();
		
		ICharSequence seq1 = SequenceFactory.generateRandomSequence("random",alphabet, 5000000);
		
			
		long time = System.currentTimeMillis();
		KarkkainenSuffixArray sa = new KarkkainenSuffixArray();
		// Reset here so the measured span covers only the suffix array build.
		time = System.currentTimeMillis();
		int[] sa2 = KarkkainenSuffixArray.sequenceToSuffixArray(seq1);
		System.out.println("karkkainen: "+(System.currentTimeMillis()-time)+" [ms]");
	}
	
	
	
}
