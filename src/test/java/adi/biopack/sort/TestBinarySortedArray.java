/*
 * Checks that BinarySortedArray keeps added values in ascending order and answers neighbour
 * queries, returning -1 when no neighbour exists.
 */
package adi.biopack.sort;

import junit.framework.TestCase;

public class TestBinarySortedArray extends TestCase {

    public void testArraySort() {
        BinarySortedArray binarySortedArray = new BinarySortedArray();
        binarySortedArray.add(2);
        binarySortedArray.add(5);
        binarySortedArray.add(3);
        binarySortedArray.add(1);
        
        // Values added as 2, 5, 3, 1 are expected at positions 0 to 3 in ascending order.
        assertEquals(0, binarySortedArray.index(1));
        assertEquals(1, binarySortedArray.index(2));
        assertEquals(2, binarySortedArray.index(3));
        assertEquals(3, binarySortedArray.index(5));
        
        assertEquals(3, binarySortedArray.higher(2));
        assertEquals(5, binarySortedArray.higher(3));
        assertEquals(-1, binarySortedArray.higher(5));
        
        assertEquals(2, binarySortedArray.lower(3));
        assertEquals(3, binarySortedArray.lower(4));
        assertEquals(5, binarySortedArray.lower(6));
        // 1 is the smallest value, so both it and 0 are expected to have no lower neighbour.
        assertEquals(-1, binarySortedArray.lower(1));
        assertEquals(-1, binarySortedArray.lower(0));
    }

    public void testSortedArrayExtension() {
        // No assertions: the test passes if adding a sixth value after the constructor argument 5
        // throws nothing.
        BinarySortedArray binarySortedArray = new BinarySortedArray(5);
        binarySortedArray.add(8);
        binarySortedArray.add(3);
        binarySortedArray.add(5);
        binarySortedArray.add(12);
        binarySortedArray.add(1);
        binarySortedArray.add(7);
    }
}
