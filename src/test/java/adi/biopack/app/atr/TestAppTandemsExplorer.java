/*
 * Runs AppTandemsExplorer three ways: on a short hard-coded sequence, on each sequence of a FASTA
 * file, and on a randomly generated sequence of 100,000,000 symbols. Each run logs repeat counts,
 * sequence lengths or elapsed time. Nothing is asserted, so a test fails only if a call throws.
 * setUp loads the log4j configuration before every test, and each test then sets the root logger
 * level itself.
 */
package adi.biopack.app.atr;

import adi.biopack.app.atr.out.ResultsFileWriter;
import adi.biopack.app.atr.out.ResultsLoggerWriter;
import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.Symbol;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.data.util.SequenceFactory;
import adi.biopack.io.FileManager;

import java.io.File;
import java.util.Collection;

import junit.framework.TestCase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Tests application with approximate tandems
 * 
 * 
 */
public class TestAppTandemsExplorer extends TestCase {
	
	protected static Logger LOGGER = 
		Logger.getLogger(TestAppTandemsExplorer.class);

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
	 * Tests sample sequence
	 */
	public void testSimple() {
		// The level is set after setUp has read log4j.configuration, so DEBUG replaces whatever
		// root level that file gave.
		Logger.getRootLogger().setLevel(Level.DEBUG);
		
		Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
		
		String value = "AGAAAGAAGGAAGGAAGGAAGGAAAGAAAGAAAGAAAGAAAGAAAGAAAGAAAGAAAGAAAGAAAGAAAGAAAAGAAAGAAAGAAAGAAAGAAAGAAAGAAAGAAAGAAAGAAAGAAAGAAGAAAGAAAGAAAGAAAGAAAGAGAATT";
		ICharSequence sequence = 
			SequenceFactory.createSequence("test", value, alphabet);
		
		String[] args = new String[] {"-r", "2", "-i", "1"};
		ExplorerParamsParser explorerParamsParser = new ExplorerParamsParser();
		explorerParamsParser.parseArguments(args);
		float errorsPercentage = 0.25f;
		ResultsLoggerWriter resultsLoggerWriter = 
			new ResultsLoggerWriter();
		AppTandemsExplorer appTandemsExplorer = 
			new AppTandemsExplorer(sequence, resultsLoggerWriter, 
			explorerParamsParser, errorsPercentage);
		appTandemsExplorer.searchTandemRepeats();
		// The search result is discarded; the logged total is half the length of the input string,
		// not a count produced by the explorer.
		LOGGER.info("total = " + (value.length()/2));
	}
	
	/**
	 * Tests running on sample FASTA sequence file
	 */
	public void testFastaSequence() {
		Logger.getRootLogger().setLevel(Level.INFO);
			
		// The file is used as given with no existence check here, unlike main in TandemsExplorer,
		// which throws IllegalArgumentException for a missing file.
		File fastaFile = new File("D:/Temp/GenBank/H_sapiens/hs_ref_GRCh37_chrY.fa");
		
		String[] args = new String[] {"-r", "2", "-m", "8", "-a", "60"};
		ExplorerParamsParser explorerParamsParser = new ExplorerParamsParser();
		explorerParamsParser.parseArguments(args);
		
		long begin = System.currentTimeMillis();
		float errorsPercentage = 0.2f;
	    
		
		Collection<ICharSequence> fastaSequences = 
			FileManager.loadFastaFileSequences(fastaFile);
		
		int i = 0;
		int totalRepeats = 0;
		int total = 0;
		int totalCounts = 0;
		
		for(ICharSequence sequence : fastaSequences) {
			total += sequence.length();
			// No writer is passed. In TandemsExplorer a null writer leaves isWriterEnabled false,
			// so found repeats only add to the returned count.
			ResultsFileWriter resultWriter =
				null;
			AppTandemsExplorer appTandemsExplorer = 
				new AppTandemsExplorer(
						sequence, resultWriter, explorerParamsParser, errorsPercentage);

		    int repeats = appTandemsExplorer.searchTandemRepeats();
			totalRepeats += repeats;
			// counts is a long; the compound assignment casts the sum back to int.
			totalCounts += appTandemsExplorer.counts;
			LOGGER.info("repeats = " + repeats + " in " + sequence.getName());
		}  
	    
	    LOGGER.info("totalLength = " + total);
	    LOGGER.info("totalRepeats = " + totalRepeats);
	    LOGGER.info("totalCounts = " + totalCounts);
	    LOGGER.info("time = " + (System.currentTimeMillis() - begin) + " [ms]");
	}
	
	/**
	 * Tests running on sample huge sequence generated randomly
	 */
	public void testPerformanceSequence() {
		Logger.getRootLogger().setLevel(Level.INFO);
			
		Symbol[] symbols = new Symbol[] {
				Symbol.A, Symbol.C, Symbol.G, Symbol.T};
		// The alphabet is built from exactly four symbols rather than taken from AlphabetFactory,
		// so the random sequence draws only A, C, G and T.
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
		
		float errorsPercentage = 0.2f;
			    
	    long begin = System.currentTimeMillis();
		
 	    AppTandemsExplorer appTandemsExplorer = 
	    		new AppTandemsExplorer(sequence, resultsFileWriter, 
	    				explorerParamsParser, errorsPercentage);
 	    // The returned count is ignored; only the elapsed time around this call is logged.
 	    appTandemsExplorer.searchTandemRepeats();
	    
	    LOGGER.info("time = " + (System.currentTimeMillis() - begin) + " [ms]");
	}
}
