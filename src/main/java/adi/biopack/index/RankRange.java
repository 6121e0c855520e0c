/*
 * A mutable inclusive start..end rank interval tagged with a symbol; clone copies all three fields
 * into a new object.
 */
package adi.biopack.index;

/**
 * Bidirectional range object used for search
 */
public class RankRange {
    public char symbol;
    public int start;
    public int end;

    public RankRange clone() {
        RankRange rankRange = new RankRange();
        rankRange.start = start;
        rankRange.end = end;
        rankRange.symbol = symbol;
        return rankRange;
    }
}
