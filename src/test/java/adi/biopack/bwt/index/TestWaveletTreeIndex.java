/*
 * Checks WaveletTreeIndex against the shared rank expectations, and also checks symbolAt at chosen
 * positions of the BWT of the short text.
 */
package adi.biopack.bwt.index;

import adi.biopack.bwt.BurrowsWheelerSequence;
import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.data.util.SequenceFactory;
import adi.biopack.io.FileManager;

import java.io.File;

public class TestWaveletTreeIndex extends TestNaiveCompressedIndex {

  @Override
  public void testSimpleSequenceRank() {
    Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
    String text = "actgacgacgactcagact";
    ICharSequence sequence = SequenceFactory.createSequence("test", text, alphabet);
    BurrowsWheelerSequence b = BurrowsWheelerSequence.encode(sequence);
    // The printed BWT is for inspection only; nothing is compared against it.
    System.out.println(b.toPrint());
    ICompressedIndex  compressedIndex = new WaveletTreeIndex(sequence);
    checkSimpleSequenceRank(compressedIndex);
    // These symbols agree with the inclusive ranks in checkSimpleSequenceRank: 't' at 0 gives
    // rank('t', 0) = 1, and 'g' at 1, 2 and 3 gives rank('g', 3) = 3.
    assertEquals('t', compressedIndex.symbolAt(0));
    assertEquals('g', compressedIndex.symbolAt(1));
    assertEquals('g', compressedIndex.symbolAt(2));
    assertEquals('g', compressedIndex.symbolAt(4));
    // '$' is the end-of-text symbol the BWT adds, which is why the 19 letters yield positions 0 to
    // 19.
    assertEquals('$', compressedIndex.symbolAt(5));
    assertEquals('c', compressedIndex.symbolAt(6));
    assertEquals('t', compressedIndex.symbolAt(7));
    assertEquals('a', compressedIndex.symbolAt(8));
    assertEquals('a', compressedIndex.symbolAt(12));
    assertEquals('t', compressedIndex.symbolAt(13));
    assertEquals('c', compressedIndex.symbolAt(14));
    assertEquals('a', compressedIndex.symbolAt(15));
    assertEquals('c', compressedIndex.symbolAt(16));
    assertEquals('c', compressedIndex.symbolAt(19));
}

  @Override
  public void testFastaSequenceRank() {
    File fastaFile = new File("seq/NT_023678.fasta");
    ICharSequence sequence = FileManager.loadFirstFastaSequence(fastaFile);
    ICompressedIndex  compressedIndex = new WaveletTreeIndex(sequence);
    checkFastaSequenceRank(compressedIndex);
  }

}
