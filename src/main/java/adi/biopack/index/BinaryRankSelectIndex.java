/*
 * Adds rank and select over the bits of a BinarySequence through a two-level count directory.
 * createIndex must run after the bits are set and before any query; bit changes made afterwards
 * are not reflected. superBlocks[k] holds the ones in the first (k + 1) * blockSize² bits, and
 * innerBlocks[j] the ones from the start of block j's super block through block j. rank adds one
 * entry of each to a popcount inside one word; select binary-searches the super blocks, then the
 * inner blocks of one super block, then the bits of one word.
 */
package adi.biopack.index;

import adi.biopack.data.BinarySequence;

/**
 * Constant domain size index
 */
public class BinaryRankSelectIndex extends BinarySequence {
    private int[] superBlocks;
    private int[] innerBlocks;
    private int blockSize;


    public BinaryRankSelectIndex(int nbits) {
        super(nbits);
    }


    public void createIndex() {
        createIndex(64);
    }


    /**
     * @param blockSize the inner block size in bits, a divisor of 64: rank and select read the rest of a block from one word
     */
    public void createIndex(int blockSize) {
        if(blockSize <= 0 || 64 % blockSize != 0) throw new IllegalArgumentException("Block size must divide 64: " + blockSize);
        this.blockSize = blockSize;
        int length = length();
        // With the default blockSize 64 a super block spans 4096 bits; a partial block at the tail
        // gets no entry.
        int superLength = this.blockSize * this.blockSize;
        superBlocks = new int[length / superLength];
        innerBlocks = new int[length / this.blockSize];

        int si = 0;
        int ii = 0;
        int ssum = 0;
        int isum = 0;

        for(int i = 0; i < length; i++) {
            if(get(i)) {
                ssum++;
                isum++;
            }
            if(((i + 1) % superLength) == 0) {
                superBlocks[si++] = ssum;
                // Cleared before the inner-block check below, so the last inner block of each
                // super block records 0.
                isum = 0; //do not accumulate over borders
            }
            if(((i + 1) % this.blockSize) == 0) {
                innerBlocks[ii++] = isum;
            }
        }


    }


    /**
     * Counts ones in positions [0, bitIndex). E.g. blockSize 64 and bitIndex 100: innerBlocks[0]
     * covers bits 0..63, then word 1 is shifted left by 28, keeping bits 64..99 for the popcount.
     */
    public int rank(int bitIndex) {
        int length = length();
        if(bitIndex > length) bitIndex = length;

        int sum = 0;
        int superIndex = bitIndex / (blockSize * blockSize);
        if(superIndex > 0 && superIndex <= superBlocks.length) sum += superBlocks[superIndex - 1];
        int innerIndex = bitIndex / blockSize;
        if(innerIndex > 0 && innerIndex <= innerBlocks.length) sum += innerBlocks[innerIndex - 1];
        int wordIndex = wordIndex(bitIndex);
        bitIndex -= 64 * wordIndex;
        // An in-word offset of 0 is skipped because Java reduces a shift by 64 to 0, which would
        // count the whole word.
        if(bitIndex > 0 && wordIndex < wordsInUse) {
            long word = words[wordIndex] & (-1L << ((innerIndex * blockSize) & 63)); // the bits from the block's start
            word = word << (64 - bitIndex);
            sum += Long.bitCount(word);
        }

        return sum;
    }

    public int rank0(int bitIndex) {
        final int length = length();
        int index = bitIndex;
        if(index > length) index = length;
        return bitIndex - rank(index);
    }


    public int rank1(int bitIndex) {
        int length = length();
        if(bitIndex > length) bitIndex = length;
        return rank(bitIndex);
    }

    /**
     * Milliseconds spent in the block searches of select0, summed over all calls and instances.
     */
    public static long select0time = 0;


    /**
     * Linear scan for the position of the count-th zero, counting from 1; e.g. bits 1, 0, 0 with
     * count 2 give 2.
     */
    public int naiveSelect0(int count) {
        int index = 0;
        while(count > 0) {
            if(!get(index++)) count--;
        }
        return index - 1;
    }

    public int naiveSelect1(int count) {
        int index = 0;
        while(count > 0) {
            if(get(index++)) count--;
        }
        return index - 1;
    }


    public int select0(int count) {
        long begin = System.currentTimeMillis();
        int sindex = binarySelect(superBlocks, 0, superBlocks.length, count, true, blockSize * blockSize);
        // Zeros before the found super block are its bit span minus its ones.
        if(sindex > 0) count -= (sindex * blockSize * blockSize - superBlocks[sindex - 1]);
        sindex *= blockSize;
        int toIndex = Math.min(sindex + blockSize - 1, innerBlocks.length); // the last inner block of a super block holds 0
        int iindex = binarySelect(innerBlocks, sindex, toIndex, count, true, blockSize);
        if(iindex > sindex) count -= ((iindex - sindex) * blockSize - innerBlocks[iindex - 1]);
        select0time += (System.currentTimeMillis() - begin);
        //search the resulting word
        int wordIndex = wordIndex(iindex * blockSize);
        // Past the used words the code treats every bit as zero, so the count-th zero lies count -
        // 1 bits after the block start.
        if(wordIndex >= wordsInUse) return iindex * blockSize + count - 1;
        return iindex * blockSize + binarySelect(words[wordIndex] >>> ((iindex * blockSize) & 63), count, true);
    }


    public int select1(int count) {
        int sindex = binarySelect(superBlocks, 0, superBlocks.length, count, false, blockSize * blockSize);
        if(sindex > 0) count -= superBlocks[sindex - 1];
        sindex *= blockSize;
        int toIndex = Math.min(sindex + blockSize - 1, innerBlocks.length); // the last inner block of a super block holds 0
        int iindex = binarySelect(innerBlocks, sindex, toIndex, count, false, blockSize);
        if(iindex > sindex) count -= innerBlocks[iindex - 1];
        //search the resulting word
        int wordIndex = wordIndex(iindex * blockSize);
        if(wordIndex >= wordsInUse) return -1;
        return iindex * blockSize + binarySelect(words[wordIndex] >>> ((iindex * blockSize) & 63), count, false);
    }


    /* Binary search over the block counts (counted from fromIndex) in [fromIndex, toIndex):
     * the first block reaching key, toIndex if none.
     */
    private int binarySelect(int[] a, int fromIndex, int toIndex, int key, boolean zero, int blockSize) {
        int low = fromIndex;
        int high = toIndex;
        while(low < high) {
            int mid = (low + high) >>> 1;
            int midVal = (zero) ? ((mid + 1 - fromIndex) * blockSize - a[mid]) : a[mid];
            if(midVal < key)
                low = mid + 1;
            else
                high = mid;
        }
        return low;
    }

    /**
     * Smallest position mid whose bits 0..mid hold key ones (or zeros), -1 if the word has too
     * few; word << (63 - mid) keeps just those bits. E.g. word 0b1011, key 2, ones: gives 1.
     */
    private int binarySelect(long word, int key, boolean zero) {
        int low = -1;
        int high = 64;
        int r = -1;

        while(high - low > 1) { //binary search within the word
            int mid = (low + high) >>> 1;
            int midVal;

            long midWord = word << (63 - mid);
            if(zero) midVal = mid + 1 - Long.bitCount(midWord);
            else midVal = Long.bitCount(midWord);

            if(midVal < key)
                low = mid;
            else {
                high = mid;
                r = mid;
            }
        }

        return r;
    }
}
