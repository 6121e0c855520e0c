/*
 * Tests TandemsExplorer with two kinds of checks. Three tests only run searches and log counts and
 * times: on a short sequence, on each sequence of a FASTA file, and on a 100,000,000-symbol random
 * sequence. The other two capture every reported repeat in a list and compare it with exact
 * expected strings. The explorer helper supplies that list through an in-memory writer whose
 * openWriter returns true, so isWriterEnabled is set and both reportTandemRepeat and
 * processMononucleotides write to the list.
 */
package adi.biopack.app.atr;

import adi.biopack.app.atr.out.IExplorerResultsWriter;
import adi.biopack.app.atr.out.ResultsFileWriter;
import adi.biopack.app.atr.out.SortedResultsFileWriter;
import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.Symbol;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.data.util.SequenceFactory;
import adi.biopack.io.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import junit.framework.TestCase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Test Perfect tandems repeats explorer
 * 
 * 
 */
public class TestTandemsExplorer extends TestCase {
	
	protected static Logger LOGGER = 
		Logger.getLogger(TestTandemsExplorer.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		PropertyConfigurator.configure("log4j.configuration");
	}
	
	/**
	 * Tests sample ssequence from test example
	 */
	public void testSimple() {
		Logger.getRootLogger().setLevel(Level.DEBUG);
			
		Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
		String value = "ccaatagcagcgggggagcgcccctatatatacgcgcatcgacgacgactcatcgcgctacgagcacgcgatatagcgcgttggcagcgc";
		ICharSequence sequence = 
			SequenceFactory.createSequence("test", value, alphabet);
		
		String[] args = new String[] {"-r", "2", "-i", "1"};
		ExplorerParamsParser explorerParamsParser = new ExplorerParamsParser();
		explorerParamsParser.parseArguments(args);
		TandemsExplorer tandemsExplorer = 
			new TandemsExplorer(sequence, explorerParamsParser);
		tandemsExplorer.searchTandemRepeats();
		
	}
	
	// tests FASTA sequence
    public void testFastaSequence() {
		Logger.getRootLogger().setLevel(Level.INFO);
			
		File fastaFile = new File("seq/NT_023678.fasta");
		
		String[] args = new String[] {"-r", "3", "-m", "8", "-a", "60"};
		ExplorerParamsParser explorerParamsParser = new ExplorerParamsParser();
		explorerParamsParser.parseArguments(args);
		
		long begin = System.currentTimeMillis();
	    
		
		Collection<ICharSequence> fastaSequences = 
			FileManager.loadFastaFileSequences(fastaFile);
		
		int i = 0;
		int totalRepeats = 0;
		int total = 0;
		
		for(ICharSequence sequence : fastaSequences) {
			total += sequence.length();
			ResultsFileWriter resultWriter =
				new ResultsFileWriter(new File("out/hs_ref_GRCh37_" + (i++) +".txt"));
			if(sequence.getName().startsWith(">gi|224514822")) {
				int test = 0;
			}
			TandemsExplorer tandemsExplorer = 
				new TandemsExplorer(sequence, 
						new SortedResultsFileWriter(resultWriter), explorerParamsParser);
		    int repeats = tandemsExplorer.searchTandemRepeats();
			totalRepeats += repeats;
			LOGGER.info("repeats = " + repeats + " in " + sequence.getName());
		}  
	    
	    LOGGER.info("totalLength = " + total);
	    LOGGER.info("totalRepeats = " + totalRepeats);
	    LOGGER.info("time = " + (System.currentTimeMillis() - begin) + " [ms]");
	}
	
	public void testPerformanceSequence() {
		Logger.getRootLogger().setLevel(Level.INFO);
			
		Symbol[] symbols = new Symbol[] {
				Symbol.A, Symbol.C, Symbol.G, Symbol.T};
		Alphabet alphabet = 
			new Alphabet(symbols);
		ICharSequence sequence = 
			SequenceFactory.generateRandomSequence("test", alphabet, 100000000);
		LOGGER.info("length = " + sequence.length());
		
		ResultsFileWriter resultsFileWriter =
			new ResultsFileWriter(new File("out/test.out"));
				
		String[] args = new String[] {"-r", "3", "-m", "10"};
		ExplorerParamsParser explorerParamsParser = new ExplorerParamsParser();
		explorerParamsParser.parseArguments(args);
			    
	    long begin = System.currentTimeMillis();
	    
 	    TandemsExplorer tandemsExplorer = 
 	    	new TandemsExplorer(sequence, resultsFileWriter, explorerParamsParser);
	    tandemsExplorer.searchTandemRepeats();
	    
	    LOGGER.info("time = " + (System.currentTimeMillis() - begin) + " [ms]");
	}	
	
	/**
	 * Search with given arguments writing found repeats as
	 * "start motifLength totalLength motif" to the list
	 */
	private static TandemsExplorer explorer(String value, 
			final List<String> found, String... args) {
		ExplorerParamsParser explorerParamsParser = new ExplorerParamsParser();
		explorerParamsParser.parseArguments(args);
		return new TandemsExplorer(SequenceFactory.createSequence("test", value, 
				AlphabetFactory.getGenomicAlphabet()), new IExplorerResultsWriter() {
			public boolean openWriter() {
				return true;
			}
			public void writeTandemRepeat(int start, int motifLength,
					int totalLength, int mutations, String motif) {
				// totalLength comes from reportTandemRepeat as repeats + motifLength; for
				// mononucleotides it is tandems + 1, the full run length.
				found.add(start + " " + motifLength + " " + totalLength + " " + motif);
			}
			public void closeWriter() {
			}
		}, explorerParamsParser);
	}
	
	/**
	 * Three copies of a 40-symbol motif: the ratio 3 run of 80 matches
	 * spans two pictures' packs
	 */
	public void testLongMotif() {
		List<String> found = new ArrayList<String>();
		// Thirty symbols, then three copies of the same 40-symbol motif starting at 30, then
		// thirty more: 180 symbols, so three 64-bit packs.
		explorer("agtccgaggagagggtgcttcagagtatgt" +
				"ggatcacagtctacactgctcactccaaccccggcccctg" +
				"ggatcacagtctacactgctcactccaaccccggcccctg" +
				"ggatcacagtctacactgctcactccaaccccggcccctg" +
				"ataccactgggtaggatacggcggagggca", found).searchTandemRepeats();
		// 80 matching positions follow the first copy, so the total is 80 + 40 = 120. The start is
		// start - motifLength - repeats in searchMotifTandems, which gives 30. List equality also
		// requires that nothing else is reported.
		assertEquals(Arrays.asList(
				"30 40 120 ggatcacagtctacactgctcactccaaccccggcccctg"), found);
	}
	
	/**
	 * Mononucleotide runs counted from the pictures in two windows, the first
	 * ending inside a pack: the runs of 3 and 4 copies that the motif length 1
	 * search writes, among them ccc at 63, whose first match is a pack's first bit
	 */
	public void testMononucleotides() {
		List<String> found = new ArrayList<String>();
		// The lines are 64, 66 and 20 symbols, 150 in all. In the 'ccc' at 63, the matches fall at
		// 64 and 65, and bit 64 is the first bit of pack 1. For 'aaa' at 0, bits 1 and 2 are set
		// and bit 3 is clear, so tandems = 2 and the run is reported at 3 - (2 + 1) = 0 with
		// length 3.
		TandemsExplorer explorer = explorer(
				"aaactgagtctgatagctactctgcgtactatctatactagagctgctcgtgcagacagagtgc" +
				"cctcgtctctgctagattttctgtatctgtatgatgcgacgtcagagacgcgcaaactgagtgctc" +
				"tacgacatgacgctcagggg", found, "-i", "1", "-a", "1");
		explorer.searchTandemRepeats();
		List<String> expected = Arrays.asList("0 1 3 a", "63 1 3 c", 
				"80 1 4 t", "117 1 3 a", "146 1 4 g");
		assertEquals(expected, found);
		found.clear();
		// searchMotifTandems for motif length 1 stores its progress in the same
		// nextCheckedIndexes[0] slot. Without this reset, processMononucleotides would start where
		// the search stopped.
		explorer.nextCheckedIndexes[0] = 0;
		// The window ends at 100, inside pack 1 (64..127), so the inner loop's stopper is cut to
		// 36. The run of four t's at 80 lies wholly inside this window.
		explorer.processMononucleotides(100);
		// The second call resumes at 100 from nextCheckedIndexes[0]. The final 'gggg' at 146 runs
		// into the sequence end, so it is reported by the check after the loop.
		explorer.processMononucleotides(150);
		assertEquals(expected, found);
		// i moves forward by stopper until it reaches lastOccIndex, so the stored index equals the
		// last window end.
		assertEquals(150, explorer.nextCheckedIndexes[0]);
	}
}
