package adi.biopack.app.bwtrs;

import adi.biopack.tandem.TandemSearcherOpaque;
import adi.biopack.tandem.data.ITandemArraysHandler;
import adi.biopack.tandem.data.TandemArraysFile;

import java.io.File;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class BWtrs {

    private static Logger LOGGER = Logger.getLogger(BWtrs.class);

    public static void main(String[] args) {
        // configure logging
        File conf = new File("log4j.configuration");
        // Without a log4j.configuration file in the working directory the root logger is switched
        // OFF, so the LOGGER.info calls below print nothing.
        if (conf.exists()) {
            PropertyConfigurator.configure("log4j.configuration");
        } else {
            Properties properties = new Properties();
            properties.put("log4j.rootLogger", "OFF");
            PropertyConfigurator.configure(properties);
        }
        LOGGER.info("LOGGER configured");

        BWtrsParamParser paramParser = new BWtrsParamParser();
        // Any exception from parsing or searching ends up in the catch below, which prints only
        // its message followed by the usage text.
        try {
            // parse user inputs
            paramParser.parseArguments(args);
            // check file name
            if (paramParser.getFileName() != null) {
                // The file must exist before the search starts; otherwise only an error line is
                // printed and nothing is written.
                File fastaFile = new File(paramParser.getFileName());
                if (fastaFile.exists()) {
                    saveFastaFileTandemRepeats(paramParser);
                } else {
                    System.err.println("Fasta file \"" + paramParser.getFileName() + "\" does not exists!");
                }
            } else {
                System.err.println("Missing file name!");
                printHelp(paramParser);
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
            printHelp(paramParser);
        }
    }

    private static void printHelp(BWtrsParamParser paramsParser) {
        System.err.println("\nUsage:\n\tjava -jar bwtrs.jar <fileName> [parameters]\n");
        System.err.println("supported parameters: ");
        System.err.println(paramsParser.printSupportedParameters());
        System.err.println("\nExample:\n\tjava -jar bwtrs.jar test.fasta -i 3 -a 60 -m 9 -r 3");
        System.err.println(" ");
    }

    /**
     * Search tandem repeats in the database. Results are written to the file fileName.out.
     * 
     * @param paramParser
     *            parameters of search
     */
    private static void saveFastaFileTandemRepeats(BWtrsParamParser paramParser) {
        // create output file name
        String fileName = paramParser.getFileName();
        String outputFile;
        // Only the text after the last dot is replaced, so "test.fasta" gives "test.out". A name
        // without a dot, or with its only dot at index 0 such as ".fasta", keeps its full name
        // plus ".out".
        int dot = fileName.lastIndexOf('.');
        if (dot > 0) {
            outputFile = fileName.substring(0, dot);
        } else {
            outputFile = fileName;
        }
        // create tandem arrays file
        TandemArraysFile tandemArraysFile = new TandemArraysFile(outputFile + ".out");
        // search tandem arrays in file
        searchTandemArrays(paramParser, tandemArraysFile);
        // inform user about search end
        System.out.println("Searching tandem repeats finished.\nResults saved in the file: " + outputFile + ".out");
    }

    /**
     * Search tandem repeats in the database.
     * 
     * @param paramParser
     *            parameters of search
     * @param tandemArraysHandler
     *            space for results
     */
    private static void searchTandemArrays(BWtrsParamParser paramParser, ITandemArraysHandler tandemArraysHandler) {
        // time measurement
        long begin = System.currentTimeMillis();
        // fasta input file
        File fastaFile = new File(paramParser.getFileName());
        // search tandem arrays in fasta file
        int sequences = TandemSearcherOpaque.searchTandemArrays(fastaFile, TandemSearcherOpaque.REARMOST_ALGORITHM, paramParser.getMinMotifLength(), paramParser.getMaxMotifLength(), paramParser.getMinTandemLength(),
                paramParser.getMinTandemRatio(), tandemArraysHandler);

        // log results
        LOGGER.info("found " + tandemArraysHandler.size() + " tandem arrays in " + sequences + " sequences");
        // log elapsed time
        LOGGER.info("time = " + (System.currentTimeMillis() - begin) + " [ms]");
    }
}
