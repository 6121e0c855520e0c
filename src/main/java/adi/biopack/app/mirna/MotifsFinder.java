/*
 * Finds over-represented motifs of a fixed length in a set of FASTA sequences and writes them to
 * result files. performDiscovery drives a fixed pipeline. It loads and trims the sequences, counts
 * every exact pattern into an array indexed by a base-4 key, groups each pattern with its similar
 * patterns and keeps the best-supported groups. Each group's weight matrix is then scored against
 * a compressed index of the real sequences and against one of a random sequence drawn from the
 * observed symbol frequencies. Motifs that pass the real-to-random ratio and the spread across
 * sequences are sorted and saved. loadSequences must run first, because it rebases sequenceBegin
 * and sequenceEnd, which the later scan uses to size its per-position counts.
 */
package adi.biopack.app.mirna;

import adi.biopack.app.InputParam;
import adi.biopack.app.ParamsParser;
import adi.biopack.bwt.index.ICompressedIndex;
import adi.biopack.bwt.index.WaveletTreeIndex;
import adi.biopack.data.Alphabet;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.Symbol;
import adi.biopack.data.util.AlphabetFactory;
import adi.biopack.data.util.SequenceFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class MotifsFinder {
    
	protected static Logger LOGGER = Logger.getLogger(MotifsFinder.class);
    private final String inputFileName;
    /**
     * Not final because the constructor may derive it from the input name; saveResultData and
     * saveMatrixResultData append their own extensions to it.
     */
    private String outputFileName;
    private final int motifLength;
    private final int similarity;
    /**
     * sequenceBegin and sequenceEnd start as the command-line window and are rebased by
     * loadSequences to 0 and a trimmed length, so later code treats sequenceEnd as a length, not a
     * column.
     */
    private int sequenceBegin;
    private int sequenceEnd;
    /**
     * sequencesToLoad, patternsToAnalyze and reportedMotifs use Integer.MAX_VALUE, their
     * registered default, to mean no limit.
     */
    private final int sequencesToLoad;
    private final int patternsToAnalyze;
    /**
     * Size of the random sequence relative to the total loaded length; counted occurrences are
     * multiplied by it so they compare with counts taken from the random text.
     */
    private final float randomRatio;
    private final String separator;
    /**
     * Fraction of sequences that must contain at least one hit for searchOverRepresentedMotifs to
     * keep a motif.
     */
    private final float distinctDeviation;
    /**
     * Minimum factor by which scaled real occurrences must reach random occurrences for a motif to
     * qualify.
     */
    private final int randomDeviation;
    /**
     * Either "log" or "cnt", as the validator in main allows; it is passed to every weight-matrix
     * and score call.
     */
    private final String weightMatrixType;
    private final int reportedMotifs;
    
    public MotifsFinder(ParamsParser paramsParser) {
        
        inputFileName = paramsParser.getStringParameter("i");
        outputFileName = paramsParser.getStringParameter("o");
        
        // The registered default for o is the literal "-i", which means the name is derived from
        // the input file. "reads.fasta" becomes "reads", and saving then writes reads.out,
        // reads.occ, reads.pwm and reads.mtx; names with other endings are used whole.
        if ("-i".equals(outputFileName)) {
            outputFileName = inputFileName;
            if (inputFileName.endsWith(".fa")) {
                outputFileName = inputFileName.substring(0, inputFileName.indexOf(".fa"));
            } else if (inputFileName.endsWith(".fasta")) {
                outputFileName = inputFileName.substring(0, inputFileName.indexOf(".fasta"));
            } else {
                outputFileName = inputFileName;
            }
        }

        // b and e are read here but are rewritten by loadSequences after trimming.
        sequenceBegin = paramsParser.getIntParameter("b");
        sequenceEnd = paramsParser.getIntParameter("e");
        motifLength = paramsParser.getIntParameter("m");
        similarity = paramsParser.getIntParameter("s");
        
        sequencesToLoad = paramsParser.getIntParameter("n");
        patternsToAnalyze = paramsParser.getIntParameter("p");
        randomRatio = paramsParser.getFloatParameter("r");
        separator = paramsParser.getStringParameter("t");
        distinctDeviation = paramsParser.getFloatParameter("d");
        randomDeviation = paramsParser.getIntParameter("v");
        weightMatrixType = paramsParser.getStringParameter("x");
        reportedMotifs = paramsParser.getIntParameter("f");
        
    }
    
    public static void main(String[] args) {
        
        // A log4j.configuration file in the working directory takes effect if present; otherwise
        // the root logger is switched off and the timing and memory messages are silent.
        File conf = new File("log4j.configuration");
        if (conf.exists()) {
            PropertyConfigurator.configure("log4j.configuration");
        } else {
            Properties properties = new Properties();
            properties.put("log4j.rootLogger", "OFF");
            PropertyConfigurator.configure(properties);
        }
        LOGGER.info("LOGGER configured");
    	
        ParamsParser paramsParser = new ParamsParser(false);
        
        // Parameters flagged true are required; the rest fall back to the defaults given.
        paramsParser.addParameter("i", "input_file", "input file name", true);
        paramsParser.addParameter("m", "motif_length", "length of the motif", true);
        paramsParser.addParameter("s", "motif_similarity", "number of similar nucleotides", true);
        paramsParser.addParameter("b", "sequence_begin", "begin of subsequence to analyze (default: 0)", 0);
        paramsParser.addParameter("e", "sequence_end", "end of subsequence to analyze (default: all)", Integer.MAX_VALUE);
        paramsParser.addParameter("n", "sequences_loaded", "number of loaded sequences (default: all)", Integer.MAX_VALUE);
        paramsParser.addParameter("p", "patterns_analyzed", "number of analyzed patterns (default: all)", Integer.MAX_VALUE);
        paramsParser.addParameter("r", "random_ratio", "random sequence ratio (default: 1.0)", 1f);
        paramsParser.addParameter("o", "output_file", "output file name (default: input file + '.out')", "-i");
        paramsParser.addParameter("t", "separator_symbol", "output file separator (default: tab)", "\t");
        paramsParser.addParameter("d", "deviation_level", "level of distinct occurrences deviation (default: 0.05)", 0.05f);
        paramsParser.addParameter("v", "random_deviation", "level of random occurrences deviation (default: 5)", 5);
        
        // Accepts only "log" or "cnt"; the chosen value later picks how weight matrices are built
        // and how saveResultData prints them.
        InputParam weightMatrixParam = new InputParam("x", "weight_matrix", "type of weight matrix used for calculation (default: log)") {
            
            @Override
            public boolean isValueCorrect(Object value) {
                
                if (!"log".equals(value) && !"cnt".equals(value)) {
                    return false;
                }
                return true;
            }
        };
        paramsParser.addParameter(weightMatrixParam, "log");
        paramsParser.addParameter("f", "reported_motifs", "number of reported sequences (default: all)", Integer.MAX_VALUE);
        
        // A parse or validation failure prints the message and usage to standard error and returns
        // without running discovery.
        try {
            
            paramsParser.parseArguments(args);
        
        } catch (Exception e) {
            
            System.err.println("\n" + e.getMessage());
            System.err.println("\nUsage:\n\tjava -Xmx1g -jar MotifSearch.jar [parameters]\n");
            System.err.println("supported parameters: ");
            System.err.println(paramsParser.printSupportedParameters());
            System.err.println("Example:\n\tjava -Xmx1g -jar MotifSearch.jar -i test.fa -m 7 -s 6 -b 0 -e 100");
            System.err.println(" ");
            return;
        }
        
        long begin = System.currentTimeMillis();
        
        MotifsFinder motifsFinder = new MotifsFinder(paramsParser);
        motifsFinder.performDiscovery();

        LOGGER.info("total discovery time = " + (System.currentTimeMillis() - begin) + " [ms]");
    }

    /**
     * Runs the stages in order, each feeding the next, and logs the timing and post-GC heap use of
     * each stage. The Motif objects from createTopRepresentedMotifs are updated in place by the
     * counting stages before they are filtered, rescanned and saved.
     */
    public void performDiscovery() {
        
    	long begin = System.currentTimeMillis();
        Collection<ICharSequence> sequences = loadSequences(sequencesToLoad);
        LOGGER.info(sequences.size() + " sequences loaded in " + (System.currentTimeMillis() - begin) + " [ms]");
        
        begin = System.currentTimeMillis();
        // Indexed by patternToKey, this holds exact counts for every length-m pattern in 4^m
        // entries, so m = 10 already needs 1048576 ints.
        int[] patternsOccurrences = countPatternsOccurrences(sequences);
        LOGGER.info(patternsOccurrences.length + " patterns counted in " + (System.currentTimeMillis() - begin) + " [ms]");
        
        begin = System.currentTimeMillis();
        // Counted in genomic-alphabet index order, so the probabilities line up with the alphabet
        // that countRandomMotifOccurrences hands to the random generator.
        int[] symbolOccurrences = countSymbolOccurrences(sequences);
        float[] residueProbabilities = calculateProbabilities(symbolOccurrences);
        LOGGER.info("symbols counted in " + (System.currentTimeMillis() - begin) + " [ms]");
        
        Runtime runtime = Runtime.getRuntime();
        System.gc();
        LOGGER.info("memory usage: " + ((runtime.totalMemory() - runtime.freeMemory()) / (1024*1024)) + " [MB]");
        
        begin = System.currentTimeMillis();
        Collection<Motif> topMotifs = createTopRepresentedMotifs(patternsOccurrences);
        LOGGER.info(topMotifs.size() + " top motifs created in " + (System.currentTimeMillis() - begin) + " [ms]");
        System.gc();
        LOGGER.info("memory usage: " + ((runtime.totalMemory() - runtime.freeMemory()) / (1024*1024)) + " [MB]");
        
        begin = System.currentTimeMillis();
        countRealMotifOccurrences(topMotifs, sequences);
        LOGGER.info("real motif occurrences counted in " + (System.currentTimeMillis() - begin) + " [ms]");
        System.gc();
        LOGGER.info("memory usage: " + ((runtime.totalMemory() - runtime.freeMemory()) / (1024*1024)) + " [MB]");
        
        begin = System.currentTimeMillis();

        // determine sequence set size
        int totalLength = 0;
        // The random text is sized from the summed trimmed lengths: 100000 loaded symbols with r =
        // 0.5 give a 50000-symbol random sequence.
        for (ICharSequence sequence : sequences) {
            totalLength += sequence.length();
        }

        LOGGER.info("random sequence ratio = " + randomRatio + " and size = " + (int)(totalLength * randomRatio));

        countRandomMotifOccurrences(topMotifs, (int)(totalLength * randomRatio), residueProbabilities);
        
        LOGGER.info("random motif occurrences counted in " + (System.currentTimeMillis() - begin) + " [ms]");
        System.gc();
        LOGGER.info("memory usage: " + ((runtime.totalMemory() - runtime.freeMemory()) / (1024*1024)) + " [MB]");
        
        begin = System.currentTimeMillis();
        // The cast holds because createTopRepresentedMotifs returns an ArrayList. Order is
        // descending by scaled real over random count, compared in truncated thousandths: counted
        // 50, random 10, r = 1 gives 5000 and sorts ahead of counted 120, random 30 at 4000.
        // Ratios within a thousandth compare equal, and random counts are at least 1.
        Collections.sort((ArrayList<Motif>) topMotifs, new Comparator<Motif>() {

            @Override
            public int compare(Motif motif1, Motif motif2) {
                
            	float r1 = 1000.0f * (motif1.getCountedOccurrences() * randomRatio / motif1.getRandomOccurrences());
                float r2 = 1000.0f * (motif2.getCountedOccurrences() * randomRatio / motif2.getRandomOccurrences());
                
                return ((int) r2 - (int) r1);
            }
        });
        
        // Capacity hint only; the loop below stops on its own once reportedMotifs entries are
        // taken.
        ArrayList<Motif> overRepresentedMotifs = new ArrayList<Motif>((reportedMotifs != Integer.MAX_VALUE) ? reportedMotifs : 10);
        
        // Walks in ratio order and keeps motifs whose scaled real count is at least
        // randomDeviation times the random count: with v = 5 and r = 1, counted 50 against random
        // 10 qualifies and counted 49 does not.
        for (Motif motif : topMotifs) {
            if (motif.getCountedOccurrences() * randomRatio >= motif.getRandomOccurrences() * randomDeviation) {
                overRepresentedMotifs.add(motif);
                if (overRepresentedMotifs.size() == reportedMotifs) {
                    break;
                }
            }
        }

        LOGGER.info(overRepresentedMotifs.size() + " motifs qualified in " + (System.currentTimeMillis() - begin) + " [ms]");
        System.gc();
        LOGGER.info("memory usage: " + ((runtime.totalMemory() - runtime.freeMemory()) / (1024*1024)) + " [MB]");
        
        // The braces only scope resultMotifs.
        begin = System.currentTimeMillis();{
            
        	// Rescans the sequences directly to record per-position hits and per-sequence best
        	// scores, dropping motifs found in too few sequences.
        	ArrayList<Motif> resultMotifs = searchOverRepresentedMotifs(sequences, overRepresentedMotifs);
            LOGGER.info(resultMotifs.size() + " over-represented motifs searched in " + (System.currentTimeMillis() - begin) + " [ms]");
            
            // Sorted again with the same ratio rule, so .out, .occ, .pwm and .mtx all list motifs
            // in this order.
            Collections.sort(resultMotifs, new Comparator<Motif>() {
               
                @Override
                public int compare(Motif motif1, Motif motif2) {
                    
                	float r1 = 1000.0f * (motif1.getCountedOccurrences() * randomRatio / motif1.getRandomOccurrences());
                    float r2 = 1000.0f * (motif2.getCountedOccurrences() * randomRatio / motif2.getRandomOccurrences());
                    
                    return ((int) r2 - (int) r1);
                }
            });

            // FileWriter opens without append, so both writers replace existing files with the
            // same base name.
            saveResultData(outputFileName, resultMotifs);
            saveMatrixResultData(outputFileName, sequences, resultMotifs);
        }
    }

    /**
     * Builds one Motif per possible pattern key and merges in the counts of its similar patterns.
     * It keeps the patternsToAnalyze motifs with the largest getPatternsOccurrences and returns
     * them largest first.
     */
    private Collection<Motif> createTopRepresentedMotifs(int[] patternsOccurrences) {
        
    	int initialCapacity = (patternsToAnalyze != Integer.MAX_VALUE) ? patternsToAnalyze : 100;
        // Min-heap on getPatternsOccurrences, so the head is the weakest motif kept so far and is
        // the one that gets replaced.
        PriorityQueue<Motif> motifsQueue = new PriorityQueue<Motif>(initialCapacity, new Comparator<Motif>() {
            
            @Override
            public int compare(Motif motif1, Motif motif2) {
                
                return (motif1.getPatternsOccurrences() - motif2.getPatternsOccurrences());
            }
        });
        
        // Every key from 0 to 4^m - 1 is visited, including patterns never seen, since a pattern
        // with zero exact hits can still gather counts from similar ones.
        for (int i = 0; i < patternsOccurrences.length; i++) {
            
            Motif motif = new Motif(keyToPattern(i), patternsOccurrences[i]);
            
            // motifLength - similarity is the argument given to getSimilarPatterns. The pattern
            // itself is skipped because its own count already went to the constructor, and similar
            // patterns with no hits are not added.
            Collection<String> patterns = motif.getSimilarPatterns(motifLength - similarity);
            for (String pattern : patterns) {
                if (!pattern.equals(motif.getPattern())) {
                    int key = patternToKey(pattern);
                    if (patternsOccurrences[key] > 0) {
                        motif.addSimilarPattern(pattern, patternsOccurrences[key]);
                    }
                }
            }
            
            // Motifs with no support at all never enter the queue.
            if (motif.getPatternsOccurrences() != 0) {
            	
                // Once the queue is full, a new motif replaces the head only when strictly larger,
                // so on ties the earlier, lower key stays. With p = 0 the empty queue counts as
                // full and element() throws NoSuchElementException.
                if (motifsQueue.size() == patternsToAnalyze) {
                    Motif headMotif = motifsQueue.element();
                    if (motif.getPatternsOccurrences() > headMotif.getPatternsOccurrences()) {
                        motifsQueue.remove();
                        motifsQueue.add(motif);
                    }
                } else {
                    motifsQueue.add(motif);
                }
            }
        }
        
        // Draining the heap yields ascending order; reversing puts the strongest motif first.
        ArrayList<Motif> topMotifs = new ArrayList<Motif>();
        
        while (!motifsQueue.isEmpty()) {
            topMotifs.add(motifsQueue.remove());
        }
        
        Collections.reverse(topMotifs);
        return topMotifs;
    }

    /**
     * Inverse of patternToKey: writes key as motifLength base-4 digits, using A, C, G, T for
     * digits 0 to 3 in the order listed. With m = 3, key 6 gives digits 2, 1, 0, i.e. "GCA".
     * Digits beyond motifLength are dropped.
     */
    private String keyToPattern(int key) {
        
    	Symbol[] symbols = { Symbol.A, Symbol.C, Symbol.G, Symbol.T };
        // The symbol array order must match the one in patternToKey, or keys and patterns stop
        // round-tripping.
        Alphabet alphabet = new Alphabet(symbols);
        StringBuilder patternBuilder = new StringBuilder();
        
        int base = 4;
        
        // least significant digit first, matching patternToKey
        for (int i = 0; i < motifLength; i++) {
            
            int index = key % base;
            key /= base;
            patternBuilder.append(alphabet.symbol(index));
        }
        
        return patternBuilder.toString();
    }

    /**
     * Slides a window of motifLength over each sequence and counts the key of every complete
     * window. A special symbol empties the window, so no counted pattern spans one: with m = 3,
     * "ACGNTTA" counts ACG and TTA only. Dropping the oldest character after each count leaves m -
     * 1 characters, so overlapping windows are all counted.
     */
    private int[] countPatternsOccurrences(Collection<ICharSequence> sequences) {
        
    	// Math.pow returns a double that is cast, so 4^m must fit both an int and the heap.
    	int[] patternsOccurrences = new int[(int) Math.pow(4, motifLength)];
        
        for (ICharSequence sequence : sequences) {
            
        	Alphabet alphabet = sequence.getAlphabet();
            StringBuffer window = new StringBuffer(motifLength);
            
            for (int i = 0; i < sequence.length(); i++) {
                
                // Maps the raw character back to its Symbol through the sequence's own alphabet to
                // learn whether it is special.
                Symbol symbol = alphabet.getSymbol(alphabet.index(sequence.symbolAt(i)));
                
                if (symbol.isSpecial()) {
                    window.delete(0, window.length());
                } else {
                    window.append(symbol.toChar());
                    
                    if (window.length() == motifLength) {
                        String pattern = window.toString();
                        int key = patternToKey(pattern);
                        patternsOccurrences[key]++;
                        window.deleteCharAt(0);
                    }
                }
            }
        }
        
        return patternsOccurrences;
    }

    /**
     * Reads the pattern as base-4 digits with the first character as the units digit: "GCA" gives
     * 2*1 + 1*4 + 0*16 = 6. The result indexes patternsOccurrences, so every character must be one
     * of A, C, G, T.
     */
    private int patternToKey(String pattern) {
        
    	Symbol[] symbols = { Symbol.A, Symbol.C, Symbol.G, Symbol.T };
        Alphabet alphabet = new Alphabet(symbols);
        
        int key = 0, placeValue = 1;
        
        for (int i = 0; i < pattern.length(); i++) {
            
        	int index = alphabet.index(pattern.charAt(i));
            key += index * placeValue;
            placeValue *= 4;
        }
        
        return key;
    }

    /**
     * Turns counts into fractions of their sum, in the same index order: 30 out of 100 gives 0.3.
     * With no symbols the total is zero and every entry becomes NaN from the float 0/0.
     */
    private float[] calculateProbabilities(int[] symbolOccurrences) {
        
    	float[] residueProbabilities = new float[symbolOccurrences.length];
        
        int total = 0;
        
        for (int i = 0; i < symbolOccurrences.length; i++) {
            total += symbolOccurrences[i];
        }
        
        for (int i = 0; i < residueProbabilities.length; i++) {
            residueProbabilities[i] = (float)symbolOccurrences[i] / total;
        }
        
        return residueProbabilities;
    }

    /**
     * Reads the FASTA file line by line. Every non-header line becomes its own sequence, named by
     * the latest '>' line with the '>' kept, so a record wrapped over several lines yields several
     * sequences. A data line before any header gets a null name. The counter is decremented before
     * the zero test, so count = 0 loads the whole file.
     */
    private Collection<ICharSequence> loadSequences(int count) {
        
    	File fastaFile = new File(inputFileName);
        
        Collection<ICharSequence> sequences = new ArrayList<ICharSequence>((count != Integer.MAX_VALUE) ? count : 10000);
        
        try (FileReader fileReader = new FileReader(fastaFile);
            BufferedReader bufferedReader = new BufferedReader(fileReader)) {
            
            String line = null;
            String name = null;
            int maxEnd = 0;
            
            while ((line = bufferedReader.readLine()) != null) {
                
            	if (line.startsWith(">")) {
                    name = line;
                } else {
                    
                	// An explicit end is clamped to each line's length, but begin is not, so a
                	// line shorter than sequenceBegin throws StringIndexOutOfBoundsException.
                	if (sequenceEnd != Integer.MAX_VALUE) {
                        line = line.substring(sequenceBegin, Math.min(sequenceEnd, line.length()));
                    } else {
                        line = line.substring(sequenceBegin);
                        // Only the unbounded case tracks the longest trimmed line, which becomes
                        // sequenceEnd below.
                        if (maxEnd < line.length()) {
                            maxEnd = line.length();
                        }
                    }
                    
                	sequences.add(SequenceFactory.parseFastaSequence(name, line));
                    
                	if (--count == 0) {
                        break;
                    }
                }
            }
            
            // Rebases the window so sequenceEnd bounds every trimmed length and sequenceBegin is
            // 0: b = 10, e = 110 leaves sequenceEnd = 100. searchOverRepresentedMotifs sizes its
            // per-position counts from this value.
            if (sequenceEnd == Integer.MAX_VALUE) {
                sequenceEnd = maxEnd;
            } else {
                sequenceEnd -= sequenceBegin;
            }
            sequenceBegin = 0;
        
        } catch (FileNotFoundException e) {
            // I/O failures are rethrown unchecked with the file path, which ends the run.
            throw new RuntimeException("Unable to open data file: " + fastaFile.getPath(), e);
        } catch (IOException e) {
            throw new RuntimeException("Unable to open data file: " + fastaFile.getPath(), e);
        }
        
        return sequences;
    }

    /**
     * Writes three parallel files in list order. .out gets one line per motif with its text,
     * counted, pattern and random occurrences and the scaled ratio. .occ gets one line of
     * per-position hit counts, and .pwm gets the motif's print() text followed by its weight
     * matrix, one row per alphabet symbol.
     */
    private void saveResultData(String fileName, ArrayList<Motif> overRepresentedMotifs) {
        
    	try (FileWriter outFileWriter = new FileWriter(new File(fileName + ".out"));
            BufferedWriter outWriter = new BufferedWriter(outFileWriter);
            
            FileWriter occFileWriter = new FileWriter(new File(fileName + ".occ"));
            BufferedWriter occWriter = new BufferedWriter(occFileWriter);
            
            FileWriter pwmFileWriter = new FileWriter(new File(fileName + ".pwm"));
            BufferedWriter pwmWriter = new BufferedWriter(pwmFileWriter)) {
            
            for (Motif motif : overRepresentedMotifs) {
                
            	outWriter.write(motif.toString());
                outWriter.write(separator);
                outWriter.write(motif.getCountedOccurrences() + "");
                outWriter.write(separator);
                outWriter.write(motif.getPatternsOccurrences() + "");
                outWriter.write(separator);
                outWriter.write(motif.getRandomOccurrences() + "");
                outWriter.write(separator);
                
                // Uses the same scaled ratio as the sort, rounded half-up to two decimals: counted
                // 7, r = 1, random 3 prints 2.33.
                BigDecimal ratio = BigDecimal.valueOf(motif.getCountedOccurrences() * randomRatio / motif.getRandomOccurrences());
                outWriter.write(ratio.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
               
                outWriter.write("\n");
                
                occWriter.write(motif.toString());
                occWriter.write(separator);
                
                // Per-position counts gathered through addPositionOccurrence in
                // searchOverRepresentedMotifs.
                int[] positionOccurrences = motif.getAllPositionOccurrences();
                
                for (int j = 0; j < positionOccurrences.length; j++) {
                    
                	occWriter.write(positionOccurrences[j] + "");
                    occWriter.write(separator);
                }
                occWriter.write("\n");
                
                pwmWriter.write(motif.print());
                pwmWriter.write("\n");
                
                int[][] positionWeightMatrix = motif.getPositionWeightMatrix(weightMatrixType);
                Alphabet alphabet = motif.getAlphabet();
                
                // Row i belongs to alphabet symbol i and columns are motif positions.
                for (int i = 0; i < positionWeightMatrix.length; i++) {
                    
                	pwmWriter.write(alphabet.symbol(i));
                	pwmWriter.write(separator);
                	
                    for (int j = 0; j < positionWeightMatrix[i].length; j++) {
                        
                    	// Log entries are divided by 100 and shown with two decimals, 137 as 1.37
                    	// and -250 as -2.50; count entries print as they are.
                    	if ("log".equals(weightMatrixType)) {
                            
                    		pwmWriter.write(new BigDecimal(positionWeightMatrix[i][j]).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).toString());
                        
                    	} else {
                            pwmWriter.write(positionWeightMatrix[i][j] + "");
                        }
                    	
                        pwmWriter.write(separator);
                    }
                    pwmWriter.write("\n");
                }
                
                pwmWriter.write("\n");
            }
        
        } catch (FileNotFoundException e) {
            throw new RuntimeException("Unable to save result files: " + fileName, e);
        } catch (IOException e) {
            throw new RuntimeException("Unable to save result files: " + fileName, e);
        }
    }

    /**
     * Writes a table with one row per sequence and one column per motif: an empty corner cell, the
     * motif patterns as headers, then each sequence name with getSequenceScoreString per motif.
     * The counter i follows the same iteration order as s in searchOverRepresentedMotifs, which
     * stored the scores, so the collection must not be reordered between the two.
     */
    private void saveMatrixResultData(String fileName, Collection<ICharSequence> sequences, Collection<Motif> motifs) {
        
    	try (FileWriter mtxFileWriter = new FileWriter(new File(fileName + ".mtx"));
            BufferedWriter mtxWriter = new BufferedWriter(mtxFileWriter)) {
            
            mtxWriter.write("");
            mtxWriter.write(separator);
            
            for (Motif motif : motifs) {
                mtxWriter.write(motif.getPattern());
                mtxWriter.write(separator);
            }
            
            mtxWriter.write("\n");
            
            int i = 0;
            for (ICharSequence sequence : sequences) {
                
            	mtxWriter.write(sequence.getName());
                mtxWriter.write(separator);
                
                for (Motif motif : motifs) {
                    
                    mtxWriter.write(motif.getSequenceScoreString(i, weightMatrixType));
                    mtxWriter.write(separator);
                }
                
                mtxWriter.write("\n");
                i++;
            }
        
        } catch (FileNotFoundException e) {
            throw new RuntimeException("Unable to save matrix file: " + fileName + ".mtx", e);
        } catch (IOException e) {
            throw new RuntimeException("Unable to save matrix file: " + fileName + ".mtx", e);
        }
    }

    /**
     * Tallies symbols by their genomic-alphabet index; the raw index is used directly as an array
     * slot, so every character must belong to that alphabet.
     */
    private int[] countSymbolOccurrences(Collection<ICharSequence> sequences) {
        
    	Alphabet alphabet = AlphabetFactory.getGenomicAlphabet();
        int[] symbolOccurrences = new int[alphabet.size()];
        
        for (ICharSequence sequence : sequences) {
            
        	for (int i = 0; i < sequence.length(); i++) {
                
                symbolOccurrences[alphabet.index(sequence.symbolAt(i))]++;
            }
        }
        
        return symbolOccurrences;
    }

    /**
     * Scores every window of every sequence against each motif's weight matrix. A window at or
     * above the minimum pattern score is recorded as a hit at its start position. The best window
     * score per sequence, never below 0 since it starts there, is stored as that sequence's score.
     * A motif is kept only if hits occur in at least distinctDeviation of the sequences: 200
     * sequences with d = 0.05 need 10.
     */
    private ArrayList<Motif> searchOverRepresentedMotifs(Collection<ICharSequence> sequences, ArrayList<Motif> overRepresentedMotifs) {
        
    	ArrayList<Motif> resultMotifs = new ArrayList<Motif>();
        
        for (Motif motif : overRepresentedMotifs) {
            
            Alphabet alphabet = motif.getAlphabet();
            int[][] positionWeightMatrix = motif.getPositionWeightMatrix(weightMatrixType);
            int[] intermediateMaximalScores = motif.getIntermediateMaximalScores(positionWeightMatrix);
            int minimumScore = motif.getMinimumPatternScore(positionWeightMatrix);
            
            // Window starts run from 0 to sequenceEnd - m, since every trimmed length is at most
            // sequenceEnd: sequenceEnd = 100 and m = 7 give 94 slots.
            motif.initPositionOccurrence(sequenceEnd - motifLength + 1);
            motif.initSequenceScore(sequences.size());
            
            int distinctOccurrences = 0;
            
            int s = 0;
            for (ICharSequence sequence : sequences) {
                
                int sequenceScore = 0;
                boolean occurred = false;

                // Sequences shorter than motifLength have no windows and keep score 0.
                for (int i = 0; i < sequence.length() - motifLength + 1; i++) {
                    
                	int score = 0;
                    
                	for (int j = 0; j < motifLength; j++) {

                    	int index = alphabet.index(sequence.symbolAt(i + j));
                    	// A symbol outside the motif alphabet voids the window: MIN_VALUE can
                    	// neither make a hit nor raise sequenceScore.
                    	if (index == -1) {
                            score = Integer.MIN_VALUE;
                            break;
                        }

                        score += positionWeightMatrix[index][j];
                        // Early exit: intermediateMaximalScores[j + 1] is used as the most the
                        // remaining columns can add. Scoring stops once even that leaves the
                        // window below both the best score so far and the hit threshold.
                        if (j + 1 < motifLength) {
                            if (score + intermediateMaximalScores[j + 1] < Math.min(sequenceScore, minimumScore)) {
                                break;
                            }
                        }
                    }

                    if (score >= minimumScore) {
                        motif.addPositionOccurrence(i);
                        occurred = true;
                    }
                    
                    if (sequenceScore < score) {
                        sequenceScore = score;
                    }
                }
                
                if (occurred) {
                    distinctOccurrences++;
                }
                
                // Scores are stored by the sequence's position in the collection, the order
                // saveMatrixResultData reads them back in.
                motif.setSequenceScore(s++, sequenceScore);
            }
            
            if (distinctOccurrences >= sequences.size() * distinctDeviation) {
                resultMotifs.add(motif);
            }
        }
        
        return resultMotifs;
    }
    
    /**
     * Counts, per motif, the windows in all loaded sequences that reach its minimum score, using a
     * compressed index of the concatenated sequences instead of a scan. For each non-special first
     * symbol it takes that symbol's index range and scores the first column. Promising ranges go
     * to motifOccurrences, which extends them column by column, and the total becomes the motif's
     * counted occurrences.
     */
    private void countRealMotifOccurrences(Collection<Motif> motifs, Collection<ICharSequence> sequences) {
        
    	long begin = System.currentTimeMillis();
    	
        ICharSequence concatenatedSequence = concatenateSequences(sequences);
        ICompressedIndex compressedIndex = new WaveletTreeIndex(concatenatedSequence);
        
        LOGGER.info("real compressed index created in " + (System.currentTimeMillis() - begin) + " [ms]");
        
        for (Motif motif : motifs) {
            
            Alphabet alphabet = motif.getAlphabet();
            int occurrences = 0;
            
            int[][] positionWeightMatrix = motif.getPositionWeightMatrix(weightMatrixType);
            int[] intermediateMaximalScores = motif.getIntermediateMaximalScores(positionWeightMatrix);
            int minimumScore = motif.getMinimumPatternScore(positionWeightMatrix);

            for (int i = 0; i < alphabet.size(); i++) {
                
                Symbol symbol = alphabet.getSymbol(i);
                
                if (!symbol.isSpecial()) {
                    
                    int start = compressedIndex.countOf(symbol.getSymbol());
                    int end = compressedIndex.countOfNext(symbol.getSymbol()) - 1;
                    // An empty range means the symbol never occurs in the text.
                    if (start <= end) {
                        
                        int index = alphabet.index(symbol.getSymbol());
                        int score = positionWeightMatrix[index][0];
                        
                        // Skips a first symbol whose score plus the best possible rest cannot
                        // reach the threshold.
                        if (score + intermediateMaximalScores[1] >= minimumScore) {
                            occurrences += motifOccurrences(compressedIndex, alphabet, start, end, positionWeightMatrix, intermediateMaximalScores, minimumScore, symbol.toString(), score);                  
                        }
                    }
                }
            }
            
            motif.setCountedOccurrences(occurrences);
        }
    }

    /**
     * Joins the raw characters of all sequences with a '|' after each, then reverses the whole
     * text. The rank step in motifOccurrences extends a match toward the front of the indexed
     * text, so the reversal makes it extend toward the end of the original, keeping pattern length
     * equal to the weight-matrix column being scored. Every element must be an
     * adi.biopack.data.CharSequence, or the cast throws ClassCastException.
     */
    private ICharSequence concatenateSequences(Collection<ICharSequence> sequences) {
        
    	StringBuffer concatenation = new StringBuffer();
    	// The '|' separator marks sequence boundaries; motifOccurrences only extends through
    	// symbols that are not special.
    	Symbol SEPARATOR = new Symbol('|', true);
        
        for (ICharSequence sequence : sequences) {
            concatenation.append(((adi.biopack.data.CharSequence) sequence).value());
            concatenation.append(SEPARATOR.getSymbol());
        }
        
        // The index alphabet holds N, the four bases and the separator.
        Symbol[] symbols = { Symbol.N, Symbol.A, Symbol.C, Symbol.G, Symbol.T, SEPARATOR };
        return new adi.biopack.data.CharSequence("Concatenation", new Alphabet(symbols), concatenation.reverse().toString().toCharArray());
    }

    /**
     * Recursively extends a partial match by one symbol and returns how many full-length matches
     * in the range [start, end] reach minimumScore. pattern holds the symbols matched so far and
     * score their summed weights. With m = 3, the call for "A" extends to "AC" and recurses; the
     * call for "AC" reaches length 3 and adds endPos - startPos + 1 hits for each passing third
     * symbol.
     */
    private int motifOccurrences(ICompressedIndex compressedIndex, Alphabet alphabet, int start, int end, int[][] positionWeightMatrix, int[] intermediateMaximalScores, int minimumScore, String pattern, int score) {
        
    	int occurrences = 0;
        
        for (int i = 0; i < alphabet.size(); i++) {
            
        	Symbol symbol = alphabet.getSymbol(i);
            
            if (!symbol.isSpecial()) {
                
                // countOf plus rank maps the range to the rows whose match is the current one with
                // this symbol added; it is empty when startPos > endPos.
                int startPos = compressedIndex.countOf(symbol.getSymbol()) + compressedIndex.rank(symbol.getSymbol(), start - 1);
                int endPos = compressedIndex.countOf(symbol.getSymbol()) + compressedIndex.rank(symbol.getSymbol(), end) - 1;
                if (startPos <= endPos) {
                    
                	int prefixScore = score;
                    
                	// Keeps the column index pattern.length() within the matrix width.
                	if (pattern.length() < motifLength) {
                        
                    	int k = alphabet.index(symbol.getSymbol());
                        prefixScore += positionWeightMatrix[k][pattern.length()];
                    }
                    
                    // Recurses while columns remain, pruning with the same best-completion bound;
                    // at full length the whole range is counted at once.
                    if (pattern.length() + 1 < motifLength) {
                        if (prefixScore + intermediateMaximalScores[pattern.length() + 1] >= minimumScore) {
                            occurrences += motifOccurrences(compressedIndex, alphabet, startPos, endPos, positionWeightMatrix, intermediateMaximalScores, minimumScore, pattern + symbol, prefixScore);
                        }
                    } else {
                        if (prefixScore >= minimumScore) {
                            occurrences += endPos - startPos + 1;
                        }
                    }
                }
            }
        }
        
        return occurrences;
    }

    /**
     * Repeats the index-based counting of countRealMotifOccurrences on one random sequence of size
     * symbols, drawn from the genomic alphabet with the observed residue probabilities. The counts
     * therefore reflect what chance yields at the same composition, and as a single sequence the
     * random text has no separators.
     */
    private void countRandomMotifOccurrences(Collection<Motif> motifs, int size, float[] residueProbabilities) {
        
    	long begin = System.currentTimeMillis();
    	
        Alphabet genomicAlphabet = AlphabetFactory.getGenomicAlphabet();
        ICharSequence randomSequence = SequenceFactory.generateRandomSequence("random", genomicAlphabet, residueProbabilities, size);
        ICompressedIndex compressedIndex = new WaveletTreeIndex(randomSequence);
        
        LOGGER.info("random compressed index created in " + (System.currentTimeMillis() - begin) + " [ms]");
        
        for (Motif motif : motifs) {
            
            int occurrences = 0;
            
            int[][] positionWeightMatrix = motif.getPositionWeightMatrix(weightMatrixType);
            int[] intermediateMaximalScores = motif.getIntermediateMaximalScores(positionWeightMatrix);
            int minimumScore = motif.getMinimumPatternScore(positionWeightMatrix);

            Alphabet alphabet = motif.getAlphabet();
            
            for (int i = 0; i < alphabet.size(); i++) {
                
                Symbol symbol = alphabet.getSymbol(i);
                if (!symbol.isSpecial()) {
                    
                    int start = compressedIndex.countOf(symbol.getSymbol());
                    int end = compressedIndex.countOfNext(symbol.getSymbol()) - 1;
                    if (start <= end) {
                        
                        int index = alphabet.index(symbol.getSymbol());
                        int score = positionWeightMatrix[index][0];
                        
                        if (score + intermediateMaximalScores[1] >= minimumScore) {
                            occurrences += motifOccurrences(compressedIndex, alphabet, start, end, positionWeightMatrix, intermediateMaximalScores, minimumScore, symbol.toString(), score);                           
                        }
                    }
                }
            }
            
            // Stored as at least 1, so the ratio divisions in sorting, filtering and saving never
            // divide by zero; a motif never seen in random text is treated as seen once.
            motif.setRandomOccurrences((occurrences > 0) ? occurrences : 1);
        }
    }
}
