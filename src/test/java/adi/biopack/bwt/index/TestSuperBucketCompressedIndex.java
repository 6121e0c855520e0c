/*
 * Runs the shared rank checks of TestNaiveCompressedIndex against SuperBucketCompressedIndex with
 * its default coding.
 */
package adi.biopack.bwt.index;

import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.data.util.SequenceFactory;
import adi.biopack.io.FileManager;

import java.io.File;

public class TestSuperBucketCompressedIndex extends TestNaiveCompressedIndex {

  @Override
  public void testSimpleSequenceRank() {
    Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
    String text = "actgacgacgactcagact";
    ICharSequence sequence = SequenceFactory.createSequence("test", text, alphabet);
    // The 20-position BWT lies inside one super bucket, so only main bucket totals and scans are
    // exercised here.
    ICompressedIndex  compressedIndex = new SuperBucketCompressedIndex(sequence);
    checkSimpleSequenceRank(compressedIndex);
  }

  @Override
  public void testFastaSequenceRank() {
    // FASTA positions up to 333333 span many super buckets and reach the cumulative superBuckets
    // totals.
    File fastaFile = new File("seq/NT_023678.fasta");
    ICharSequence sequence = FileManager.loadFirstFastaSequence(fastaFile);
    ICompressedIndex compressedIndex = new SuperBucketCompressedIndex(sequence);
    checkFastaSequenceRank(compressedIndex);
  }

}
