/*
 * Checks ZeroBinaryRankSelectIndex against its naive scans on 12 set bits from setUp. rank0,
 * rank1, select0 and select1 are compared count by count. One test puts a select1 target in the
 * last block of a super block, and one rebuilds the index with 32-bit blocks.
 */
package adi.biopack.index;

import junit.framework.TestCase;

public class TestZeroBinaryRankSelectIndex extends TestCase {
    private ZeroBinaryRankSelectIndex binaryRankSelectIndex;
    
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        
        this.binaryRankSelectIndex = new ZeroBinaryRankSelectIndex(20);
        this.binaryRankSelectIndex.set(0, true);
        this.binaryRankSelectIndex.set(6, true);
        this.binaryRankSelectIndex.set(13, true);
        this.binaryRankSelectIndex.set(19, true);
        this.binaryRankSelectIndex.set(29, true);
        this.binaryRankSelectIndex.set(63, true);
        this.binaryRankSelectIndex.set(127, true);
        this.binaryRankSelectIndex.set(128, true);
        this.binaryRankSelectIndex.set(129, true);
        this.binaryRankSelectIndex.set(8200, true);
        this.binaryRankSelectIndex.set(8280, true);
        this.binaryRankSelectIndex.set(8281, true);
        
        this.binaryRankSelectIndex.createIndex();
    }
    
    public void testRank() throws Exception {
    }
    
    /**
     * Both sides count inclusively, so bit i itself is included.
     */
    public void testRank0() throws Exception {
        for (int i = 1; i <= 1000; i++) {
            int e = this.binaryRankSelectIndex.naiveRank0(i);
            int a = this.binaryRankSelectIndex.rank0(i);
            assertEquals(e, a);
        }
    }
    
    public void testRank1() throws Exception {
        for (int i = 1; i <= 1000; i++) {
            int e = this.binaryRankSelectIndex.naiveRank1(i);
            int a = this.binaryRankSelectIndex.rank1(i);
            assertEquals(e, a);
        }
    }
    
    
    /**
     * 8282 positions hold 12 set bits, so counts above 8270 seek cleared bits past the last set
     * bit, 8281.
     */
    public void testSelect0() throws Exception {
        for (int i = 1; i <= 10000; i++) {
            int e = binaryRankSelectIndex.naiveSelect0(i);
            int a = this.binaryRankSelectIndex.select0(i);
            assertEquals(e, a);
        }
    }
    
    public void testSelect1() throws Exception {
        for (int i = 1; i <= 10; i++) {
            int e = binaryRankSelectIndex.naiveSelect1(i);
            int a = this.binaryRankSelectIndex.select1(i);
            assertEquals(e, a);
        }
    }
    
    public void testSelect1InLastBlockOfSuperBlock() throws Exception {
        ZeroBinaryRankSelectIndex index = new ZeroBinaryRankSelectIndex(10000);
        // Every even bit is set, giving 2048 ones per 4096-bit super block.
        for (int i = 0; i < 10000; i += 2) {
            index.set(i, true);
        }
        index.createIndex();
        // the 2017th one is bit 4032, in the last 64 bits of the first super block
        assertEquals(4032, index.select1(2017));
    }
    
    /** blocks of 32 bits start within a word: rank and select count from the block's start */
    public void testBlockSize32() throws Exception {
        // With 32-bit blocks a super block spans 1024 bits and every other block starts at bit 32
        // of a word, which exercises rank's mask and select's shift.
        this.binaryRankSelectIndex.createIndex(32);
        for (int i = 0; i < this.binaryRankSelectIndex.length(); i++) {
            assertEquals("rank1(" + i + ")", this.binaryRankSelectIndex.naiveRank1(i), this.binaryRankSelectIndex.rank1(i));
        }
        for (int i = 1; i <= 12; i++) {
            assertEquals(binaryRankSelectIndex.naiveSelect1(i), this.binaryRankSelectIndex.select1(i));
        }
        for (int i = 1; i <= 8000; i += 7) {
            assertEquals(binaryRankSelectIndex.naiveSelect0(i), this.binaryRankSelectIndex.select0(i));
        }
    }
}
