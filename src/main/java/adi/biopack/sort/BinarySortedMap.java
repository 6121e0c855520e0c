package adi.biopack.sort;

import java.util.Arrays;

/**
 * Dynamic binary sorted map implementation based on two plain integer arrays
 * (for keys and values).
 *
 */
public class BinarySortedMap {
    
    /**
     * keys[0..size) stay strictly ascending with no duplicates, and values[i] belongs to keys[i];
     * slots from size up to the array length are unused.
     */
    private int[] keys;
    private int[] values;
    private int size;
    
    public BinarySortedMap() {
        this(10);
    }
    
    /**
     * The argument is the starting capacity, not an entry count; a negative value throws
     * NegativeArraySizeException, while zero is allowed and grows to 1 on the first put.
     */
    public BinarySortedMap(int size) {
        keys = new int[size];
        values = new int[size];
        this.size = 0;
    }

    /**
     * Annotates new key/value pair in the map. If the key already exists in
     * the map - the existing entry is kept unchanged and its index is returned.
     * 
     * @param key
     * @param value
     * @return absolute index of added entry
     */
    public int put(int key, int value) {
        // Grow before shifting so the copy to k+1 stays in bounds; this also runs when the key
        // turns out to be present already.
        ensureCapacity(size + 1);
        
        int index = findKeyIndex(key);
        if (index < 0) {
            // Decode the insertion point from -(k+1), e.g. -3 gives 2.
            int k = -(index + 1);
            System.arraycopy(keys, k, keys, k+1, size - k);
            keys[k] = key;
            
            System.arraycopy(values, k, values, k+1, size - k);
            values[k] = value;
            size++;
            return k;
        }
        return index;
    }
    
    public void putAll(BinarySortedMap sortedMap) {
        // Each entry goes through put, so keys already present here keep their current values.
        for (int i=0; i<sortedMap.size; i++) {
            put(sortedMap.keys[i], sortedMap.values[i]);
        }
    }
    
    /**
     * Returns first higher mapping key (e.g. of next sequence event), than 
     * currently selected mapping key. If no such entry exists - -1 is returned.
     * 
     * @param key
     * @return
     */
    public int higherKey(int key) {
        // A found key steps past itself; an absent key decodes to its insertion point, which is
        // already the next higher slot.
        int index = findKeyIndex(key);
        if (index >= 0) {
            index++;
        } else {
            index = -(index + 1); // move the index to 'right' hand side
        }
        
        if (index < size) {
            return keys[index];
        }
        return -1;
    }
    
    public int lowerKey(int key) {
        int index = findKeyIndex(key);
        if (index >= 0) {
            index--;
        } else {
            // -(index + 2) is the insertion point minus one: keys {8,12,15} and key 13 give -3,
            // then 1, returning 12.
            index = -(index + 2); // move the index to 'left' hand side
        }
        
        if (index >= 0) {
            return keys[index];
        }
        return -1;
    }
    
    /**
     * Returns higher index from given index.
     * 
     * @param index
     * @return -1 if no higher index is available, higher index instead.
     */
    public int higherIndex(int index) {
        if (index >= 0) {
            index++;
        } else {
            index = -(index + 1); // move the index to 'right' hand side
        }
        
        if (index < size) {
            return index;
        }
        return -1;
    }
    
    /**
     * Returns lower index from given index.
     * 
     * @param index
     * @return -1 if no lower index is available, lower index instead.
     */
    public int lowerIndex(int index) {
        if (index >= 0) {
            index--;
        } else {
            index = -(index + 2); // move the index to 'left' hand side
        }
        
        if (index >= 0) {
            return index;
        }
        return -1;
    }
    
    /**
     * Only the array length is checked, so an index between size and capacity returns zero or
     * stale data without an exception.
     */
    public int key(int index) {
        return keys[index];
    }
    
    public int value(int index) {
        return values[index];
    }
    
    /**
     * Capacity is kept; only the contents are dropped.
     */
    public void clear() {
        int size = keys.length;
        keys = new int[size];
        values = new int[size];
        this.size = 0;
    }
    
    /**
     * Return index of the key just in case if such exists in the map. By this
     * stricly comparing results with negative values is particularly ambigous
     * and require additional values range tests.
     * 
     * @param key
     * @return
     */
    public int index(int key) {
        // An absent key yields -(insertion point + 1); -1 means it would go at 0.
        return binarySearch(0, size, key);
    }
    
    private int findKeyIndex(int key) { 
        return binarySearch(0, size, key);
    }
    
    private int binarySearch(int startIndex, int endIndex, int key) {
        int low = startIndex;
        int mid = -1;
        int high = endIndex -1;
        while (low <= high) {
            // The unsigned shift keeps the midpoint correct even if low + high overflows int.
            mid = (low + high) >>> 1;
            if (key > keys[mid]) {
                low = mid + 1;
            } else if (key == keys[mid]) {
                return mid;
            } else {
                high = mid -1;
            }
        }
        // mid stays -1 only for an empty range, and -1 then encodes insertion point 0.
        if (mid < 0) {
            return -1;
        } else {
            // mid is the last probe; an absent key belongs just before it if smaller, else just
            // after. Keys {8,12,15}: key 13 ends on 15 and returns -3 (insertion point 2), key 20
            // returns -4 (insertion point 3).
            return -mid - (key < keys[mid] ? 1 : 2);
        }
    }
    
    /**
     * Standard binary search returning the negative insertion point when the
     * key is absent.
     * 
     * @param a
     * @param fromIndex
     * @param toIndex
     * @param key
     * @return
     */
    private static int binarySearch0(int[] a, int fromIndex, int toIndex, int key) {
        int low = fromIndex;
        int high = toIndex -1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int midVal = a[mid];
            
            if (midVal < key) {
                low = mid + 1;
            } else if (midVal > key) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        // not found return negative insertion point
        return -(low + 1);
    }
    
    private void ensureCapacity(int minCapacity) {
        int oldCapacity = keys.length;
        if (minCapacity > oldCapacity) {
            // Grows by half plus one, e.g. 4 to 7 to 11; the +1 lets a capacity of 0 or 1 grow at
            // all.
            int newCapacity = (oldCapacity * 3) / 2 + 1;
            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }
            keys = Arrays.copyOf(keys, newCapacity);
            values = Arrays.copyOf(values, newCapacity);
        }
    }
    
}
