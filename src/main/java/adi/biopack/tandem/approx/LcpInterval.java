/*
 * Holds a tree node with an lcp value, bounds lb and rb, child nodes, a pattern buffer and an
 * integer map, created with at most one child.
 */
package adi.biopack.tandem.approx;

import java.util.ArrayList;
import java.util.TreeMap;

class LcpInterval {
    int lcp;
    int lb, rb;
    ArrayList<LcpInterval> childList;
    StringBuffer pattern;
    TreeMap<Integer, Integer> suffixMap;
    
    public LcpInterval(int lcp, int lb, int rb, LcpInterval childInterval) {
        this.lcp = lcp;
        this.lb = lb;
        this.rb = rb;
        childList = new ArrayList<>();
        // A null childInterval leaves the child list empty rather than storing a null entry.
        if (childInterval != null) {
            childList.add(childInterval);
        }
        suffixMap = new TreeMap<>();
    }
}
