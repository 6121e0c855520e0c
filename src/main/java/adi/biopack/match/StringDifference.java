/*
 * Keeps one row and one column of an edit-distance table between a string grown one symbol at a
 * time and a pattern read from its last character backward. The second constructor extends a
 * previous object by one symbol, and computeDistance lengthens the pattern side in place;
 * getDistance reads the whole-against-whole cell.
 */
package adi.biopack.match;

class StringDifference {
    private final String string;
    /**
     * Distances of each prefix of string against the full pattern, with index 0 for the empty
     * prefix.
     */
    private final int[] column;
    /**
     * Row of distances of string against the last i pattern characters; computeDistance replaces
     * it with an array one longer.
     */
    private int[] distance;
    private final int start; // index of pattern at which string starts to align to pattern 
    private final int end; // index of last character in pattern aligned to string
    private final int level;

    /**
     * Example: pattern "ab" with symbol 'b' gives distance [1, 0, 1], so getDistance returns 1.
     */
    public StringDifference(String pattern, char symbol, int start, int end, int level) {
        this.string = new StringBuilder().append(symbol).toString();
        this.start = start;
        this.end = end;
        this.level = level;
        column = new int[string.length()];
        column[0] = pattern.length();        
        distance = new int[pattern.length()+1];
        distance[0] = 1;
        for (int i=1; i < distance.length; i++) {
            // The pattern is read from its end, so index i pairs the symbol with the i-th
            // character counted from the end.
            int t = symbol==pattern.charAt(pattern.length()-i) ? 0 : 1; 
            distance[i] = Math.min(i-1+t, Math.min(i+1, distance[i-1]+1));
        }
    }

    public StringDifference(StringDifference previous, String pattern, char symbol, int start, int end) {
        this.string = new StringBuilder(previous.string).append(symbol).toString();
        this.start = start;
        this.end = end;
        this.level = previous.level+1;
        column = new int[string.length()];
        column[0] = previous.column[0] + 1;        
        for (int i=1; i < column.length; i++) {
            int t = string.charAt(i-1)==pattern.charAt(0) ? 0 : 1; 
            column[i] = Math.min(previous.column[i-1]+t, column[i-1]+1);
            // The previous column is one shorter, so its missing last cell comes from the previous
            // row's final entry, which also holds the previous string against the full pattern.
            if (i < previous.column.length) column[i] = Math.min(previous.column[i]+1, column[i]); 
            else column[i] = Math.min(previous.distance[previous.distance.length-1]+1, column[i]);            
        }
        
        distance = new int[pattern.length()+1];
        distance[0] = previous.distance[0] + 1;
        for (int i=1; i < distance.length; i++) {
            int t = symbol==pattern.charAt(pattern.length()-i) ? 0 : 1; 
            distance[i] = Math.min(previous.distance[i-1]+t, distance[i-1]+1);
            // Past the end of the previous row, the entry above is taken from this object's last
            // column cell.
            if (i < previous.distance.length) distance[i] = Math.min(previous.distance[i]+1, distance[i]); 
            else distance[i] = Math.min(column[column.length-1]+1, distance[i]);            
        }
    }
    
    /**
     * Adds one pattern character: column is recomputed from a copy of itself, and distance gains
     * one entry for the longer pattern.
     */
    public void computeDistance(char pattern) {
        // The old whole-string distance, used below as the diagonal neighbour of the new last
        // cell.
        int dist = column[column.length-1];

        // The copy is needed because column is overwritten in place while each cell still reads
        // the old values.
        int[] previous = column.clone();
        column[0] = column[0] + 1;        
        for (int i=1; i < column.length; i++) {
            int t = string.charAt(i-1)==pattern ? 0 : 1; 
            column[i] = Math.min(previous[i-1]+t, column[i-1]+1);
            if (i < column.length) column[i] = Math.min(previous[i]+1, column[i]); 
        }
        
        int temp[] = new int[distance.length+1];
        System.arraycopy(distance, 0, temp, 0, distance.length);
        distance = temp;
        // The diagonal step compares the new pattern character with the last appended symbol.
        int t = string.charAt(string.length()-1)==pattern ? 0 : 1;
        int i = distance.length-1;
        distance[i] = Math.min(column[column.length-1]+1, Math.min(dist+t, distance[i-1]+1));
    }
    
    public int getEnd() {
        return end;
    }
    
    public int getStart() {
        return start;
    }
    
    public int getDistance() {
        return distance[distance.length-1];
    }
    
    public int getLevel() {
        return level;
    }
    
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(string);
        // Symbols are appended while the pattern is read backward, so reversing prints them in
        // forward order before the distance row.
        buffer = buffer.reverse();
        buffer.append(" [");
        String separator = "";
        for (int i=0; i < distance.length; i++) {
            buffer.append(separator).append(distance[i]);
            separator = ", ";
        }
        buffer.append("]");
        return buffer.toString();
    }
    
}
