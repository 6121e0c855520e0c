/*
 * Builds a rank structure over a Burrows-Wheeler sequence cut into super buckets of
 * SUPER_BUCKET_SIZE symbols, each optionally move-to-front and Huffman encoded. initialize keeps
 * two kinds of per-symbol totals: cumulative totals per super bucket, and byte-sized totals per
 * main bucket inside each super bucket. It also derives symbolCounts from those totals. rank and
 * rankAll add the nearest stored totals and leave only a few trailing positions for the superclass
 * to scan. BucketDecoderIterator decodes one super bucket at a time from its recorded start, so
 * reading from a position begins at the super bucket holding it.
 */
package adi.biopack.bwt.index;

import adi.biopack.bwt.BurrowsWheelerSequence;
import adi.biopack.bwt.coder.BitBucketIterator;
import adi.biopack.bwt.coder.CharBucketIterator;
import adi.biopack.bwt.coder.HuffmanBucketSequence;
import adi.biopack.bwt.coder.MoveToFrontBucketSequence;
import adi.biopack.coder.HuffmanDecoder;
import adi.biopack.coder.ISequentialSequenceDecoder;
import adi.biopack.coder.MoveToFrontDecoder;
import adi.biopack.coder.MoveToFrontSequence;
import adi.biopack.data.IBitIterator;
import adi.biopack.data.IBitSequence;
import adi.biopack.data.ICharIterator;
import adi.biopack.data.ICharSequence;

/**
 * SuperBucketCompressedIndex (rank) object represents the compressed BWT sequence with constant time rank data structure.
 * 
 */
public class SuperBucketCompressedIndex extends BucketCompressedIndex {
  // - Size of the super buckets
  protected static final int SUPER_BUCKET_SIZE = 256;
  // - Number of main buckets per super bucket
  protected int        mainBucketsCount;
  // - Cumulative count of occurrences up to the end of each super bucket
  protected int[][] superBuckets;
  /**
   * For each symbol, counts from the start of its super bucket to the end of each main bucket,
   * stored at super bucket times mainBucketsCount plus main bucket. The totals stay below
   * SUPER_BUCKET_SIZE, so they are read back as unsigned bytes even where the signed byte has
   * wrapped negative.
   */
  protected byte[][] mainBuckets;
  // - Bucket starts for compressed sequence
  protected int[] superBucketStarts;  

  public SuperBucketCompressedIndex(ICharSequence sequence) {
    this(sequence, BURROWS_WHEELER);
  }

  public SuperBucketCompressedIndex(ICharSequence sequence, int coding) {
    super(sequence, coding);
  }

  /**
   * Runs the encoders and fills both count tables from the unencoded sequence. Only then does it
   * switch length to the encoded length, so the tables are indexed by BWT position while length
   * ends up bounding offsets into codedSequence.
   */
  @Override
  protected void initialize(BurrowsWheelerSequence burrowsWheelerSequence, int coding) {
    // - Encode the Burrows Wheeler sequence into a bucked compressed sequence 
    this.codedSequence = burrowsWheelerSequence;
    length = burrowsWheelerSequence.length();
    // Rounds up: a length of 600 gives 2 full super buckets plus a partial one of 88 symbols, so
    // 3.
    int superBucketsCount = length / SUPER_BUCKET_SIZE;
    if (length % SUPER_BUCKET_SIZE > 0)
      superBucketsCount++;
    superBucketStarts = new int[superBucketsCount];
    this.coding = coding;
    boolean bucketStartsSet = false;
    // Move-to-front runs before Huffman, so with both flags Huffman encodes the move-to-front
    // output. Each encoder records where every super bucket begins in its output, which lets one
    // bucket be decoded on its own.
    if ((coding & MOVE_TO_FRONT) > 0){
      codedSequence = MoveToFrontBucketSequence.encode((ICharSequence)codedSequence, superBucketStarts, SUPER_BUCKET_SIZE);
      bucketStartsSet = true;
    }
    if ((coding & HUFFMAN_CODING) > 0){
      codedSequence = HuffmanBucketSequence.encode((ICharSequence)codedSequence, superBucketStarts, SUPER_BUCKET_SIZE);
      bucketStartsSet = true;
    }
    // Without encoding, offsets in codedSequence equal BWT positions, so super bucket i starts at
    // i * SUPER_BUCKET_SIZE.
    if (!bucketStartsSet) {
      // - no actual coding, just bucket starts
      for (int i = 0; i < superBucketStarts.length; i++){
        superBucketStarts[i] = i * SUPER_BUCKET_SIZE;
      }
    }
    coderHeader = codedSequence.getHeader();
    coderAlphabet = codedSequence.getAlphabet();
    // - 15 main buckets of 16 symbols; the last 16 symbols of a super bucket have no main bucket
    mainBucketsCount = 15;
    // - Count super bucket occurrences of each symbol and also count last super bucket occurrences for each symbol in the sequence
    int symbols = burrowsWheelerSequence.getAlphabet().size();
    superBuckets = new int[symbols][superBucketsCount];
    mainBuckets = new byte[symbols][superBucketsCount * mainBucketsCount];
    // Counts come from the unencoded BWT, read once in order across all super buckets.
    ICharIterator iterator = burrowsWheelerSequence.iterator();
    for (int i = 0; i < superBucketsCount; i++){
      int cursor = 0;
      // cursor is incremented even when the bound test fails. With a main bucket of 16, this loop
      // takes 240 symbols and leaves cursor at 241.
      while (iterator.hasNext() && cursor++ < SUPER_BUCKET_SIZE - MAIN_BUCKET_SIZE ){
        char symbol = iterator.next();
        try {
          int index = burrowsWheelerSequence.getAlphabet().index(symbol);
          superBuckets[index][i]++;
          // cursor - 1 is the position inside the super bucket. With a main bucket of 16, position
          // 37 of super bucket 2 goes to main bucket 2 * 15 + 2 = 32.
          int mainIndex = i * mainBucketsCount + (cursor - 1) / MAIN_BUCKET_SIZE;
          mainBuckets[index][mainIndex]++;
        } catch (ArrayIndexOutOfBoundsException e) {
          System.err.println("symbol = " + symbol);
          e.printStackTrace();
        }
      }
      // Counts the tail of the super bucket into superBuckets only. From cursor 241 the test holds
      // for 241 to 256, which is 16 more symbols and completes 256. No main bucket covers this
      // tail. If the first loop ran out of input, this one stops at once.
      while (iterator.hasNext() && cursor++ <= SUPER_BUCKET_SIZE){
        int index = burrowsWheelerSequence.getAlphabet().index(iterator.next());
        superBuckets[index][i]++;
      }
    }
    // - Accumulate counts into occurrences
    for (int i = 0; i < superBuckets.length; i++) {
      // Prefix sums make superBuckets[s][j] the count of s over BWT positions 0 to (j + 1) *
      // SUPER_BUCKET_SIZE - 1.
      for (int j = 1; j < superBuckets[i].length; j++) {
        superBuckets[i][j] += superBuckets[i][j - 1];
      }
    }
    // - Accumulate counts into occurrences excluding the super-bucket boundaries
    for (int i = 0; i < mainBuckets.length; i++) {
      for (int j = 1; j < mainBuckets[i].length; j++) {
        mainBuckets[i][j] += mainBuckets[i][j - 1];
        // - do not accumulate across a super-bucket boundary
        if ((j+1) % mainBucketsCount == 0){
          j++;
        }
      }
    }
    // - Calculate symbol frequencies as counts of symbol positions in the suffix array
    int total = 0;
    // symbolCounts[s] is the number of BWT symbols with a smaller alphabet index: counts a=3, c=2,
    // g=4 give 0, 3, 5.
    symbolCounts = new int[symbols];
    for (int i = 0; i < symbolCounts.length; i++){
      int current = superBuckets[i][superBuckets[i].length - 1];
      symbolCounts[i] = total;
      total += current;
    }
    
    initializeSuffixAccelerators(burrowsWheelerSequence, superBucketsCount);
    
    // From here on length is the encoded length, which init and getBucket use as the end of the
    // last super bucket.
    length = codedSequence.length();
  }

  @Override
  protected ICharIterator getDecoderIteratorAt(int start) {
    return new BucketDecoderIterator(start);
  }
  
  /**
   * @return Burrows Wheeler sequence suffix array position rank for a given character before the i-th position. 
   * 
   * @param symbol to count occurrences
   * @param i the position in suffix array
   */
  @Override
  public int rank(char symbol, int i){
    int occurrences = 0;
    int cursor = 0;
    int index = 0; 
    // Counts positions 0 through i inclusive. i % SUPER_BUCKET_SIZE + 1 positions of the super
    // bucket are covered, and dividing by MAIN_BUCKET_SIZE gives the whole main buckets among
    // them. With a main bucket of 16 and i = 300, the offset is 45 / 16 = 2 in super bucket 1.
    // Main bucket 16 then supplies 256 to 287, superBuckets[s][0] supplies 0 to 255, and the
    // superclass scans 288 to 300.
    int superBucketOffset = (i%SUPER_BUCKET_SIZE+1)/MAIN_BUCKET_SIZE;
    int superBucketIndex = i/SUPER_BUCKET_SIZE;
    // An offset above mainBucketsCount arises at the last position of a super bucket, which no
    // main bucket covers. Stepping to the next super bucket lets the full total of this one answer
    // and puts cursor past i.
    if (superBucketOffset > 0 && superBucketOffset <= mainBucketsCount){
      index = superBucketIndex * mainBucketsCount + superBucketOffset - 1;
      // - main bucket counts are stored as unsigned bytes
      int value = mainBuckets[getAlphabet().index(symbol)][index];
      occurrences += value < 0 ? 256 + value : value;
      cursor += superBucketOffset * MAIN_BUCKET_SIZE;
    } else
      if (superBucketOffset > mainBucketsCount)
        superBucketIndex++;
    if (superBucketIndex > 0)
      occurrences += superBuckets[getAlphabet().index(symbol)][superBucketIndex - 1];
    cursor += superBucketIndex * SUPER_BUCKET_SIZE;
      
    // cursor is the first position not yet counted; when it already lies past i, the stored totals
    // are the whole answer.
    if (cursor <= i)
      occurrences += super.occurrences(symbol, cursor, i);
    return occurrences;
  }

  @Override
  public int[] rankAll(int i){
    return rankAll(0, i);
  }

  public int[] rankAll(int start, int end){
    // Counts are indexed by alphabet index, as in symbolCounts.
    int[] counts = new int[getAlphabet().size()];
    // Only a range starting at 0 can use the tables, since they count from the sequence start. Any
    // other start scans the whole range through occurrencesAll.
    if (start == 0){
      int superBucketOffset = (end%SUPER_BUCKET_SIZE+1)/MAIN_BUCKET_SIZE;
      int superBucketIndex = end/SUPER_BUCKET_SIZE;
      // Same steps as rank, applied to every symbol at once, with start playing the role of
      // cursor.
      if (superBucketOffset > 0 && superBucketOffset <= mainBucketsCount){
        for (int j = 0; j< counts.length; j++){
          int index = superBucketIndex * mainBucketsCount + superBucketOffset - 1;
          int value = mainBuckets[j][index];
          counts[j] += value < 0 ? 256 + value : value;
        }
        start += superBucketOffset * MAIN_BUCKET_SIZE;
      } else
        if (superBucketOffset > mainBucketsCount)
          superBucketIndex++;
      if (superBucketIndex > 0)
        for (int j = 0; j< counts.length; j++){
          counts[j] += superBuckets[j][superBucketIndex - 1];
        }
      start += superBucketIndex * SUPER_BUCKET_SIZE;
    }
    if (start <= end){
      int[] suffixCounts = super.occurrencesAll(start, end);
      for (int j = 0; j< counts.length; j++){
        counts[j] += suffixCounts[j];
      }
    }
    return counts;
  }

  /**
   * @return Burrows Wheeler sequence (rank data structure) iterator.
   */
  @Override
  public ICharIterator  iterator(){
    return getDecoderIteratorAt(0);
  }

  /**
   * Iterates the decoded BWT from a given position. index is the current super bucket, cursor the
   * BWT position reached, and shift how many decoded symbols of the first bucket to skip.
   */
  protected class BucketDecoderIterator implements ICharIterator {
    int index = 0;
    int cursor = 0;
    int shift = 0;
    ICharIterator iterator;
    
    public BucketDecoderIterator(int start){
      index = start/SUPER_BUCKET_SIZE;
      cursor = start;
      shift = cursor % SUPER_BUCKET_SIZE;
      init();
    }
      
    protected void init(){
      // Offsets are into codedSequence, in bits under Huffman and characters otherwise. Past the
      // last recorded start, end falls back to the encoded length.
      int start = index < superBucketStarts.length ? superBucketStarts[index] : 0; 
      int end = index + 1 < superBucketStarts.length ? superBucketStarts[index + 1] : length; 
      ISequentialSequenceDecoder sequenceDecoder = null;
      // Decoders are stacked in reverse of encoding order: Huffman bits are decoded first, and the
      // move-to-front decoder reads that output.
      if ((coding & HUFFMAN_CODING) > 0){
        IBitIterator bitIterator = getBitIterator(start, end);
        sequenceDecoder = new HuffmanDecoder(coderAlphabet, coderHeader, bitIterator);
      }
      if ((coding & MOVE_TO_FRONT) > 0){
        // - move to front encoder with huffman
        if (sequenceDecoder == null){
          ICharIterator charIterator = getCharIterator(start, end);
          // Without Huffman, the move-to-front values are read straight from the bucket's end -
          // start characters.
          MoveToFrontSequence moveToFrontSequence = MoveToFrontSequence.parse(coderAlphabet, coderHeader, end - start, charIterator);
          sequenceDecoder = new MoveToFrontDecoder(moveToFrontSequence);
        } else {
          sequenceDecoder = new MoveToFrontDecoder(sequenceDecoder);
        }
      }
      // Unencoded data is read in place, so the skip is done by starting shift characters later,
      // and shift is then cleared.
      if (sequenceDecoder == null){
        // - No move to front and no Huffman coding
        end = index + 1 < superBucketStarts.length ? superBucketStarts[index + 1] : length();
        iterator = getCharIterator(start + shift, end); 
        shift = 0;
      } else {
        iterator = sequenceDecoder.iterator();
        // Encoded buckets can only be read from their start, so the first shift decoded symbols
        // are dropped. shift ends at zero or below, so later buckets skip nothing.
        while(iterator.hasNext() && shift-- > 0){
          iterator.next();
        }
      }
      
    }
    
    protected IBitIterator getBitIterator(int start, int end) {
      return new BitBucketIterator((IBitSequence)codedSequence, start, end);
    }

    protected ICharIterator getCharIterator(int start, int end) {
      return new CharBucketIterator((ICharSequence)codedSequence, start, end);
    }

    @Override
    public boolean hasNext() {
      // Using up the current bucket does not end iteration, because next loads the following super
      // bucket. Iteration ends only when the inner iterator is empty and cursor has passed
      // getLengthBWT().
      if (!iterator.hasNext() && cursor > getLengthBWT())
        return false;
      return true;
    }

    @Override
    public char next() {
      cursor++;
      if (iterator.hasNext()){
        return iterator.next();
      }
      // Current bucket used up: move to the next super bucket and decode it from its start.
      index++;
      init();
      return iterator.next();
    }
  }


  @Override
  public int getBucketCount() {
    return superBucketStarts.length;
  }


  @Override
  public String getBucket(int index) {
    if (codedSequence != null){
      // Move-to-front output holds small values; adding '0' shows them as digits, so 3 appears as
      // '3'.
      int offset = (coding & MOVE_TO_FRONT) > 0 ? (byte)'0' : 0;
      int start =  superBucketStarts[index];
      int end =  index + 1 < superBucketStarts.length ? superBucketStarts[index + 1] : length; 
      StringBuffer buffer = new StringBuffer();
      // A bit sequence is shown as '1' and '0' characters; a character sequence is shown character
      // by character, shifted as above.
      if (codedSequence instanceof IBitSequence){
        BitBucketIterator iter = new BitBucketIterator((IBitSequence)codedSequence, start, end);
        while(iter.hasNext()){
          buffer.append(iter.next() ? '1' : '0');
        }
      } else
      if (codedSequence instanceof ICharSequence){
        CharBucketIterator iter = new CharBucketIterator((ICharSequence)codedSequence, start, end);
        while(iter.hasNext()){
          buffer.append((char)(iter.next() + offset));
        }
      }
      return buffer.toString();
    }
    return "<not loaded>";
  }


  @Override
  public int getBucketSize() {
    return SUPER_BUCKET_SIZE;
  }
}
