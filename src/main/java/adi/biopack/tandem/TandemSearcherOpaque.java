package adi.biopack.tandem;

import adi.biopack.bwt.BurrowsWheelerSequence;
import adi.biopack.bwt.index.ICompressedIndex;
import adi.biopack.bwt.index.RapidBucketCompressedIndex;
import adi.biopack.bwt.index.SuperBucketCompressedIndex;
import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.Symbol;
import adi.biopack.data.bio.FastaBlockFileHandler;
import adi.biopack.data.bio.FastaSequence;
import adi.biopack.data.bio.TandemArray;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.sort.suffix.FasterSuffixSorting;
import adi.biopack.tandem.data.ITandemArraysHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The TandemSearcherOpaque class provides ability for searching tandem arrays
 * in a given sequence or in a file that contains fasta sequences.
 *  
 */
public class TandemSearcherOpaque {

    /**
     * Logger for the class
     */
    private static Logger LOGGER = Logger.getLogger(TandemSearcherOpaque.class);
    
    /** default search block size in symbols*/
    private static int BLOCK_SIZE = 2000000;

    /** default search block overlap size in symbols*/
    private static int OVERLAP_SIZE = 80000;
    
    // tandem search algorithms
    public static final int IMPROVED_ALGORITHM  = 1;
    public static final int MAXIMAL_ALGORITHM   = 2;
    public static final int REARMOST_ALGORITHM  = 3;
    
    /**
     * Searches tandem arrays in a given sequence. The detection of tandem arrays   
     * depends on the given input settings. The method doesn't perform global 
     * sequence search but search partially by region blocks.
     * 
     * @param sequence character sequence
     * @param searchAlgorithm search algorithm (IMPROVED_ALGORITHM, MAXIMAL_ALGORITHM,..)    
     * @param minMotifLength minimum length of tandem motif
     * @param maxMotifLength maximum length of tandem motif
     * @param minTandemLength minimum tandem array length
     * @param minTandemRatio minimum tandem ratio
     * 
     * @return collection of tandem arrays
     */
    public static Collection searchTandemArrays(ICharSequence sequence, 
                int searchAlgorithm, 
                int minMotifLength, 
                int maxMotifLength,
                int minTandemLength, 
                int minTandemRatio) {        
        
        LOGGER.info("Search for tandem arrays in sequence: " + sequence.getName());
        long totalStart = System.currentTimeMillis();
        Alphabet alphabet = sequence.getAlphabet();
        ArrayList tandemArrays = new ArrayList();
        
        // process sequence by fragments
        int startPos = 0;
        // Blocks of up to BLOCK_SIZE symbols start OVERLAP_SIZE before the previous block's end.
        // For a length of 5,000,000 they start at 0, 1,920,000 and 3,840,000, and the last block
        // is 1,160,000 long. The loop stops once a block reaches the sequence end. An empty
        // sequence is searched once as the lone separator.
        do {
            int dataLength = Math.min(sequence.length() - startPos, BLOCK_SIZE);
            // allocate data array with N to put as a separator during every search
            char[] data = new char[dataLength + 1]; 
            LOGGER.debug("searching fragment " + startPos + ":" + (startPos + data.length - 1));
            // Kept before the copy loop below advances startPos past the block.
            int blockStartPos = startPos;
            for(int i = 0; i < data.length-1; i++) {
                data[i] = sequence.symbolAt(startPos++);
            }
            data[data.length-1] = Symbol.N.toChar(); // separator            

            long start = System.currentTimeMillis();
            // startPos now points one past the block, so this offset equals blockStartPos. For
            // example, 1,920,000 + 2,000,000 - 2,000,001 + 1 = 1,920,000.
            Collection blockTandems = partialSearchTandems(
                    alphabet, data, 
                    startPos - data.length + 1,
                    searchAlgorithm, minMotifLength, 
                    maxMotifLength, minTandemLength, minTandemRatio);            
            LOGGER.debug("Found " + blockTandems.size() + " tandem array(s) in the block in " + 
                    (System.currentTimeMillis()-start) + " [ms]");
            
            // merge block results, replacing results repeated in the overlap
            addBlockTandemArrays(tandemArrays, (ArrayList)markTandemArrays(blockTandems), blockStartPos);
            
            // next fragment start pos
            startPos = startPos - OVERLAP_SIZE;            
            
        } while (startPos + OVERLAP_SIZE < sequence.length());
        
        LOGGER.info("Found " + tandemArrays.size() + " tandem array(s) in " +
                (System.currentTimeMillis()-totalStart) + " [ms]");        
        return tandemArrays;
    }
    
    /**
     * Starts searching tandem arrays in a given sequence. The parameter 
     * 'searchAlgorithm' describes what algorithm to use choosing from:
     * 
     *  IMPROVED_ALGORITHM
     *  MAXIMAL_ALGORITHM 
     *  REARMOST_ALGORITHM    
     *  
     *  Tandem search input performance parameters are given by arguments:
     *  minMotifLength - minimum length of tandem motif
     *  maxMotifLength - maximum length of tandem motif
     *  minTandemLength - minimum tandem array length 
     *  minTandemRatio - minimum tandem ratio (motif copy count that forms
     *  array 
     *    
     * @param fastaFile fasta file to parse
     * @param searchAlgorithm  algorithm used for tandems search 
     * @param minMotifLength minimum tandem motif length
     * @param maxMotifLength maximum tandem motif length
     * @param minTandemLength minimum tandem array length
     * @param minTandemRatio minimum tandem ratio 
     * @param tandemArraysHandler object for handling tandem arrays 
     * 
     * @return number of processed sequences
     */
    public static int searchTandemArrays(
            File fastaFile,
            int searchAlgorithm, 
            int minMotifLength, 
            int maxMotifLength,
            int minTandemLength, 
            int minTandemRatio,
            ITandemArraysHandler tandemArraysHandler) {

        // The handler gets the same block and overlap sizes that the startPos stride below is
        // computed from, so both must stay in step.
        FastaBlockFileHandler fastaBlockFileHandler = 
                    new FastaBlockFileHandler(fastaFile, BLOCK_SIZE, OVERLAP_SIZE); 
        
        int sequenceCount = 0;
        try {
            while(fastaBlockFileHandler.hasNextSequence()) {            
                FastaSequence sequence = fastaBlockFileHandler.nextSequence();
            
                sequenceCount++;
                LOGGER.info("Search for tandem arrays in sequence: " + sequence.getAccession());            
                long totalStart = System.currentTimeMillis();
                // File input is always searched with the genomic alphabet, unlike the sequence
                // overload, which takes the sequence's own alphabet.
                Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
                int totalSequenceTandemArrays = 0;
           
                int startPos = 0;
                // Holds the tandems of the current block that start past its blockEnd.
                // filterOverlappingTandemArrays clears and refills this same list in place for
                // every block.
                ArrayList nextBlockTandems = new ArrayList(); 
                 
                while(fastaBlockFileHandler.hasNextBlock()) {
                    char[] data = fastaBlockFileHandler.nextBlock();
                    LOGGER.debug("Searching fragment " + startPos + ":" + (startPos + data.length - 1));
                    long start = System.currentTimeMillis();
                    Collection blockTandems = partialSearchTandems(
                            alphabet, data, startPos,
                            searchAlgorithm, minMotifLength, 
                            maxMotifLength, minTandemLength, minTandemRatio);            
                    LOGGER.debug("Found " + blockTandems.size() + " tandem array(s) in the block in " + 
                            (System.currentTimeMillis()-start) + " [ms]");

                    // Sort the block tandems and mark those that overlap each other
                    blockTandems = markTandemArrays(blockTandems);
                
                    // Process tandems and divide into group that overlap
                    // with next block and tandems that don't overlap
                    ArrayList filteredBlockTandems = (ArrayList)filterOverlappingTandemArrays(
                        nextBlockTandems,
                        (ArrayList)blockTandems,
                        startPos);
                
                    // take and handle all tandem that don't overlap with next block
                    // they are garanteed to be processed only once
                    totalSequenceTandemArrays += tandemArraysHandler.addSequenceTandemArrays(
                            sequence, filteredBlockTandems);
                
                    // Must equal the distance between consecutive block starts, or positions
                    // handed to the searcher drift.
                    startPos += (BLOCK_SIZE-OVERLAP_SIZE);                
                }
         
                // handle remaining not processed overlapping tandems
                if (nextBlockTandems.size() > 0) {
                    // Tandems of the last block beyond its blockEnd have no next block to pass
                    // them on, so they are handled here or lost.
                    totalSequenceTandemArrays += tandemArraysHandler.addSequenceTandemArrays(
                            sequence, nextBlockTandems);
                }
            
                LOGGER.info("Total number " + totalSequenceTandemArrays + 
                    " tandem array(s) found in " +
                    (System.currentTimeMillis() - totalStart) + " [ms]");        
            }
        } finally {
            // Runs even when a search throws, so the file is closed on failure.
            fastaBlockFileHandler.close();
        }
        return sequenceCount;
    }
    
    /**
     * Sorts given tandem arrays by start position and marks those which
     * overlap each other
     */
    private static Collection markTandemArrays(Collection blockTandemArrays) {
        
        // Sorts the caller's list in place, so it must be a List. Subtracting two non-negative int
        // positions cannot overflow.
        Collections.sort((List)blockTandemArrays, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                TandemArray t1 = (TandemArray)o1;
                TandemArray t2 = (TandemArray)o2;
                return t1.getStartPos() - t2.getStartPos();
            }
        });
        
        // This is the tandem reaching furthest right so far, not simply the previous one in order.
        TandemArray prevTandemArray = null;
        
        for (Iterator iter = blockTandemArrays.iterator(); iter.hasNext();) {
            TandemArray tandemArray = (TandemArray) iter.next();
            //left overlap
            if (prevTandemArray != null) {
                // A tandem starting exactly at that reach end counts as overlapping.
                if (prevTandemArray.getEndPos() >= tandemArray.getStartPos()) {
                    // found overlap
                    tandemArray.setLeftOverlap(true);
                    if (prevTandemArray.getEndPos() < tandemArray.getEndPos()) {
                        prevTandemArray.setRightOverlap(true);
                    }
                }
                if (tandemArray.getEndPos() > prevTandemArray.getEndPos()) {
                    prevTandemArray = tandemArray;
                } else {
                    // A tandem lying inside the furthest-reaching one is overlapped on its right
                    // as well.
                    tandemArray.setRightOverlap(true);
                }
            } else {
                prevTandemArray = tandemArray;
            }
        }
        return blockTandemArrays;            
    }
    
    /**
     * Cumulative index-building time over all calls in the process; nothing in this class resets
     * it.
     */
    public static long postime = 0L;
           
    /**
     * Starts searching tandem arrays in a given sequence starting from bases pos 
     * pos. The parameter 
     * 'searchAlgorithm' describes what algorithm to use choosing from:
     * 
     *  IMPROVED_ALGORITHM
     *  MAXIMAL_ALGORITHM 
     *  REARMOST_ALGORITHM    
     *  
     *  Tandem search input performance parameters are given by arguments:
     *  minMotifLength - minimum length of tandem motif
     *  maxMotifLength - maximum length of tandem motif
     *  minTandemLength - minimum tandem array length 
     *  minTandemRatio - minimum tandem ratio (motif copy count that forms
     *  array 
     *    
     * @param data data fragment
     * @param begin start position of the data
     * @param searchAlgorithm  algorithm used for tandems search 
     * @param minMotifLength minimum tandem motif length
     * @param maxMotifLength maximum tandem motif length
     * @param minTandemLength minimum tandem array length
     * @param minTandemRatio minimum tandem ratio 
     * 
     * @return collection of tandem arrays
     */
    private static Collection partialSearchTandems(Alphabet alphabet,
            char[] data,
            int begin,
            int searchAlgorithm, 
            int minMotifLength, 
            int maxMotifLength,
            int minTandemLength, 
            int minTandemRatio) {        
        
        try {
            long start = System.currentTimeMillis();
            
            // generate sequence suffix array
            int[] suffixArray = FasterSuffixSorting.sort(data, false);
            
            // perform BW transformation and data encoding
            BurrowsWheelerSequence bwt = BurrowsWheelerSequence.encode(alphabet, data, suffixArray);
    
            // create compressed index  
            ICompressedIndex index;
            // The rearmost searcher gets the rapid-bucket index; the other two use the
            // super-bucket index.
            if (searchAlgorithm == REARMOST_ALGORITHM) { 
                index = new RapidBucketCompressedIndex(bwt);
            } else {
                index = new SuperBucketCompressedIndex(bwt);
            }
            // Counts suffix sorting, BWT encoding and index building, not the tandem search
            // itself.
            postime += System.currentTimeMillis() - start;
            
            if (searchAlgorithm == IMPROVED_ALGORITHM) {
                ImprovedTandemSearcher searcher = new ImprovedTandemSearcher(index, begin);
                searcher.setInputParameters(minMotifLength, maxMotifLength, minTandemLength, minTandemRatio);
                return searcher.detectTandemRepeats();
            } else if (searchAlgorithm == MAXIMAL_ALGORITHM) {
                MaximalTandemSearcher searcher = new MaximalTandemSearcher(index, begin);
                searcher.setInputParameters(minMotifLength, maxMotifLength, minTandemLength, minTandemRatio);
                return searcher.detectTandemRepeats();
            } else if (searchAlgorithm == REARMOST_ALGORITHM) {
                RearmostTandemSearcher searcher = new RearmostTandemSearcher(index, begin);
                searcher.setInputParameters(minMotifLength, maxMotifLength, minTandemLength, minTandemRatio);
                return searcher.detectTandemRepeats();
            } 
        } catch (RuntimeException e) {
            // Logged and rethrown, so one failing block aborts the whole search.
            LOGGER.fatal(e.getMessage(), e);
            throw e;
        }
        // Reached only for an unknown searchAlgorithm, after the index is built. Callers
        // dereference the result, so only the three constants are valid.
        return null;
    }   
    
    /**
     * Adds the current block results to general tandem arrays list 
     */
    private static Collection addBlockTandemArrays(
            ArrayList tandemArrays, 
            ArrayList blockTandemArrays,
            int blockStartPos) {

        // An empty block result leaves the accumulated list unchanged.
        if (blockTandemArrays.size() > 0) {            

            TandemArray firstTandemArray = (TandemArray)blockTandemArrays.get(0);        
            
            // remove from tandemArrays elements starting at or after
            // the first tandem array of the block results, but for those on
            // the block border (the block's own one is dropped below)
            
            int i = tandemArrays.size();
            // Scans back to the last earlier result starting before the block's first result, or
            // starting exactly at blockStartPos. For example, with the block at 1,920,000 and its
            // first result at 1,930,000, earlier results at 1,950,000 and 1,990,000 are removed
            // and replaced.
            for (; i > 0; i--) {
                TandemArray tandemArray = (TandemArray)tandemArrays.get(i-1);
                if (tandemArray.getStartPos() < firstTandemArray.getStartPos() || tandemArray.getStartPos() == blockStartPos) {
                    break;
                }
            }
            for (int j = tandemArrays.size(); j > i; j--) {
                tandemArrays.remove(j-1);
            }
            // drop the first tandem array if it is on the block border
            if (blockStartPos > 0 && firstTandemArray.getStartPos() == blockStartPos) {
                // The earlier block's result at this border is the one kept. The first block has
                // no border, so a tandem at 0 stays.
                blockTandemArrays.remove(firstTandemArray);
            }
            // The backward scan above relies on this list being ordered by start, which appending
            // sorted block results keeps.
            tandemArrays.addAll(blockTandemArrays);
            return tandemArrays;            
        }
        return tandemArrays;
    }

    /**
     * Filters the given list of tandem arrays and finds groups that overlap
     * and don't overlap with next block.
     * 
     * @return list of all tandems that don't overlap with
     * next block. The tandemArrays list is cleared and then filled with the
     * tandems that start in the next block.
     */
    private static Collection filterOverlappingTandemArrays(
            Collection tandemArrays, 
            ArrayList blockTandemArrays,
            int blockStartPos) {

        // In the first block a tandem starting at 0 must not be dropped as a border tandem, so the
        // border is moved to -1.
        if (blockStartPos == 0) {
            blockStartPos = blockStartPos - 1;
        }
        
        ArrayList filteredBlockTandems = new ArrayList();

        // take the first tandem array of the list
        TandemArray overlapTandemArray = null;
        // Only the first carried-over tandem is used; the rest are found again in this block.
        for (Iterator iter = tandemArrays.iterator(); iter.hasNext();) {
            overlapTandemArray = (TandemArray) iter.next();
            break;
        }
        // This clears the caller's list, which is then refilled with this block's carry-over.
        tandemArrays.clear();
        
        if (blockTandemArrays.size() > 0) {            

            // block end start position (the first block's start is -1 here)
            int blockEnd = Math.max(blockStartPos, 0) + BLOCK_SIZE - OVERLAP_SIZE;
            
            // blockEnd is the next block's start, for example 1,920,000 + 1,920,000 = 3,840,000. A
            // tandem starting exactly there is emitted now and dropped from the next block as its
            // border tandem.
            for(int i = 0; i < blockTandemArrays.size(); i++) {
                TandemArray tandemArray = (TandemArray)blockTandemArrays.get(i);
                // drop the tandem array if it is on the block border
                if (tandemArray.getStartPos() != blockStartPos)  {
                    if (tandemArray.getStartPos() <= blockEnd) {
                        filteredBlockTandems.add(tandemArray);
                        // the first accepted tandem takes the left overlap flag
                        // of the tandem carried over from the previous block
                        // when both cover the same region
                        if (overlapTandemArray != null) {
                            if (overlapTandemArray.getStartPos() == tandemArray.getStartPos() &&
                                    overlapTandemArray.getEndPos() == tandemArray.getEndPos()) {
                                // The match is on identical start and end. The previous block saw
                                // the left context of this tandem, so its left overlap flag is
                                // kept.
                                tandemArray.setLeftOverlap(overlapTandemArray.isLeftOverlap());
                            }
                            // Cleared after the first accepted tandem whether or not it matched,
                            // so only that tandem can inherit the flag.
                            overlapTandemArray = null;
                        }
                    } else {
                        // Starts inside the overlap, so it is searched again in the next block and
                        // held back until then.
                        tandemArrays.add(tandemArray);
                    }
                }
            }
            return filteredBlockTandems;            
        }
        return filteredBlockTandems;
    }
}
