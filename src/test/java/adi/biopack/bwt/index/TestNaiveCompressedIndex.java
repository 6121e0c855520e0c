/*
 * Defines the rank checks that the other test classes here reuse. Each subclass builds its own
 * index from the same inputs and calls checkSimpleSequenceRank and checkFastaSequenceRank, while
 * this class runs them on NaiveCompressedIndex. setUp configures log4j from a file in the working
 * directory before each test.
 */
package adi.biopack.bwt.index;

import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.data.util.SequenceFactory;
import adi.biopack.io.FileManager;

import java.io.File;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class TestNaiveCompressedIndex extends TestCase {
  protected static Logger LOGGER = Logger.getLogger(TestNaiveCompressedIndex.class);

  @Override
  protected void setUp() throws Exception {
    super.setUp();
    PropertyConfigurator.configure("log4j.configuration");
  }

  public void testSimpleSequenceRank() {
    Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
    String text = "actgacgacgactcagact";
    ICharSequence sequence = SequenceFactory.createSequence("test", text, alphabet);
    ICompressedIndex  compressedIndex = new NaiveCompressedIndex(sequence);
    checkSimpleSequenceRank(compressedIndex);
  }


  /**
   * Expected ranks count positions 0 through i inclusive over the BWT of the 19-letter text.
   * rank('t', 0) is 1 because position 0 holds 't', as the symbolAt checks in TestWaveletTreeIndex
   * show.
   */
  protected void checkSimpleSequenceRank(ICompressedIndex compressedIndex) {
    assertEquals(0, compressedIndex.rank('a', 3));
    assertEquals(3, compressedIndex.rank('a', 10));
    // Position 40 lies past the end of the BWT, and the expected 6 is the total number of 'a' in
    // the text.
    assertEquals(6, compressedIndex.rank('a', 40));
    assertEquals(0, compressedIndex.rank('c', 0));
    assertEquals(2, compressedIndex.rank('c', 14));
    assertEquals(6, compressedIndex.rank('c', 19));
    assertEquals(0, compressedIndex.rank('g', 0));
    // 'g' sits at position 1 but not at 0, so the inclusive count is 1.
    assertEquals(1, compressedIndex.rank('g', 1));
    assertEquals(2, compressedIndex.rank('g', 2));
    assertEquals(3, compressedIndex.rank('g', 3));
    assertEquals(1, compressedIndex.rank('t', 0));
    assertEquals(1, compressedIndex.rank('t', 1));
 }

  public void testFastaSequenceRank() {
    File fastaFile = new File("seq/NT_023678.fasta");
    ICharSequence sequence = FileManager.loadFirstFastaSequence(fastaFile);
    ICompressedIndex  compressedIndex = new NaiveCompressedIndex(sequence);
    checkFastaSequenceRank(compressedIndex);
  }

  /**
   * These values are fixed for the first record of that FASTA file and hold only for it.
   */
  protected void checkFastaSequenceRank(ICompressedIndex compressedIndex) {
    assertEquals(140,compressedIndex.rank('a', 173));
    assertEquals(783,  compressedIndex.rank('a', 1024));
    assertEquals(41078, compressedIndex.rank('a', 100000));
    assertEquals(31,  compressedIndex.rank('c', 256));
    assertEquals(57,  compressedIndex.rank('c', 600));
    assertEquals(302,  compressedIndex.rank('c', 2045));
    assertEquals(6,  compressedIndex.rank('g', 345));
    assertEquals(953,  compressedIndex.rank('g', 5555));
    assertEquals(6091,  compressedIndex.rank('g', 28000));
    assertEquals(2,  compressedIndex.rank('t', 75));
    assertEquals(241,  compressedIndex.rank('t', 2000));
    assertEquals(59448,  compressedIndex.rank('t', 333333));
  }

}
