package adi.biopack.app.rnass;

import adi.biopack.app.ParamsParser;
import adi.biopack.data.ICharSequence;
import adi.biopack.data.util.SequenceFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Maximum Helix Calculator.
 * <p>
 * Usage:
 * <pre>
 * $ java -Xmx256m -jar mhs.jar [parameters]
 * </pre>
 * 
 * Parameters list:
 * <pre>
 *      I. required
 *      -i file_name        input file name
 *      
 *      II. optional
 *      -b number           begin of subsequence (default: 0)
 *      -e number           end of subsequence (default: sequence length)
 *      -n number           number of sequences (default: all)
 *      -o file_name        output file name (default: input file name without .fa/.fasta extension)
 *      -t symbol           output file separator (default: tab)
 *   
 * </pre> 
 */
public class MaxHelixSampler {
	protected static Logger LOGGER = Logger.getLogger(MaxHelixSampler.class);

	private String inputFileName;
	
	private String outputFileName;
	
	private int sequenceBegin;

	private int sequenceEnd;

	private int sequencesToLoad;

	private String separator;

	public MaxHelixSampler() {
		
		
	}
	
	public MaxHelixSampler(ParamsParser paramsParser) {
		inputFileName = paramsParser.getStringParameter("i");
		outputFileName = paramsParser.getStringParameter("o");
		// "-i" is the default registered for -o in main, so it means no output name was given. The
		// name is then derived from the input file, and ".hec"/".mh" are appended on save.
		if("-i".equals(outputFileName)) {
			outputFileName = inputFileName;
			if(inputFileName.endsWith(".fa")) {
				outputFileName = inputFileName.substring(0, inputFileName.indexOf(".fa"));
			} else if(inputFileName.endsWith(".fasta")) {
				outputFileName = inputFileName.substring(0, inputFileName.indexOf(".fasta"));
			} else {
				outputFileName = inputFileName;
			}
		}
		sequenceBegin = paramsParser.getIntParameter("b");
		sequenceEnd = paramsParser.getIntParameter("e");
		sequencesToLoad = paramsParser.getIntParameter("n");
		separator = paramsParser.getStringParameter("t");
	}

	/**
	 * Get helix edges counts table.
	 * <p>
	 * Reads connectivity file to determine the pair partner of each position. 
	 * Then for each helix counts helix edge (a first or last pair).
	 * 
	 * @param sequenceLength sequence length
	 * 
	 * @return helix edges counts
	 */
	int[] getHelixEdgeCountTable(int sequenceLength) {
		// Positions are 1-based, so index 0 is never counted and stays 0.
		int[] helixEdgeCountTable = new int[sequenceLength + 1];
		// This is the relative path of the file the sfold run in calculateStructures leaves
		// behind. Call this only after that run, because each run replaces the file.
		try (FileReader fileReader = new FileReader("output/bp.out");
		        BufferedReader bufferedReader = new BufferedReader(fileReader)) {
			int[] connectivityTable = null;
			String line = null;
			while((line = bufferedReader.readLine()) != null) {
				// A line containing "Structure" starts the next sampled structure; the previous
				// one is counted before its table is replaced. A pair line before the first such
				// header throws NullPointerException.
				if(line.indexOf("Structure") != -1) {
					if(connectivityTable != null) {
						countHelixEdges(helixEdgeCountTable, connectivityTable);
					}
					connectivityTable = new int[sequenceLength + 1];
				} else {
					// Lines with fewer than two space-separated tokens are skipped. The first two
					// tokens are paired positions in 1..sequenceLength; anything else throws.
					StringTokenizer tokenizer = new StringTokenizer(line, " ", false);
					if(tokenizer.hasMoreTokens()) {
						int first = Integer.valueOf((String)tokenizer.nextElement());
						if(tokenizer.hasMoreTokens()) {
							int second = Integer.valueOf((String)tokenizer.nextElement());
							// The pair is stored both ways so either end sees itself as paired.
							connectivityTable[first] = second;
							connectivityTable[second] = first;
						}
					}
				}
			}
			// The last structure has no following header, so it is counted here.
			if(connectivityTable != null) {
				countHelixEdges(helixEdgeCountTable, connectivityTable);
			}
		} catch (FileNotFoundException e) {
            throw new RuntimeException("Connectivity file output/bp.out not found", e);
		} catch (IOException e) {
            throw new RuntimeException("Unable to open connectivity file " +
            		"output/bp.out", e);
		}
		return helixEdgeCountTable;
	}

	/**
	 * A paired position is a helix edge when its left or right neighbour is unpaired or it is the
	 * last position. Index 0 is always 0, so position 1 counts when paired. Example: positions
	 * 3,4,5 paired and 2,6 unpaired gives +1 at 3 and 5, none at 4. An isolated paired position
	 * gets +1, not +2.
	 */
	private void countHelixEdges(int[] helixEdgeCountTable,
			int[] connectivityTable) {
		for(int i=1;i<connectivityTable.length;i++) {
			if(connectivityTable[i] > 0) {
				if(connectivityTable[i-1] == 0 || i+1 >= connectivityTable.length 
						|| connectivityTable[i+1] == 0) {
					helixEdgeCountTable[i]++;
				}
			}
		}
	}

	/**
	 * Run Maximum Helix Sampler program following user parameters.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// configure log4j logger
        File conf = new File("log4j.configuration");
        if(conf.exists()) {
            PropertyConfigurator.configure("log4j.configuration");
        } else {
        	// Without a config file all logging is off, so the sfold check below exits silently.
        	Properties properties = new Properties();
        	properties.put("log4j.rootLogger", "OFF");
        	PropertyConfigurator.configure(properties);
        }
        LOGGER.info("LOGGER configured");
        

        // first check if sfold is installed properly
		if(!isSFoldInstalled()) {
			LOGGER.error("Sfold program is not installed properly!");
			System.exit(1);
		}
      
		// main logic
		ParamsParser paramsParser = new ParamsParser(false);
		paramsParser.addParameter("i", "input_file", 
		        "input file name", true);
		// The "-i" default is read as "derive from input name" by the constructor.
		paramsParser.addParameter("o", "output_file", 
                "output file name (default: input file + '.out')", "-i");
        paramsParser.addParameter("b", "sequence_begin", 
                "begin of subsequence to analyze (default: 0)", Integer.valueOf(0));
        // Integer.MAX_VALUE means "whole line" for -e and "all sequences" for -n; loadSequences
        // tests for exactly this value.
        paramsParser.addParameter("e", "sequence_end", 
                "end of subsequence to analyze (default: all)", Integer.valueOf(Integer.MAX_VALUE));
        paramsParser.addParameter("n", "sequences_loaded", 
                "number of loaded sequences (default: all)", Integer.valueOf(Integer.MAX_VALUE));
        paramsParser.addParameter("t", "separator_symbol", 
                "output file separator (default: tab)", "\t");

        try {
        	paramsParser.parseArguments(args);
        } catch (Exception e) {
            System.err.println("\n" + e.getMessage());

            System.err.println("\nUsage:\n\tjava -Xmx256m -jar mhs.jar [parameters]\n");
            System.err.println("supported parameters: ");
            System.err.println(paramsParser.printSupportedParameters());
            System.err.println("Example:\n\tjava -Xmx256m -jar mhs.jar -i test.fa ");
            System.err.println(" ");
            // A parse failure returns without a nonzero exit code.
            return;
        }

        long begin = System.currentTimeMillis();
        MaxHelixSampler maxHelixSampler = new MaxHelixSampler(paramsParser);
        maxHelixSampler.performMaxHelixCalculation();
        LOGGER.info("total calculation time = " + (System.currentTimeMillis()-begin) + " [ms]");
	}

	/**
	 * Check if sfold program is installed properly.
	 * <p>
	 * Run the program and check that it can be started; the exit code is only logged.
	 * 
	 * @return true if sfold is installed properly
	 */
	private static boolean isSFoldInstalled() {
		try {
			Process process;
            // This passes whenever the program can be started and its streams read; a nonzero exit
            // still returns true.
            process = Runtime.getRuntime().exec("sfold-2.2/bin/sfold");
            BufferedReader readerInput = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            BufferedReader readerError = new BufferedReader(
                    new InputStreamReader(process.getErrorStream()));
            
    		String line;
            while((line = readerInput.readLine()) != null) {
            	LOGGER.debug(line);
            }
            readerInput.close();
            while((line = readerError.readLine()) != null) {
            	LOGGER.error(line);
            }
            readerError.close();

        	// Both streams are drained before waiting.
        	int exitCode = process.waitFor();
            LOGGER.debug("sfold exit code: " + exitCode);
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
			return false;
		}
		
		return true;
	}

	/**
	 * Perform maximum helix calculation for specified sequences.
	 * <p>
	 */
	private void performMaxHelixCalculation() {
		long begin = System.currentTimeMillis();
		Collection<ICharSequence> sequences = loadSequences(sequencesToLoad);
		LOGGER.info(sequences.size() + " sequence(s) loaded in " + (System.currentTimeMillis()-begin) + " [ms]");
		
		// calculate max helix for all loaded sequences
		begin = System.currentTimeMillis();
        boolean isFirst = true;
        for (ICharSequence sequence : sequences) {
        	long start = System.currentTimeMillis();
            // A nonzero sfold exit stops all remaining sequences; results already saved are kept.
            boolean completed = calculateStructures(sequence);
            if(!completed) {
            	break;
            }

            int[] helixEdgeCountTable = getHelixEdgeCountTable(sequence.length());
            int[] maxHelixTable = calculateMaxHelixTable(helixEdgeCountTable);

            // The first sequence truncates the output files, and each later one appends one line.
            saveResultData(outputFileName, helixEdgeCountTable, maxHelixTable, isFirst);
            isFirst = false;
            LOGGER.info("Max helix for sequence " + sequence.getName() + " counted in " + (System.currentTimeMillis()-start) + " [ms]");
        }
        LOGGER.info("Max helix for all sequences counted in " + (System.currentTimeMillis()-begin) + " [ms]");
    }

	/**
	 * Calculate maximum helix table (local maximum in a neighborhood).
	 * <p>
	 * Max helix is counted as a local maximum in a neighborhood of a pair. 
	 * Neighborhood is defined as positions from i-5 to i+4 around that pair.
	 * 
	 * @param helixEdgeCountTable helix edges counts
     * 
	 * @return table with max helix values for each pair
	 */
	int[] calculateMaxHelixTable(int[] helixEdgeCountTable) {
		int[] maxHelixTable = new int[helixEdgeCountTable.length];
		for(int i=1;i<maxHelixTable.length;i++) {
            int maxHelix = 0;
            // The window is i-5..i+4, clipped to 1..length-1. Example with length 10: i=2 scans
            // 1..6, and i=9 scans 4..9.
            for(int j=Math.max(i-5, 1);j<Math.min(i+5,maxHelixTable.length);j++) {
                if(maxHelix < helixEdgeCountTable[j]) {
                    maxHelix = helixEdgeCountTable[j];
                }
            }
            maxHelixTable[i] = maxHelix;
		}
		return maxHelixTable;
	}

	/**
	 * Calculate RNA secondary structures using free sfold program.
	 * <p>
	 * After fasta file will be created, will be run external process to calculate secondary structures sets.
	 * Preconditions:
	 * - sfold-2.2/bin/sfold should exist in this directory
	 * 
	 * @param sequence sequence to fold
	 * 
	 * @return true if the operation has been completed successfully
	 */
	private boolean calculateStructures(ICharSequence sequence) {
		int code = -1;
		try {
			// seq.fa in the working directory is overwritten for every sequence.
			saveTempFastaFile(sequence);
			
			// With inheritIO sfold writes straight to this console, so no streams need draining
			// before waitFor.
			Process process = new ProcessBuilder("sfold-2.2/bin/sfold", "seq.fa").inheritIO().start();
            code = process.waitFor();
            LOGGER.debug("sfold exit code: " + code);
		} catch (Exception e) {
            throw new RuntimeException("Unable to calculate secondary structures: " + e.getMessage(), e);
		}
		
		if(code==0) {
		    return true;
		}
		return false;
	}

	public void saveTempFastaFile(ICharSequence sequence) {
		try (FileWriter fileWriter = new FileWriter(new File("seq.fa"));
				BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
			bufferedWriter.write(">" + sequence.getName());
			bufferedWriter.newLine();
			bufferedWriter.write(sequence.toPrint());
		} catch (FileNotFoundException e) {
		    throw new RuntimeException("Unable to save fasta file: " +
		    		e.getMessage(), e);
		} catch (IOException e) {
		    throw new RuntimeException("Unable to save fasta file: " +
		    		e.getMessage(), e);
		}
	}

	/**
	 * Load sequences from FASTA file.
	 * <p>
	 * Take care about specified begin and end.
	 * 
	 * @param loaded maximum number of sequences to load
	 * 
	 * @return collection of RNA sequences
	 */
	private Collection<ICharSequence> loadSequences(int loaded) {
	    File fastaFile = new File(inputFileName);	    

		// With -n 0, loaded goes negative before the check and never equals 0, so every sequence
		// is loaded. A negative -n makes this constructor throw.
		Collection<ICharSequence> sequences = new ArrayList<ICharSequence>(loaded != Integer.MAX_VALUE ? loaded : 10000);
		try (FileReader fileReader = new FileReader(fastaFile);
		        BufferedReader bufferedReader = new BufferedReader(fileReader)) {
	        
	        String line = null;
	        String name = null;
	        int maxEnd = 0;
	        while((line = bufferedReader.readLine()) != null) {
	            // Every non-header line becomes its own sequence, named by the latest header line.
	            if(line.startsWith(">")) {
	                name = line;
	            } else {
	            	if(sequenceEnd != Integer.MAX_VALUE) {
	            		// Example: -b 2 -e 10 on an 8-character line keeps characters 2..7. If -b
	            		// exceeds the kept end, this throws StringIndexOutOfBoundsException.
	            		line = line.substring(sequenceBegin, Math.min(sequenceEnd, line.length()));
	            	} else {
	            		line = line.substring(sequenceBegin);
		            	// The longest trimmed line is tracked only when no -e was given.
		            	if(maxEnd < line.length()) {
		            		maxEnd = line.length();
		            	}
	            	}
                    sequences.add(SequenceFactory.parseFastaSequence(name, line));
	                // Stops right after the n-th sequence is added.
	                if(--loaded==0) {
	                    break;
	                }
	            }
	        }
	        // Trimming has been applied, so begin and end now describe the loaded sequences.
	        sequenceBegin = 0;
	        if(sequenceEnd == Integer.MAX_VALUE) {
	        	sequenceEnd = maxEnd;	        	
	        }
		} catch (FileNotFoundException e) {
		    throw new RuntimeException("Unable to open data file: " +
		            fastaFile.getPath(), e);
		} catch (IOException e) {
		    throw new RuntimeException("Unable to open data file: " +
		            fastaFile.getPath(), e);
		}
		return sequences;
	}

	/**
	 * Save helixEdgeCountTable and maxHelixTable
	 * 
	 * @param fileName file name
     * @param helixEdgeCountTable helix edges counts table
     * @param maxHelixTable max helix table
     * @param first flag indicates first save for specified file name
	 */
	private void saveResultData(String fileName, int[] helixEdgeCountTable, int[] maxHelixTable, boolean first) {
        // first=false opens both files in append mode.
        try (FileWriter helixEdgeCountFileWriter = new FileWriter(new File(fileName + ".hec"), !first);
            BufferedWriter helixEdgeCountWriter = new BufferedWriter(helixEdgeCountFileWriter);

            FileWriter maxHelixFileWriter = new FileWriter(new File(fileName + ".mh"), !first);
            BufferedWriter maxHelixWriter = new BufferedWriter(maxHelixFileWriter)) {

            // Index 0 is skipped. Every value, including the last, is followed by the separator,
            // and each sequence ends with one newline.
            for(int i = 1; i < maxHelixTable.length; i++) {
            	// Example: 437 is written as 0.437 and 1500 as 1.500, with three decimals and
            	// half-up rounding.
            	helixEdgeCountWriter.write(new BigDecimal(helixEdgeCountTable[i]).divide(BigDecimal.valueOf(1000), 3, BigDecimal.ROUND_HALF_UP).toString());
                helixEdgeCountWriter.write(separator);

                maxHelixWriter.write(new BigDecimal(maxHelixTable[i]).divide(BigDecimal.valueOf(1000), 3, BigDecimal.ROUND_HALF_UP).toString());
                maxHelixWriter.write(separator);
            }

            helixEdgeCountWriter.write("\n");
            maxHelixWriter.write("\n");
        } catch (FileNotFoundException e) {
            throw new RuntimeException("Unable to save result files: " + fileName, e);
        } catch (IOException e) {
            throw new RuntimeException("Unable to save result files: " + fileName, e);
        }
	}
}
