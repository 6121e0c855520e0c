/*
 * Immutable holder for a matched string, its mismatch count and the start and end indices it
 * spans; toString prints the span length as end - start + 1, so start 3 and end 5 shows x 3.
 */
package adi.biopack.match;

class StringMismatch {
    private final String string;
    private final int mismatches;
    private final int start;
    private final int end;
    
    public StringMismatch(String string, int mismatches, int start, int end) {
        this.string = string;
        this.mismatches = mismatches;
        this.start = start;
        this.end = end;
    }
    
    @Override
    public String toString() {
        return string + " ("+mismatches+") x "+(end-start+1);
    }
    
    public int getMismatches() {
        return mismatches;
    }
    
    public int getEnd() {
        return end;
    }
    
    public int getStart() {
        return start;
    }
    
    public String getString() {
        return string;
    }
}
