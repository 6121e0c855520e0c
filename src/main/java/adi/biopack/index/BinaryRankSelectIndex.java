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


    public void createIndex(int blockSize) {
        this.blockSize = blockSize;
        int length = length();
        int superLength = this.blockSize * this.blockSize;
        superBlocks = new int[(length >> 12)];
        innerBlocks = new int[(length >> 6)];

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
                isum = 0; //do not accumulate over borders
            }
            if(((i + 1) % this.blockSize) == 0) {
                innerBlocks[ii++] = isum;
            }
        }


    }


    public int rank(int bitIndex) {
        int length = length();
        if(bitIndex > length) bitIndex = length;

        int sum = 0;
        int superIndex = (bitIndex >> 12);
        if(superIndex > 0 && superIndex <= superBlocks.length) sum += superBlocks[superIndex - 1];
        int innerIndex = (bitIndex >> 6);
        if(innerIndex > 0 && innerIndex <= innerBlocks.length) sum += innerBlocks[innerIndex - 1];
        int wordIndex = wordIndex(bitIndex);
        bitIndex -= 64 * wordIndex;
        if(bitIndex > 0 && wordIndex < wordsInUse) {
            long word = words[wordIndex];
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

    public static long select0time = 0;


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
        int sindex = 0, iindex = 0;

        if(superBlocks.length > 1) {
            //search in super blocks first
            sindex = binarySelect(superBlocks, 0, superBlocks.length, count, true, blockSize * blockSize);
            if(sindex > 0) {
                count -= (sindex * blockSize * blockSize - superBlocks[sindex]);
                sindex *= blockSize;
            } else sindex = 0;
        }
        if(innerBlocks.length > 1) {
            int toIndex = sindex + blockSize;
            if(toIndex > innerBlocks.length) toIndex = innerBlocks.length;
            iindex = binarySelect(innerBlocks, sindex, toIndex, count, true, blockSize); // search in small block only
            if(iindex > 0) {
                count -= ((iindex - sindex) * blockSize - innerBlocks[iindex]);
                iindex = (iindex - sindex) * blockSize;
            } else iindex = 0;
        }
        sindex *= blockSize;
        select0time += (System.currentTimeMillis() - begin);
        //search the resulting word
        int index = 0;
        int wordIndex = wordIndex(sindex + iindex);
        if(wordIndex < wordsInUse) {
            long word = words[wordIndex];
            index += binarySelect(word, count, true);
        }
        return sindex + iindex + index;
    }


    public int select1(int count) {
        int sindex = 0, iindex = 0;

        if(superBlocks.length > 1) {
            //search in super blocks first
            sindex = binarySelect(superBlocks, 0, superBlocks.length, count, false, blockSize * blockSize);
            if(sindex > 0) {
                count -= superBlocks[sindex];
                sindex *= blockSize;
            } else sindex = 0;
        }
        if(innerBlocks.length > 1) {
            int toIndex = sindex + blockSize;
            if(toIndex > innerBlocks.length) toIndex = innerBlocks.length;
            iindex = binarySelect(innerBlocks, sindex, toIndex, count, false, blockSize); // search in small block only
            if(iindex > 0) {
                count -= innerBlocks[iindex];
                iindex = (iindex - sindex) * blockSize;
            } else iindex = 0;
        }
        sindex *= blockSize;

        //search the resulting word
        int index = 0;
        int wordIndex = wordIndex(sindex + iindex);
        if(count > 0 && wordIndex < wordsInUse) {
            long word = words[wordIndex];
            index += binarySelect(word, count, false);
        }
        if(iindex > 0) iindex--;
        return sindex + iindex + index;
    }


    /* Binary search over the block counts in [fromIndex, toIndex) for the block reaching key.
     */
    private int binarySelect(int[] a, int fromIndex, int toIndex, int key, boolean zero, int blockSize) {
        int low = fromIndex;
        int high = toIndex - 1;
        while(high - low > 1) {
            int mid = (low + high) >>> 1;
            int midVal = (zero) ? ((mid % blockSize) * blockSize - a[mid]) : a[mid];
            if(midVal < key)
                low = mid;
            else
                high = mid;
        }

        if(high < a.length) {
            return high - 1;
        }

        return -1;  // key not found.
    }

    private int binarySelect(long word, int key, boolean zero) {
        int low = 0;
        int high = 64;
        int r = -1;

        while(high - low > 1) { //binary search within the word
            int mid = (low + high) >>> 1;
            int midVal;

            long midWord = word << (63 - mid);
            if(zero) midVal = mid - Long.bitCount(midWord);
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
