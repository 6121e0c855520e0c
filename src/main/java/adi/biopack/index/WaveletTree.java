/*
 * Builds a wavelet tree over a character sequence and answers rank queries on it.
 * sequenceToBinaryNode counts which alphabet symbols occur. It gives the first half of them,
 * rounded up, to a left child and the rest to a right child, stores each character's side as one
 * bit, and recurses on the two split subsequences. Each BinaryNode keeps its bit vector and the
 * alphabet of symbols that reached it. rank and rankAll walk down from treeRoot, turning a prefix
 * length at one node into the matching prefix length at a child through that node's bit counts.
 */
package adi.biopack.index;

import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharIterator;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.Symbol;

public class WaveletTree {
    /**
     * Left null when the constructor is given a null sequence.
     */
    protected BinaryNode treeRoot;

    public WaveletTree(ICharSequence sequence) {
        if (sequence != null) {
            this.treeRoot = sequenceToBinaryNode(sequence);
        }
    }

    /**
     * Builds the whole subtree for sequence before constructing its own node, so children always
     * exist before their parent's BinaryNode is made.
     */
    protected BinaryNode sequenceToBinaryNode(ICharSequence sequence) {
        // 1. count occurrences of each alphabet symbol
        Alphabet alphabet = sequence.getAlphabet();
        int[] counts = new int[alphabet.size()];
        ICharIterator iterator = sequence.iterator();
        while (iterator.hasNext()) {
            // Every character must belong to the sequence's alphabet; if index returned -1 for
            // one, this increment would throw ArrayIndexOutOfBoundsException.
            counts[alphabet.index(iterator.next())]++;
        }
        
        // posSize is the number of distinct symbols that actually occur, so absent alphabet
        // symbols never get a place in the tree.
        int posSize = 0;
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] > 0)
                posSize++;
        }
        
        Symbol[] symbols = new Symbol[posSize];
        for (int i = 0, j = 0; i < counts.length; i++) {
            if (counts[i] > 0) {
                symbols[j++] = alphabet.getSymbol(i);
            }
        }
        
        // 1.5 construct left and right alphabets and its sum
        int leftSize = posSize / 2 + posSize % 2;
        // leftSize is half the present symbols rounded up: 3 present symbols give 2 on the left
        // and 1 on the right, 4 give 2 and 2. The cursor c is shared: this loop skips absent
        // symbols until leftSize present ones are taken, and the right loop resumes from there, so
        // the halves keep alphabet order and never overlap.
        int leftSum = 0;
        int c = 0;
        Symbol[] leftAlphabetSymbols = new Symbol[leftSize];
        for (int i = 0; i < leftAlphabetSymbols.length; c++) {
            if (counts[c] > 0) {
                leftSum += counts[c];
                leftAlphabetSymbols[i++] = alphabet.getSymbol(c);
            }
        }
        
        // the right alphabet continues where the left one stopped
        int rightSum = 0;
        Symbol[] rightAlphabetSymbols = new Symbol[posSize - leftSize];
        for (int i = 0; i < rightAlphabetSymbols.length; c++){
            if (counts[c] > 0) {
                rightSum += counts[c];
                rightAlphabetSymbols[i++] = alphabet.getSymbol(c);
            }
        }

        Alphabet leftAlphabet = new Alphabet(leftAlphabetSymbols);
        Alphabet rightAlphabet = new Alphabet(rightAlphabetSymbols);
        
        // 2. construct bit vector
        BinaryRankSelectIndex binaryRankSelectIndex = new BinaryRankSelectIndex(leftSum + rightSum);
        
        // generate left and right char sequence
        char[] leftChars = new char[leftSum];
        char[] rightChars = new char[rightSum];
        
        int leftSeq = 0;
        int rightSeq = 0;
        int index = 0;
        iterator = sequence.iterator();
        // Second pass: a set bit marks a character of the right half. Each character is appended
        // to its side's array in sequence order, so its position in the child equals the number of
        // same-side bits before it here.
        while (iterator.hasNext()) {
            char symbol = iterator.next();
            // Only right membership is tested; any other character goes left, which holds because
            // every counted character is in one of the two halves.
            boolean flag = rightAlphabet.index(symbol) != -1;
            binaryRankSelectIndex.set(index++, flag);
            if (flag) {
                rightChars[rightSeq++] = symbol;
            } else {
                leftChars[leftSeq++] = symbol;
            }
        }
        
        // 3. construct children
        BinaryNode leftNode = null;
        // A half with a single symbol gets no child, because this node's bits already separate
        // that symbol's positions and rank answers from them.
        if (leftAlphabetSymbols.length > 1)
            leftNode = sequenceToBinaryNode(new adi.biopack.data.CharSequence("left", leftAlphabet, leftChars));
        BinaryNode rightNode = null;
        if (rightAlphabetSymbols.length > 1)
            rightNode = sequenceToBinaryNode(new adi.biopack.data.CharSequence("right", rightAlphabet, rightChars));
        // special case 
        else if (symbols.length == 3) {
            // With exactly three present symbols the left half holds two and the right one. This
            // leaf's index of rightSum bits is never set, so its rankAll reports its whole prefix
            // length as the one count. It gives rankAll both children to recurse into; otherwise
            // rankAll would take its leaf branch and fill only two of the three slots.
            rightNode = new BinaryNode(new BinaryRankSelectIndex(rightSum), new Alphabet(rightAlphabetSymbols), null, null);
        }
        
        initialize(sequence, counts, symbols);
        
        // The node alphabet holds only present symbols, so index 0 is always the first left
        // symbol, which the leaf case of rank uses.
        return new BinaryNode(binaryRankSelectIndex, new Alphabet(symbols), leftNode, rightNode);
    }
    
    /**
     * Called once per node after its children are built, so a deeper node is passed before its
     * parent; counts is indexed by that node's sequence alphabet and symbols lists its present
     * symbols in order. The body is empty.
     */
    protected void initialize(ICharSequence sequence, int[] counts, Symbol[] symbols) {
        
    }

    /**
     * The node methods take a prefix length, so index + 1 makes the count cover positions 0
     * through index inclusive.
     */
    public int rank(char symbol, int index) {
        return this.treeRoot.rank(symbol, index + 1);
    }
    
    /**
     * Returns one count per present symbol, in alphabet order, for the same inclusive prefix as
     * rank.
     */
    public int[] rankAll(int index) {
        return this.treeRoot.rankAll(index + 1);
    }
    
    public int select(char c, int j) {
        return 0;
    }

    /**
     * A cleared bit sends a position to leftChild and a set bit to rightChild; a side with a
     * single symbol has a null child, except for the three-symbol leaf built above.
     */
    protected class BinaryNode {
        protected BinaryRankSelectIndex binaryRankSelectIndex;
        protected Alphabet alphabet;
        protected BinaryNode leftChild;
        protected BinaryNode rightChild;

        public BinaryNode(BinaryRankSelectIndex binaryRankSelectIndex, Alphabet alphabet, BinaryNode leftChild, BinaryNode rightChild) {
            this.binaryRankSelectIndex = binaryRankSelectIndex;
            // The bit vector is complete before a node is made, so the index is built once here.
            this.binaryRankSelectIndex.createIndex();
            this.alphabet = alphabet;
            this.leftChild = leftChild;
            this.rightChild = rightChild;
        }

        public int size() {
            return this.binaryRankSelectIndex.size();
        }

        private boolean isLeft(char symbol) {
            if (this.leftChild != null && this.leftChild.containsSymbol(symbol)) {
                return true;
            }
            return false;
        }
        
        private boolean isRight(char symbol) {
            if (this.rightChild != null && this.rightChild.containsSymbol(symbol)) {
                return true;
            }
            return false;
        }
        
        private boolean containsSymbol(char symbol) {
            if (this.alphabet.index(symbol) != -1) {
                return true;
            }
            return false;
        }
        
        /**
         * index is a prefix length, and this treats binaryRankSelectIndex.rank(index) as the set
         * bits among it. A left symbol follows the cleared bits, so the child prefix is index
         * minus rank, while a right symbol follows the set bits. Example: bits 0,1,1,0 with index
         * 3 give rank 2, a left prefix of 1 and a right prefix of 2. Without a child for the
         * symbol, alphabet index 0 takes the cleared count, 1 the set count, and a symbol absent
         * here counts 0.
         */
        public int rank(char symbol, int index) {
            int rank = this.binaryRankSelectIndex.rank(index);
            
            // to left child
            if (isLeft(symbol)) {
                rank = index - rank;
                return this.leftChild.rank(symbol, rank);
            }
            else if (isRight(symbol)) {
                return rightChild.rank(symbol, rank);
            }
            else {
                int i = this.alphabet.index(symbol);
                return i == -1 ? 0 : i == 0 ? index - rank : rank;
            }
        }

        /**
         * Splits the prefix as rank does and puts the left child's counts before the right's. A
         * node lacking either child is treated as a leaf: slot 0 gets the cleared-bit count and
         * slot 1, if its alphabet has two symbols, the set-bit count.
         */
        public int[] rankAll(int index) {
            int rank = this.binaryRankSelectIndex.rank(index);
            
            int[] ranks = new int[this.alphabet.size()];
            int start = 0;
            if (this.leftChild != null && this.rightChild != null) {
                int[] left = this.leftChild.rankAll(index - rank);
                System.arraycopy(left, 0, ranks, 0, left.length);
                start += left.length;

                int[] right = this.rightChild.rankAll(rank);
                System.arraycopy(right, 0, ranks, start, right.length);
                start += right.length;
            }
            else {
                ranks[0] = index - rank;
                if (ranks.length > 1)
                    ranks[1] = rank;
            }
            return ranks;
        }
        
        /**
         * Follows the bit at index down the tree, with rank0 or rank1 at index giving the position
         * in the chosen child; a node of at most two symbols answers from the bit alone.
         */
        public char get(int index) {
            boolean b = this.binaryRankSelectIndex.get(index);
            int rank = !b ? this.binaryRankSelectIndex.rank0(index) : this.binaryRankSelectIndex.rank1(index);
            
            if (this.alphabet.size() <= 2) {
                return this.alphabet.symbol(b ? 1 : 0);
            }
            else if (b){
                return rightChild.get(rank);
            }
            else {
                return leftChild.get(rank);
            }
        }

        public Alphabet getAlphabet() {
            return alphabet;
        }
    }
}
