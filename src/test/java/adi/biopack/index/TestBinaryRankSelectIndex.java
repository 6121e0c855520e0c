/*
 * Checks BinaryRankSelectIndex on 14 set bits, several placed on both sides of 64-bit word edges
 * (63/64, 127/128, 8319/8320). rank0 and rank1 are compared with hand-computed counts, and select0
 * and select1 with naiveSelect0 and naiveSelect1. One test rebuilds the index with 32-bit blocks
 * and checks that every rank and a sample of selects still agree. setUp calls createIndex after
 * all set calls.
 */
package adi.biopack.index;

import junit.framework.TestCase;

public class TestBinaryRankSelectIndex extends TestCase {
    private BinaryRankSelectIndex binaryRankSelectIndex;
    
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        
        this.binaryRankSelectIndex = new BinaryRankSelectIndex(10);
        this.binaryRankSelectIndex.set(1, true);
        this.binaryRankSelectIndex.set(6, true);
        this.binaryRankSelectIndex.set(13, true);
        this.binaryRankSelectIndex.set(19, true);
        this.binaryRankSelectIndex.set(29, true);
        this.binaryRankSelectIndex.set(63, true);
        this.binaryRankSelectIndex.set(64, true);
        this.binaryRankSelectIndex.set(127, true);
        this.binaryRankSelectIndex.set(128, true);
        this.binaryRankSelectIndex.set(129, true);
        this.binaryRankSelectIndex.set(1000, true);
        this.binaryRankSelectIndex.set(8319, true);
        this.binaryRankSelectIndex.set(8320, true);
        this.binaryRankSelectIndex.set(8321, true);
        
        this.binaryRankSelectIndex.createIndex();
    }
    
    /**
     * These expectations count positions strictly before the argument: rank0(1) is 1 because bit 0
     * is cleared and bit 1 is not yet counted. rank0(29) is 25 because bits 1, 6, 13 and 19 are
     * set among positions 0–28.
     */
    public void testRank0() throws Exception {
        assertEquals(0, binaryRankSelectIndex.rank0(0));
        assertEquals(1, binaryRankSelectIndex.rank0(1));
        assertEquals(1, binaryRankSelectIndex.rank0(2));
        
        assertEquals(25, binaryRankSelectIndex.rank0(29));
        assertEquals(25, binaryRankSelectIndex.rank0(30));
        assertEquals(26, binaryRankSelectIndex.rank0(31));
        
        assertEquals(120, binaryRankSelectIndex.rank0(127));
        assertEquals(120, binaryRankSelectIndex.rank0(128));
        assertEquals(120, binaryRankSelectIndex.rank0(129));
        
        assertEquals(181, binaryRankSelectIndex.rank0(191));
        assertEquals(182, binaryRankSelectIndex.rank0(192));
        assertEquals(183, binaryRankSelectIndex.rank0(193));
        
        assertEquals(8308, binaryRankSelectIndex.rank0(8319));
        assertEquals(8308, binaryRankSelectIndex.rank0(8320));
        assertEquals(8308, binaryRankSelectIndex.rank0(8321));
        
        // All 14 set bits lie below 10000, leaving 9986 cleared positions.
        assertEquals(9986, binaryRankSelectIndex.rank0(10000));
    }
    
    /**
     * rank1(4096) is 11: below 4096 the set bits are 1, 6, 13, 19, 29, 63, 64, 127, 128, 129 and
     * 1000.
     */
    public void testRank1() throws Exception {
        assertEquals(0, binaryRankSelectIndex.rank1(0));
        assertEquals(0, binaryRankSelectIndex.rank1(1));
        assertEquals(1, binaryRankSelectIndex.rank1(2));
        
        assertEquals(4, binaryRankSelectIndex.rank1(29));
        assertEquals(5, binaryRankSelectIndex.rank1(30));
        assertEquals(5, binaryRankSelectIndex.rank1(31));
        
        assertEquals(6, binaryRankSelectIndex.rank1(64));
        
        assertEquals(7, binaryRankSelectIndex.rank1(127));
        assertEquals(8, binaryRankSelectIndex.rank1(128));
        assertEquals(9, binaryRankSelectIndex.rank1(129));
        assertEquals(11, binaryRankSelectIndex.rank1(4096));
        
        assertEquals(11, binaryRankSelectIndex.rank1(8319));
        assertEquals(12, binaryRankSelectIndex.rank1(8320));
        assertEquals(13, binaryRankSelectIndex.rank1(8321));
    
        assertEquals(14, binaryRankSelectIndex.rank1(10000));
    }
    
    /**
     * Count 64 reaches bit 70, just past the first word. The 8200th cleared bit is bit 8210: 11
     * set bits lie below 8192, leaving 8181 cleared there, and none of bits 8192–8210 is set.
     */
    public void testSelect0() throws Exception {
        int e1 = binaryRankSelectIndex.naiveSelect0(5);
        int a1 = this.binaryRankSelectIndex.select0(5);
        assertEquals(e1, a1);
        
        int e2 = binaryRankSelectIndex.naiveSelect0(37);
        int a2 = this.binaryRankSelectIndex.select0(37);
        assertEquals(e2, a2);
        
        int e3 = binaryRankSelectIndex.naiveSelect0(64);
        int a3 = this.binaryRankSelectIndex.select0(64);
        assertEquals(e3, a3);
        
        int e4 = binaryRankSelectIndex.naiveSelect0(66);
        int a4 = this.binaryRankSelectIndex.select0(66);
        assertEquals(e4, a4);
        
        int e5 = binaryRankSelectIndex.naiveSelect0(8200);
        int a5 = this.binaryRankSelectIndex.select0(8200);
        assertEquals(e5, a5);
        
        int e6 = binaryRankSelectIndex.naiveSelect0(8280);
        int a6 = this.binaryRankSelectIndex.select0(8280);
        assertEquals(e6, a6);
    }
    
    /**
     * Counts 6 and 7 pick bits 63 and 64 on either side of the first word edge, 8 picks 127 and 11
     * picks 1000.
     */
    public void testSelect1() throws Exception {
        int e = binaryRankSelectIndex.naiveSelect1(1);
        int a = this.binaryRankSelectIndex.select1(1);
        assertEquals(e, a);
        
        int e1 = binaryRankSelectIndex.naiveSelect1(3);
        int a1 = this.binaryRankSelectIndex.select1(3);
        assertEquals(e1, a1);
        
        int e2 = binaryRankSelectIndex.naiveSelect1(6);
        int a2 = this.binaryRankSelectIndex.select1(6);
        assertEquals(e2, a2);
        
        int e3 = binaryRankSelectIndex.naiveSelect1(7);
        int a3 = this.binaryRankSelectIndex.select1(7);
        assertEquals(e3, a3);
        
        int e4 = binaryRankSelectIndex.naiveSelect1(8);
        int a4 = this.binaryRankSelectIndex.select1(8);
        assertEquals(e4, a4);
        
        int e5 = binaryRankSelectIndex.naiveSelect1(11);
        int a5 = this.binaryRankSelectIndex.select1(11);
        assertEquals(e5, a5);
    }
    
    /** Blocks of 32 bits: 1024-bit super blocks (the arrays were sized for 64) and blocks starting mid-word. */
    public void testBlockSize32() throws Exception {
        int length = binaryRankSelectIndex.length();
        // length + 1 slots also check one index at the end; the expected values come from the
        // index built in setUp, before createIndex(32) rebuilds it.
        int[] ranks = new int[length + 1];
        for (int i = 0; i <= length; i++) {
            ranks[i] = binaryRankSelectIndex.rank1(i);
        }
        binaryRankSelectIndex.createIndex(32);
        for (int i = 0; i <= length; i++) {
            assertEquals("rank1(" + i + ")", ranks[i], binaryRankSelectIndex.rank1(i));
        }
        // Every one of the 14 set bits is selected.
        for (int count = 1; count <= 14; count++) {
            assertEquals(binaryRankSelectIndex.naiveSelect1(count), binaryRankSelectIndex.select1(count));
        }
        for (int count = 1; count <= length - 14; count += 7) {
            assertEquals(binaryRankSelectIndex.naiveSelect0(count), binaryRankSelectIndex.select0(count));
        }
    }
}
