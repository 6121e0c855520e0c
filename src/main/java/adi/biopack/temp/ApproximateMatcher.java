/*
 * Builds a suffix array for a sequence. For each pair of suffixes, it fills an edit-distance table
 * over their prefixes to score how long the two stay within k edits. It prints each pair and its
 * score, then the whole score matrix as semicolon-separated rows. main configures log4j from a
 * file and runs this on a short genomic sequence with k = 2.
 */
package adi.biopack.temp;

import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.data.util.SequenceFactory;
import adi.biopack.sort.suffix.KoSuffixArray;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class ApproximateMatcher {

    private static Logger LOGGER= Logger.getLogger(ApproximateMatcher.class);

    private final ICharSequence sequence;
    private final int[] suffixArray;
     
    public static void main(String[] args) {
        PropertyConfigurator.configure("log4j.configuration");
        LOGGER.info("LOGGER configured");

        Alphabet alphabet= AlphabetFactory.getGenomicAlphabet();
        String s = "cgatcagacctgagca";
        ICharSequence sequence = SequenceFactory.createSequence("test", s, alphabet);
        System.out.println(sequence.toPrint());
        
        ApproximateMatcher approximateMatcher= new ApproximateMatcher(sequence);
        
        approximateMatcher.computeDistTable(2);
    }


    public ApproximateMatcher(ICharSequence sequence) {
    	this.sequence= sequence;
    	suffixArray= KoSuffixArray.sequenceToSuffixArray(sequence);
	}
    
	public void computeDistTable(int k) {
        int[][] computed= new int[suffixArray.length][suffixArray.length];
        for (int x= 0; x < suffixArray.length; x++) {
        	for (int y= 0; y < suffixArray.length; y++) {

                System.out.print(sequence.toPrint().substring(suffixArray[x]) + "# <> ");
                System.out.print(sequence.toPrint().substring(suffixArray[y]) + "# = ");
				boolean stoped= false;
		        // One row and one column more than the shorter suffix, to hold the empty prefix;
		        // suffixes of length 3 and 5 give size 4.
		        int size= Math.min(sequence.length() - suffixArray[x] + 1, sequence.length() - suffixArray[y] + 1);
		        int[][] dist= new int[size][size];
		        
		        // edit distance table, stopped once the diagonal exceeds k
		        loop:
		        for (int i = 0 ; i < dist.length; i++) {
					for (int j= 0; j < dist[i].length; j++) {
						if (j == 0) {
							dist[i][j]= i;
							continue;
						} else if (i == 0) {
							dist[i][j]= j;
							continue;
						}
						
						int cost= (sequence.symbolAt(suffixArray[x]+i-1) == sequence.symbolAt(suffixArray[y]+j-1)) ? 0 : 1;
						dist[i][j]= Math.min(dist[i-1][j-1] + cost, Math.min(dist[i-1][j]+1, dist[i][j-1]+1));
						// When the distance between equal-length prefixes of i symbols first
						// passes k, i is recorded and the whole table is abandoned.
						if ((i==j) && (dist[i][j] > k)) {
							computed[x][y]= i;
							stoped= true;
							break loop;
						}
					}
				}
                // A suffix compared with itself scores 0 whatever the loop found, and after the
                // decrement below it prints as -1.
                if (x == y) {
                	computed[x][y]= 0;
                } else if (size == 0) {
                    computed[x][y]= k;
                } else if (!stoped){
                    // Pairs that never exceed k score size plus k minus the final diagonal
                    // distance. For example, size 4, k 2 and distance 1 give 5, which becomes 4
                    // after the decrement.
                    computed[x][y]= size + k - dist[size-1][size-1];
                }
                computed[x][y]--;
                System.out.println(computed[x][y]);
        	}
        }
        System.out.println("done");  
        
        // The header row lists every suffix in suffix-array order, matching the row labels below.
        System.out.print(";");
        for (int i= 0; i < computed.length; i++) {
            System.out.print(sequence.toPrint().substring(suffixArray[i]) + "#;");
		}
        System.out.println();
        for (int i= 0; i < computed.length; i++) {
            System.out.print(sequence.toPrint().substring(suffixArray[i]) + "#;");
			for (int j= 0; j < computed.length; j++) {
	            System.out.print(computed[i][j] + ";");
			}
            System.out.println();
		}
    }
}
