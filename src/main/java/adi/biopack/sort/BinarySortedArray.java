package adi.biopack.sort;

/**
 * Dynamic binary sorted array of distinct integers, a {@link BinarySortedMap}
 * whose keys are its own values.
 *
 */
public class BinarySortedArray extends BinarySortedMap {
    
    public BinarySortedArray() {
        super();
    }
    
    public BinarySortedArray(int capacity) {
        super(capacity);
    }

    /**
     * Adds the value to the array; an existing value is kept once.
     * 
     * @param value
     * @return index of the value
     */
    public int add(int value) {
        return put(value, value);
    }
    
    /**
     * @param value
     * @return first value higher than the given one, -1 if none
     */
    public int higher(int value) {
        return higherKey(value);
    }
    
    /**
     * @param value
     * @return first value lower than the given one, -1 if none
     */
    public int lower(int value) {
        return lowerKey(value);
    }
    
}
