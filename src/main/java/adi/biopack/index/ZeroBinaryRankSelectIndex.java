/*
 * Rank and select over a bit vector using a two-level count directory. createIndex fills
 * superBlocks with running totals of set bits at the end of each blockSize² bit span. It fills
 * innerBlocks with totals counted from the start of the enclosing span. rank adds one entry of
 * each to a masked popcount of the final word, and select0 and select1 binary search both arrays
 * and then a 64-bit word. createIndex must run after the bits are set and before any rank or
 * select call.
 */
package adi.biopack.index;

public class ZeroBinaryRankSelectIndex extends BinaryRankSelectIndex {
    /**
     * superBlocks[k] counts the set bits in bits 0 through (k + 1) * blockSize² - 1 and is never
     * reset. innerBlocks[m] counts set bits from the start of the current super block through
     * block m.
     */
    private int[] superBlocks;
    private int[] innerBlocks;
    
    private int blockSize;

    public ZeroBinaryRankSelectIndex(int nbits) {
        super(nbits);
    }
    
    @Override
    public void createIndex() {
        // With 64-bit blocks each block is one word and a super block spans 4096 bits.
        this.createIndex(64);
    }
    
    @Override
    public void createIndex(int blockSize) {
        this.blockSize = blockSize;
        
        int length = this.length();
        
        int superLength = this.blockSize * this.blockSize;
        
        // Ceiling sizes leave room for a partial last span. With length 10000 and blockSize 64 the
        // arrays get 3 and 157 entries; the loop fills 2 and 156, and the lines after it fill the
        // last ones.
        this.superBlocks = new int[(int) Math.ceil((double)length / superLength)];
        this.innerBlocks = new int[(int) Math.ceil((double)length / this.blockSize)];
        int si = 0;
        int ii = 0;
        int ssum = 0;
        int isum = 0;
        for (int i = 0; i < length; i++) {
            if (this.get(i)) {
                ssum++;
                isum++;
            }
            
            if ((i + 1) % superLength == 0) {
                this.superBlocks[si++] = ssum;
                // isum is reset before the inner entry for this bit is written, so the last inner
                // entry of each super block is 0. rank and select read that entry for a position
                // in the first block of the next super block, where adding or subtracting 0 is
                // what they need.
                isum = 0;
            }
            if ((i + 1) % this.blockSize == 0) {
                this.innerBlocks[ii++] = isum;
            }
        }
        if (si < this.superBlocks.length)
            this.superBlocks[si++] = ssum;
        if (ii < this.innerBlocks.length)
            this.innerBlocks[ii++] = isum;
    }
    
    /**
     * Counts the set bits at positions 0 through bitIndex inclusive. Example with blockSize 32 and
     * bitIndex 40: there is no super entry, innerBlocks[0] covers bits 0–31, the mask clears bits
     * below 32 in word 0, and the shift by 23 drops bits above 40.
     */
    @Override
    public int rank(int bitIndex) {
        int sum = 0;
        
        int superIndex = bitIndex / (this.blockSize * this.blockSize);
        if (superIndex > 0) {
            sum += this.superBlocks[superIndex - 1];
        }
        int innerIndex = bitIndex / this.blockSize;
        if (innerIndex > 0) {
            sum += this.innerBlocks[innerIndex - 1];
        }
        
        // count the set bits of the word up to and including bitIndex
        int wordIndex = wordIndex(bitIndex);
        bitIndex = bitIndex - 64 * wordIndex;
        // A word at or past wordsInUse is treated as having no set bits.
        if (wordIndex < wordsInUse) {
            long word = this.words[wordIndex] & (-1L << ((innerIndex * this.blockSize) & 63)); // the bits from the block's start
            word = word << (63 - bitIndex);
            sum += Long.bitCount(word);
        }
        return sum;
    }
    
    @Override
    public int rank0(int bitIndex) {
        int length = this.length();
        
        int index = bitIndex;
        if (index > length - 1) {
            index = length - 1;
        }
        
        // rank is inclusive, so bitIndex + 1 positions minus the set ones. Clamping affects only
        // the rank call, so positions past the end count as cleared.
        return bitIndex + 1 - rank(index);
    }
    
    @Override
    public int rank1(int bitIndex) {
        int length = this.length();
        
        // For any index at or past length, the clamp gives the total of set bits.
        if (bitIndex > length - 1) {
            bitIndex = length - 1;
        }
        
        return rank(bitIndex);
    }
    
    
    // for test
    public static long select0time = 0;
    
    /**
     * Counts cleared bits from index down to 0, inclusive like rank0.
     */
    public int naiveRank0(int index) {
        int count = 0;
        while(index >= 0) {
            if (!this.get(index--))
                count++;
        }
        return count;
    }
    public int naiveRank1(int index) {
        int count = 0;
        while(index >= 0) {
            if (this.get(index--))
                count++;
        }
        return count;
    }
    
    @Override
    public int naiveSelect0(int count) {
        // Scans from bit 0 and returns the position of the count-th cleared bit; a count of 0
        // returns -1.
        int index = 0;
        while( count > 0) {
            if (!this.get(index++))
                count--;
        }
        
        return index - 1;
    }
    
    @Override
    public int naiveSelect1(int count) {
        int index = 0;
        while( count > 0) {
            if (this.get(index++))
                count--;
        }
        
        return index - 1;
    }
    
    @Override
    public int select0(int count) {
        long begin = System.currentTimeMillis();
        // The search returns the last span whose cleared total is below count, or -1. count then
        // drops by that span's cleared total, which is (sindex + 1) spans of blockSize² bits less
        // its set total, and sindex becomes the first inner block after that span.
        int sindex = this.binarySelect(this.superBlocks, 0, this.superBlocks.length, count, true, this.blockSize * this.blockSize);
        
        if (sindex >= 0) {
            count -= ((sindex + 1) * this.blockSize * this.blockSize - this.superBlocks[sindex]);
            sindex = (sindex + 1) * this.blockSize;
        }
        else
            sindex = 0;
        // The range ends one entry short of the span's last block, so a miss returns the last
        // searched entry and still lands in the final block.
        int toIndex = sindex + this.blockSize - 1;
        if (toIndex > this.innerBlocks.length)
            toIndex = this.innerBlocks.length;
        int iindex = this.binarySelect(this.innerBlocks, sindex, toIndex, count, true, this.blockSize);
        
        // A result of sindex - 1 is the zero entry ending the previous super block, so nothing is
        // subtracted and iindex becomes 0. Otherwise iindex becomes the bit offset of the next
        // block within the super block.
        if (iindex >= 0) {
            count -= ((iindex + 1 - sindex) * this.blockSize - this.innerBlocks[iindex]);
            iindex = (iindex + 1 - sindex) * this.blockSize;
        }
        else
            iindex = 0;
        
        // sindex changes from an inner-block index to the bit offset of its super block.
        sindex = sindex * this.blockSize;

        int index = 0;
        int wordIndex = wordIndex(sindex + iindex);
        if (wordIndex < wordsInUse) {
            // Moves the block's first bit to bit 0, which matters when blockSize 32 puts a block
            // in the upper half of a word.
            long word = this.words[wordIndex] >>> ((sindex + iindex) & 63);
            index += binarySelect(word, count, true);
        }
        else {
            // Past wordsInUse every bit is treated as cleared, so the count-th cleared bit is
            // count - 1 places after the block start.
            index += count - 1;
        }
        select0time += System.currentTimeMillis() - begin;
        
        return sindex + iindex + index;
    }
    
    @Override
    public int select1(int count) {
        // Same steps as select0, using the set-bit totals directly. Example: with every even bit
        // of 10000 set, select1(2017) finds no super span below 2017. The inner search over
        // entries 0–62 returns 62, which holds 2016 ones, leaving count 1 in the block starting at
        // bit 4032.
        int sindex = this.binarySelect(this.superBlocks, 0, this.superBlocks.length, count, false, this.blockSize * this.blockSize);
        
        if (sindex >= 0) {
            count -= this.superBlocks[sindex];
            sindex = (sindex + 1) * this.blockSize;
        }
        else
            sindex = 0;
        int toIndex = sindex + this.blockSize - 1;
        if (toIndex > this.innerBlocks.length)
            toIndex = this.innerBlocks.length;
        int iindex = this.binarySelect(this.innerBlocks, sindex, toIndex, count, false, this.blockSize);
        
        if (iindex >= 0) {
            count -= this.innerBlocks[iindex];
            iindex = (iindex + 1 - sindex) * this.blockSize;
        }
        else
            iindex = 0;
        
        sindex = sindex * this.blockSize;
        int index = 0;
        int wordIndex = wordIndex(sindex + iindex);
        if (wordIndex < wordsInUse) {
            long word = this.words[wordIndex] >>> ((sindex + iindex) & 63);
            index += binarySelect(word, count, false);
        }
        return sindex + iindex + index;
    }
    
    /**
     * @param fromIndex inclusive
     * @param toIndex exclusive
     * @param zero choose zero or not
     */
    private int binarySelect(int[] values, int fromIndex, int toIndex, int key, boolean zero, int blockSize) {
        // Lower-bound search: high ends at the first entry in the range whose total reaches key,
        // or at toIndex, and the entry before it is returned, which is fromIndex - 1 when the
        // first entry already suffices. In zero mode an entry's cleared total is its bits since
        // the span start, (mid + 1) % blockSize * blockSize, less its set total.
        int low = fromIndex;
        int high = toIndex;
        
        while (high - low > 0) {
            int mid = (low + high) >>> 1;
            int midVal = zero ? (mid + 1) % blockSize * blockSize - values[mid] : values[mid];
            
            if (midVal < key) {
                low = mid + 1;
            }
            else {
                high = mid;
            }
        }
        
        return high - 1;
    }
    
    /**
     * Returns the position of the key-th set or cleared bit from bit 0. word << (64 - mid) keeps
     * the low mid bits, with mid always between 1 and 63, and the result is one less than the
     * smallest mid holding key matching bits. Example: set bits 0 and 2 with key 2 give mid 3 and
     * result 2.
     */
    private int binarySelect(long word, int key, boolean zero) {
        int low = 0;
        int high = 64;
        
        while (high - low > 1) {
            int mid = (low + high) >>> 1;
            long midWord = word << (64 - mid);
            
            int midVal = zero ? mid - Long.bitCount(midWord) : Long.bitCount(midWord);
            
            if (midVal < key) {
                low = mid;
            }
            else {
                high = mid;
            }
        }
        
        return high - 1;
    }
}
