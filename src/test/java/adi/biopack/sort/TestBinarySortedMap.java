/*
 * Puts nine entries into a map built with room for four, then checks higherKey on keys that are
 * absent.
 */
package adi.biopack.sort;

import junit.framework.TestCase;

public class TestBinarySortedMap extends TestCase {

    public void testBinarySortedMap() {
        BinarySortedMap binarySortedMap = new BinarySortedMap(4);
        binarySortedMap.put(15, 1015);
        binarySortedMap.put(8, 1008);
        binarySortedMap.put(12, 1012);
        binarySortedMap.put(27, 1027);
        
        binarySortedMap.put(19, 1019);
        binarySortedMap.put(6, 1006);
        binarySortedMap.put(21, 1021);
        binarySortedMap.put(33, 1033);
        
        binarySortedMap.put(30, 1030);
        
        // Sorted keys are 6,8,12,15,19,21,27,30,33; the search for 13 ends with mid 3 and returns
        // -4, so the next index is 3, which holds 15.
        int key15 = binarySortedMap.higherKey(13);
        assertEquals(15, key15);
        
        int key27 = binarySortedMap.higherKey(22);
        assertEquals(27, key27);
    }
}
