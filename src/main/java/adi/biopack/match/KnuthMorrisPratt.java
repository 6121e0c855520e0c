package adi.biopack.match;

/**
 * This class is an implementation of the Knuth-Morris-Pratt string search
 * algorithm. This algorithm searches for occurrences of a "pattern" in a main
 * "text" by employing the simple observation that when a mismatch occurs, the
 * word itself embodies sufficient information to determine where the next match
 * could begin, thus bypassing re-examination of previously matched characters.
 */
public class KnuthMorrisPratt {

    /**
     * Entry i is the length of the longest proper prefix that is also a suffix of pattern[0..i];
     * "abab" gives [0, 0, 1, 2].
     */
    public static int[] createBasicBorders(String pattern) {
        int[] borders = new int[pattern.length()];
        borders[0] = 0;
        for (int i = 1; i < pattern.length(); i++) {
            int b;
            // Falls back through ever shorter borders until the next character extends one or none
            // is left.
            for (b = borders[i-1]; b > 0 && pattern.charAt(i) != pattern.charAt(b); b=borders[b-1]);
            // With b at 0 this compares against the first character, so a repeated first letter
            // still starts a border of 1.
            if (pattern.charAt(i) == pattern.charAt(b))
                borders[i] = b + 1;
            else
                borders[i] = 0;
        }
        return borders;
    }
    
    public static boolean areCyclicRotations(String firstString, String secondString) {
        // a rotation of the first string of the same length occurs in it written twice
        if (firstString.length() == secondString.length() && stringMatching(firstString+firstString, secondString) >= 0) return true;
        return false;
    }
    
    /**
     * Entry i is the border length of the first i characters, with -1 at 0 meaning "advance in the
     * text"; "abab" gives [-1, 0, 0, 1, 2].
     */
    public static int[] createBorders(String pattern) {
        int[] borders = new int[pattern.length()+1];
        borders[0] = -1;
        for (int i = 0; i < pattern.length(); i++) {
            borders[i+1] = borders[i]+1;
            while (borders[i+1] > 0 && pattern.charAt(i) != pattern.charAt(borders[i+1]-1))
                borders[i+1] = borders[borders[i+1]-1]+1;
        }
        return borders;
    }
    
    /**
     * Returns the start of the first occurrence, or -1 if there is none.
     */
    public static int stringMatching(String text, String pattern) {
        int[] borders = createBorders(pattern);
        int result = -1;
        for (int i=0, j=0; i < text.length();) {
            // j is -1 only after falling back from position 0, so no prefix matches and both
            // indexes move on.
            if ((j < 0) || (text.charAt(i) == pattern.charAt(j))) {
                i++;
                j++;
                if (j >= pattern.length()) {
                    result = i-j;
                    break;
                }
            } else
                j = borders[j];
        }
        return result;
    }
    
    /**
     * Fills the <code>b</code> array based on the occurrence of repetitions in
     * the <code>pattern</code> string to speed up pattern matching after a
     * mismatch.
     */
    public static int[] kmpPreprocess(String pattern) {
        // Builds the same table as createBorders.
        int i, j;
        int[] b = new int[pattern.length() + 1];
        i = 0;
        j = -1;
        b[i] = j;
        
        while (i < pattern.length()) {
            // skip rest if mismatch move index j to least repeating
            // occurrence of substring(0, i)
            while (j >= 0 && pattern.charAt(i) != pattern.charAt(j)) {
                j = b[j];
            }
            i++;
            j++;
            b[i] = j;
        }
        
        return b;
    }
    
    /**
     * Search for occurrences of <code>pattern</code> in <code>text</code>.
     */
    public static void kmpSearch(String text, String pattern) {
        int i = 0;
        int j = 0;
        int[] b = kmpPreprocess(pattern);
        while (i < text.length()) {
            // if mismatch move query index j according to b
            while (j >= 0 && text.charAt(i) != pattern.charAt(j)) {
                j = b[j];
            }
            i++;
            j++;
            if (j == pattern.length()) {
                System.out.println(i - j);
                // Resuming at the border of the whole pattern reports overlapping matches: "aa" in
                // "aaa" prints 0 and 1.
                j = b[j];
            }
        }
    }
    
    /*
       calculate the optimized KMP next table:
       kmpNext[i] is the pattern position at which matching resumes
       after a mismatch at position i (-1 means advance in the text).
    */
    public static int[] preKmp(String pattern) {
        int[] kmpNext = new int[pattern.length() + 1];
        int i = 0, j;
        kmpNext[0] = -1;
        j = kmpNext[i];
        while (i < pattern.length()) {
            while (j > -1 && pattern.charAt(i) != pattern.charAt(j)) {
                j = kmpNext[j];
            }
            ++i;
            ++j;
            // A fallback character equal to the current one would fail again, so it is skipped;
            // "abab" gives [-1, 0, -1, 0, 2]. The length check keeps the last entry as the plain
            // border used after a full match.
            if (i < pattern.length() && pattern.charAt(i) == pattern.charAt(j)) {
                kmpNext[i] = kmpNext[j];
            } else {
                kmpNext[i] = j;
            }
        }
        return kmpNext;
    }
    /**
     * Here i indexes the pattern and j the text; every start is printed, overlaps included.
     */
    public static void searchKMP(String text, String pattern) {
        int[] kmpNext = preKmp(pattern);
        int i = 0, j = 0;
        while (j < text.length()) {
            while (i > -1 && pattern.charAt(i) != text.charAt(j)) {
                i = kmpNext[i];
            }
            ++i;
            ++j;
            if (i >= pattern.length()) {
                System.out.println(j - i);
                i = kmpNext[i];
            }
        }
    }
}
