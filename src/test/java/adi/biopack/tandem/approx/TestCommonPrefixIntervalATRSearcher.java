/*
 * Runs CommonPrefixIntervalATRSearcher on short texts and FASTA files, pairing a suffix array with
 * a wavelet-tree BidirectionalIndex. Most cases only run the search;
 * testSuffixesOfUnsplitIntervals checks the returned log for exact lines. The Mississippi and
 * RightTandem cases build the index over the reversed text and the suffix array over the forward
 * text, while the internal-repeat cases use one forward sequence for both.
 */
package adi.biopack.tandem.approx;

import adi.biopack.bwt.BurrowsWheelerEncoder;
import adi.biopack.bwt.BurrowsWheelerSequence;
import adi.biopack.bwt.index.WaveletTreeIndex;
import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.Symbol;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.data.util.SequenceFactory;
import adi.biopack.index.BidirectionalIndex;
import adi.biopack.index.IBidirectionalIndex;
import adi.biopack.io.FileManager;
import adi.biopack.tandem.TestSimpleTandemSearcher;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TestCommonPrefixIntervalATRSearcher extends TestSimpleTandemSearcher {

	public void testMississippiTandemRepeats() {

		Alphabet alphabet = new Alphabet(new Symbol[]{
				new Symbol('i'),
				new Symbol('m'),
				new Symbol('p'),
				new Symbol('s')
		});
		String text = "mississippi";
		
		StringBuffer reverse = new StringBuffer(text).reverse();
		ICharSequence sequence = SequenceFactory.createSequence("mississippi", reverse.toString(), alphabet);
		
		ICharSequence forwardSequence = SequenceFactory.createSequence("mississippi", text, alphabet);
		int[] suffixArray = BurrowsWheelerEncoder.sequenceToSuffixArray(forwardSequence);
		
		BurrowsWheelerSequence bws = BurrowsWheelerSequence.encode(forwardSequence, suffixArray);
		// Debug table per suffix-array row: the row, the 1-based start of its suffix, the BWT
		// symbol of that row and the suffix with # appended; the row whose suffix starts at 10
		// prints 11 and i#.
		for (int i=0; i<suffixArray.length; i++) {
			LOGGER.debug(i+"\t"+(suffixArray[i]+1)+"\t"+bws.symbolAt(i)+"    "+text.substring(suffixArray[i])+"#");
		}
		
		IBidirectionalIndex bidirectionalIndex = 
			new BidirectionalIndex(sequence, WaveletTreeIndex.class);
		
		CommonPrefixIntervalATRSearcher tandemSearcher = 
			new CommonPrefixIntervalATRSearcher(bidirectionalIndex, suffixArray);

		tandemSearcher.setInputParameters(3, 5, 6, 3);
		tandemSearcher.detectTandemRepeats();
	}

	public void testRightTandemRepeat() {
		
		Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
		String text = "tatccgaacaacgaactgcatccgaaccacgaactgct";
		StringBuffer reverse = new StringBuffer(text).reverse();
		ICharSequence sequence = SequenceFactory.createSequence("RightTandem", reverse.toString(), alphabet);
		
		ICharSequence forwardSequence = SequenceFactory.createSequence("RightTandem", text, alphabet);
		int[] suffixArray = BurrowsWheelerEncoder.sequenceToSuffixArray(forwardSequence);
		
		BurrowsWheelerSequence bws = BurrowsWheelerSequence.encode(forwardSequence, suffixArray);
		for (int i=0; i<suffixArray.length; i++) {
			LOGGER.debug(i+"\t"+(suffixArray[i]+1)+"\t"+bws.symbolAt(i)+"    "+text.substring(suffixArray[i])+"#");
		}
		
		IBidirectionalIndex bidirectionalIndex = 
			new BidirectionalIndex(sequence, WaveletTreeIndex.class);
		
		CommonPrefixIntervalATRSearcher tandemSearcher = 
			new CommonPrefixIntervalATRSearcher(bidirectionalIndex, suffixArray);
		
		// text[1..18] and text[19..36] are 18 apart and differ only at positions 9 and 27, a
		// against c.
		tandemSearcher.setInputParameters(5, 18, 6, 3);
		tandemSearcher.detectTandemRepeats();
		
	}

	public void testInternalTandemRepeat() {
		
		Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
		String text = "caaacccgaacaaggatatacgcgaacaaggagatcg";
		// cgaacaagga occurs at 6 and 22, sixteen apart; unlike the cases above, the index and the
		// suffix array both use this forward sequence.
		ICharSequence sequence = SequenceFactory.createSequence("mississippi", text, alphabet);
		
		int[] suffixArray = BurrowsWheelerEncoder.sequenceToSuffixArray(sequence);
		
		IBidirectionalIndex bidirectionalIndex = 
			new BidirectionalIndex(sequence, WaveletTreeIndex.class);
		
		CommonPrefixIntervalATRSearcher tandemSearcher = 
			new CommonPrefixIntervalATRSearcher(bidirectionalIndex, suffixArray);
		
		tandemSearcher.setInputParameters(5, 18, 6, 3);
		tandemSearcher.detectTandemRepeats();
		
	}

	public void testLongInternalTandemRepeat() {
		
		Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
		// Positions 2 to 21 are taacgctaac twice in a row, an exact tandem with period 10.
		String text = "ggtaacgctaactaacgctaacgg";
		ICharSequence sequence = SequenceFactory.createSequence("mississippi", text, alphabet);
		
		int[] suffixArray = BurrowsWheelerEncoder.sequenceToSuffixArray(sequence);
		
		IBidirectionalIndex bidirectionalIndex = 
			new BidirectionalIndex(sequence, WaveletTreeIndex.class);
		
		CommonPrefixIntervalATRSearcher tandemSearcher = 
			new CommonPrefixIntervalATRSearcher(bidirectionalIndex, suffixArray);
		
		tandemSearcher.setInputParameters(5, 18, 6, 3);
		tandemSearcher.detectTandemRepeats();
		
	}

	/** Runs the searcher on the index of the reversed text and the suffix array of the text. */
	private static String log(String text, int max) {
		// The suffix array comes from this forward sequence and the index from a separately built
		// reversed copy; 3 and max are handed unchanged to TestApproximateTandemRepeats.log, whose
		// returned text the assertions search.
		ICharSequence sequence = SequenceFactory.createSequence("atr", text, AlphabetFactory.getGenomicAlphabet());
		return TestApproximateTandemRepeats.log(new CommonPrefixIntervalATRSearcher(new BidirectionalIndex(
				SequenceFactory.createSequence("atr", new StringBuilder(text).reverse().toString(),
						AlphabetFactory.getGenomicAlphabet()), WaveletTreeIndex.class),
				BurrowsWheelerEncoder.sequenceToSuffixArray(sequence)), 3, max);
	}

	/**
	 * All suffixes of a child interval enter the neighbour checks: those of acg in acggacacggcc (one child, acgg),
	 * so aca meets acgg at 0; and those of ggtgg in ggtggatggtgg (not descended into at motif length 3), so gga at
	 * 3 meets ggtgg at 0, a repeat whose flanks match.
	 */
	public void testSuffixesOfUnsplitIntervals() {
		assertTrue(log("acggacacggcc", 12).contains("maximal repeat of length 2 between 1:2\n"));
		String log = log("ggtggatggtgg", 3);
		assertTrue(log.contains("maximal repeat of length 2 between 5:7\n"));
		// The trailing newline keeps a count such as 20 from matching; it does the same for the
		// position pairs above.
		assertTrue(log.contains("lesscandidates = 2\n"));
	}

	public void testFastaSequence() {
		// Raising the root level to INFO silences DEBUG lines for this run, leaving INFO output
		// such as the timing.
		Logger root = Logger.getRootLogger();
		root.setLevel(Level.INFO);
		
		File fastaFile = 
			new File("seq/NT_023678.fasta");
		ICharSequence sequence = 
			FileManager.loadFirstFastaSequence(fastaFile);
		
		int[] suffixArray = BurrowsWheelerEncoder.sequenceToSuffixArray(sequence);
		
		IBidirectionalIndex bidirectionalIndex = 
			new BidirectionalIndex(sequence, WaveletTreeIndex.class);
		
		CommonPrefixIntervalATRSearcher tandemSearcher = 
			new CommonPrefixIntervalATRSearcher(bidirectionalIndex, suffixArray);
		
		tandemSearcher.setInputParameters(5, 30, 20, 4);
		
		// The time covers only detectTandemRepeats; suffix array and index construction above are
		// excluded.
		long begin = System.currentTimeMillis();
		tandemSearcher.detectTandemRepeats();
		LOGGER.info("time = "+(System.currentTimeMillis()-begin)+" [ms]");
	}

	public void testExampleFastaSequence() {
		
		// The root logger level is not changed here, so debug output follows whatever level is
		// already set.
		File fastaFile = 
			new File("seq/TESTRPO.fasta");
		ICharSequence sequence = 
			FileManager.loadFirstFastaSequence(fastaFile);
		
		int[] suffixArray = BurrowsWheelerEncoder.sequenceToSuffixArray(sequence);
		
		IBidirectionalIndex bidirectionalIndex = 
			new BidirectionalIndex(sequence, WaveletTreeIndex.class);
		
		CommonPrefixIntervalATRSearcher tandemSearcher = 
			new CommonPrefixIntervalATRSearcher(bidirectionalIndex, suffixArray);
		
		tandemSearcher.setInputParameters(5, 50, 20, 4);
		
		long begin = System.currentTimeMillis();
		tandemSearcher.detectTandemRepeats();
		LOGGER.info("time = "+(System.currentTimeMillis()-begin)+" [ms]");
	}

}
