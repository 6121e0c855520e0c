/*
 * Holds a motif as a first pattern plus similar patterns, each with an occurrence count, and turns
 * them into position matrices over A, C, G and T. The chain runs from counts to frequencies, then
 * to frequencies corrected with a pseudocount, then to natural-log weights against a uniform 0.25
 * background, then to those weights scaled by 100 into integers. Every matrix method rebuilds this
 * chain from the stored patterns on each call, so a pattern added later changes all later results.
 * The per-position and per-sequence counters are separate arrays that must be sized with
 * initPositionOccurrence or initSequenceScore before they are written or read.
 */
package adi.biopack.app.mirna;

import adi.biopack.data.Alphabet;
import adi.biopack.data.Symbol;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

public class Motif {

    private static final Alphabet alphabet = new Alphabet(new Symbol[] {Symbol.A, Symbol.C, Symbol.G, Symbol.T});

    /**
     * Runs parallel to patternsOccurrences, so entry i of each list belongs together. Entry 0 is
     * the constructor's pattern, which getPattern returns and whose length sets the width of every
     * matrix.
     */
    private final ArrayList<String>  patterns            = new ArrayList<String>();

    private final ArrayList<Integer> patternsOccurrences = new ArrayList<Integer>();

    /**
     * Uniform split of the pseudocount in getCorrectedFrequencyMatrix; entry i belongs to the
     * symbol with alphabet index i.
     */
    private final static float[]     residueProbabilities = {0.25f, 0.25f, 0.25f, 0.25f};

    private int                      randomOccurrences;

    private int                      countedOccurrences;

    /**
     * Stays null until initPositionOccurrence is called, so addPositionOccurrence and both getters
     * throw NullPointerException before that.
     */
    private int[]                    positionOccurrences;

    private int[]                    sequenceScore;

    public Motif(String pattern, int occurrences) {
        // save pattern
        patterns.add(pattern);
        // save occurrences of given pattern
        patternsOccurrences.add(occurrences);
    }

    public String getPattern() {
        return patterns.get(0);
    }

    /**
     * Duplicates are kept as separate entries, so adding the same pattern twice adds both counts
     * into the same cells: in testPWM, taa added with 1 and with 6 gives 7.
     */
    public void addSimilarPattern(String pattern, int occurrences) {
        patterns.add(pattern);
        patternsOccurrences.add(occurrences);
    }

    public void setCountedOccurrences(int occurrences) {
        this.countedOccurrences = occurrences;
    }

    public int getCountedOccurrences() {
        return this.countedOccurrences;
    }

    /**
     * Replaces any earlier array, so calling this again resets every position count to zero.
     */
    public void initPositionOccurrence(int positions) {
        // init the table of space for the result
        positionOccurrences = new int[positions];
    }

    public void addPositionOccurrence(int position) {
        positionOccurrences[position]++;
    }

    /**
     * Each pattern adds its occurrence count, not 1, to the row of its symbol in each column. Each
     * pattern is read up to its own length, so patterns are expected to be as long as the first.
     * For aat:1, aac:1, ata:1, taa:1 and taa:6, column 0 holds a=3 and t=7.
     */
    public int[][] getCountMatrix() {
        int[][] countMatrix = new int[alphabet.size()][];
        for (int i = 0; i < countMatrix.length; i++) {
            countMatrix[i] = new int[getPattern().length()];
        }
        for (int i = 0; i < patterns.size(); i++) {
            String pattern = patterns.get(i);
            for (int j = 0; j < pattern.length(); j++) {
                char symbol = pattern.charAt(j);
                int index = alphabet.index(symbol);
                countMatrix[index][j] += patternsOccurrences.get(i);
            }
        }
        return countMatrix;
    }

    public float[][] getFrequencyMatrix() {
        float[][] frequencyMatrix = new float[alphabet.size()][];
        for (int i = 0; i < frequencyMatrix.length; i++) {
            frequencyMatrix[i] = new float[getPattern().length()];
        }
        int[][] countMatrix = getCountMatrix();
        // The divisor is the total of all pattern counts, so each column sums to 1; in the
        // example, t in column 0 gets 7 / 10 = 0.7.
        int allOccurrences = getPatternsOccurrences();
        for (int i = 0; i < frequencyMatrix.length; i++) {
            for (int j = 0; j < frequencyMatrix[i].length; j++) {
                frequencyMatrix[i][j] = countMatrix[i][j] / (float) allOccurrences; // divided by all occurrences
            }
        }
        return frequencyMatrix;
    }

    public float[][] getCorrectedFrequencyMatrix() {
        float[][] correctedFrequencyMatrix = new float[alphabet.size()][];
        for (int i = 0; i < correctedFrequencyMatrix.length; i++) {
            correctedFrequencyMatrix[i] = new float[getPattern().length()];
        }
        // A pseudocount of one observation, spread over the symbols by residueProbabilities, keeps
        // every cell above zero. For example, t in column 0 becomes (7 + 0.25) / (10 + 1) ≈ 0.659,
        // and a symbol never seen gets (0 + 0.25) / 11 ≈ 0.023.
        int k = 1;
        int[][] countMatrix = getCountMatrix();
        int allOccurrences = getPatternsOccurrences();
        for (int i = 0; i < correctedFrequencyMatrix.length; i++) {
            for (int j = 0; j < correctedFrequencyMatrix[i].length; j++) {
                // divided by all occurrences
                correctedFrequencyMatrix[i][j] = (countMatrix[i][j] + (k * residueProbabilities[i])) / (allOccurrences + k);
            }
        }
        return correctedFrequencyMatrix;
    }

    public float[][] getWeightMatrix() {
        float[][] weightMatrix = new float[alphabet.size()][];
        for (int i = 0; i < weightMatrix.length; i++) {
            weightMatrix[i] = new float[getPattern().length()];
        }
        // A weight is positive where a symbol is more frequent than chance: in the example,
        // ln(0.659 / 0.25) ≈ 0.97 and ln(0.023 / 0.25) ≈ -2.40.
        float[][] correctedFrequencyMatrix = getCorrectedFrequencyMatrix();
        for (int i = 0; i < weightMatrix.length; i++) {
            for (int j = 0; j < weightMatrix[i].length; j++) {
                // logarithm of the ratio to the background probability
                weightMatrix[i][j] = (float) Math.log(correctedFrequencyMatrix[i][j] / 0.25f);
            }
        }
        return weightMatrix;
    }

    /**
     * convert float weight matrix weights to integer.
     */
    private int[][] getWeightMatrixInteger() {
        float[][] weightMatrix = getWeightMatrix();
        int[][] weightMatrixInteger = new int[weightMatrix.length][];
        for (int i = 0; i < weightMatrixInteger.length; i++) {
            weightMatrixInteger[i] = new int[weightMatrix[i].length];
            // Finite weights keep two decimals as hundredths, with halves rounded away from zero:
            // 0.9694 becomes 97 and -2.398 becomes -240.
            for (int j = 0; j < weightMatrixInteger[i].length; j++) {
                // An infinite log is replaced by a fixed large negative score, so integer sums
                // stay finite.
                if (Float.isInfinite(weightMatrix[i][j])) {
                    weightMatrixInteger[i][j] = -1000000;
                } else {
                    // precise - 2 decimal places
                    weightMatrixInteger[i][j] = new BigDecimal(weightMatrix[i][j] * 100.0f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                }
            }
        }
        return weightMatrixInteger;
    }

    public float[] getIntermediateThresholds() {
        float[] intermediateThresholds = new float[getPattern().length()];
        // sum of logarithms scores
        float[][] weightMatrix = getWeightMatrix();
        // search maximals in each position
        for (int i = 0; i < intermediateThresholds.length; i++) {
            // Starting at negative infinity lets any value in the column replace it.
            float maxScore = Float.NEGATIVE_INFINITY;
            for (int j = 0; j < alphabet.size(); j++) {
                if (weightMatrix[j][i] > maxScore) {
                    maxScore = weightMatrix[j][i];
                }
            }
            intermediateThresholds[i] = maxScore;
        }
        // sum up intermediate thresholds
        for (int i = 0; i < intermediateThresholds.length; i++) {
            // This pass turns the column maxima into suffix sums in place. Entry i reads only
            // entries i and beyond, and because i rises those entries still hold unmodified
            // maxima. Maxima 2, 1, 3 become 6, 4, 3: the best total that the remaining columns can
            // still add.
            float intermediateThreshold = 0;
            for (int j = i; j < intermediateThresholds.length; j++) {
                intermediateThreshold += intermediateThresholds[j];
            }
            intermediateThresholds[i] = intermediateThreshold;
        }
        return intermediateThresholds;
    }

    public String toString() {
        return getPattern();
    }

    /**
     * Writes every stored pattern as pattern:count followed by ", ", including after the last one.
     */
    public String print() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < patterns.size(); i++) {
            buffer.append(patterns.get(i)).append(":").append(patternsOccurrences.get(i)).append(", ");
        }
        return buffer.toString();
    }

    /**
     * Total over all stored patterns; it is the denominator of both frequency matrices.
     */
    public int getPatternsOccurrences() {
        int allOccurrences = 0;
        for (int i = 0; i < patternsOccurrences.size(); i++) {
            allOccurrences += patternsOccurrences.get(i);
        }
        return allOccurrences;
    }

    public void setRandomOccurrences(int occurrences) {
        this.randomOccurrences = occurrences;
    }

    public int getRandomOccurrences() {
        return randomOccurrences;
    }

    /**
     * Returns a copy, so callers can change the result without touching the counters.
     */
    public int[] getAllPositionOccurrences() {
        int[] occurrences = new int[positionOccurrences.length];
        for (int i = 0; i < occurrences.length; i++) {
            occurrences[i] = positionOccurrences[i];
        }
        return occurrences;
    }

    public int getPositionOccurrences() {
        int occurrences = 0;
        for (int i = 0; i < positionOccurrences.length; i++) {
            occurrences += positionOccurrences[i];
        }
        return occurrences;
    }

    public Alphabet getAlphabet() {
        return alphabet;
    }

    /**
     * The generator repeats patterns, so the LinkedHashSet drops repeats while keeping first-seen
     * order. A difference of zero or less gives an empty list, not the pattern itself. For acg
     * with a difference of 1, the 12 generated strings hold acg three times and yield 10 distinct
     * patterns.
     */
    public Collection<String> getSimilarPatterns(int difference) {
        if (difference > 0) {
            return new LinkedHashSet<String>(generateSimilarPatterns(getPattern(), 0, difference));
        } else {
            return new ArrayList<String>(0);
        }
    }

    /**
     * Each position from index onward is set to every alphabet symbol, its own included, so the
     * unchanged pattern is produced too. The recursion restarts at the same position i with one
     * change fewer, which lets a position change twice; this is why results repeat.
     */
    private Collection<String> generateSimilarPatterns(String pattern, int index, int difference) {
        ArrayList<String> patterns = new ArrayList<String>();
        // alter one by one character in positions from the current one
        for (int i = index; i < pattern.length(); i++) {
            StringBuilder builder = new StringBuilder(pattern);
            for (int j = 0; j < alphabet.size(); j++) {
                // alter
                builder.setCharAt(i, alphabet.symbol(j));
                // if the difference is bigger than one, create also patterns from the pattern with one altered character
                if (difference > 1) {
                    patterns.addAll(generateSimilarPatterns(builder.toString(), i, difference - 1));
                }
                // add altered pattern to result patterns.
                patterns.add(builder.toString());
            }
        }
        return patterns;
    }

    /**
     * Replaces any earlier array, so calling this again resets every sequence score to zero.
     */
    public void initSequenceScore(int sequences) {
        // init the table of space for the result
        sequenceScore = new int[sequences];
    }

    public void setSequenceScore(int sequence, int score) {
        sequenceScore[sequence] = score;
    }

    public int getSequenceScore(int sequence) {
        return sequenceScore[sequence];
    }

    /**
     * With "log", the stored score is read as hundredths, matching getWeightMatrixInteger, so 97
     * prints as 0.97. Any other weight prints the plain integer.
     */
    public String getSequenceScoreString(int sequence, String weight) {
        if ("log".equals(weight)) {
            // precise - 2 decimal places
            return (new BigDecimal(getSequenceScore(sequence)).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).toString());
        } else {
            return "" + getSequenceScore(sequence);
        }
    }

    /**
     * Only "log" selects the scaled log weights; any other value, null included, gives raw counts.
     */
    public int[][] getPositionWeightMatrix(String type) {
        if ("log".equals(type)) {
            return getWeightMatrixInteger();
        } else {
            return getCountMatrix();
        }
    }

    /**
     * Scores each stored pattern by summing the matrix cells of its symbols column by column, and
     * keeps the lowest. The constructor always stores one pattern, so Integer.MAX_VALUE is never
     * returned.
     */
    public int getMinimumPatternScore(int[][] positionWeightMatrix) {
        int minimumScore = Integer.MAX_VALUE;
        for (int i = 0; i < patterns.size(); i++) {
            String pattern = patterns.get(i);
            int score = 0;
            for (int j = 0; j < pattern.length(); j++) {
                char symbol = pattern.charAt(j);
                int index = alphabet.index(symbol);
                score += positionWeightMatrix[index][j];
            }
            if (score < minimumScore) {
                minimumScore = score;
            }
        }
        return minimumScore;
    }


    /**
     * Integer version of getIntermediateThresholds for a matrix the caller passes in, such as one
     * from getPositionWeightMatrix; like it, it returns suffix sums of column maxima.
     */
    public int[] getIntermediateMaximalScores(int[][] positionWeightMatrix) {
        int[] intermediateMaximalScores = new int[getPattern().length()];
        // search maximals in each position
        for (int i = 0; i < intermediateMaximalScores.length; i++) {
            int maxScore = Integer.MIN_VALUE;
            for (int j = 0; j < alphabet.size(); j++) {
                if (positionWeightMatrix[j][i] > maxScore) {
                    maxScore = positionWeightMatrix[j][i];
                }
            }
            intermediateMaximalScores[i] = maxScore;
        }
        // sum up intermediate thresholds
        for (int i = 0; i < intermediateMaximalScores.length; i++) {
            int intermediateThreshold = 0;
            for (int j = i; j < intermediateMaximalScores.length; j++) {
                intermediateThreshold += intermediateMaximalScores[j];
            }
            intermediateMaximalScores[i] = intermediateThreshold;
        }
        return intermediateMaximalScores;
    }
}
