package adi.biopack.app.atr.out;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Writes tandem repeats to file, a line per repeat:
 * start, motif length, total length, mutations and motif separated by tabs.
 * First opening creates the file, next ones append to it,
 * each after the name of the sequence when it is given.
 * 
 * 
 */
public class ResultsFileWriter implements IExplorerResultsWriter {

	private static final Logger LOGGER =
		Logger.getLogger(ResultsFileWriter.class);

	private final File file;

	private BufferedWriter writer;

	private boolean created = false;

	private String sequenceName;

	public ResultsFileWriter(File file) {
		this.file = file;
	}

	/**
	 * Sets name of sequence whose repeats come next
	 * 
	 * @param sequenceName - sequence name, e.g. FASTA header
	 */
	public void setSequenceName(String sequenceName) {
		this.sequenceName = sequenceName;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean openWriter() {
		try {
			writer = new BufferedWriter(new FileWriter(file, created));
			created = true;
			if(sequenceName != null) {
				writer.write(sequenceName);
				writer.newLine();
			}
			return true;
		} catch (IOException e) {
			LOGGER.error("Unable to open results file: " + file.getPath(), e);
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void writeTandemRepeat(int start, int motifLength,
			int totalLength, int mutations, String motif) {
		try {
			writer.write(start + "\t" + motifLength + "\t" + totalLength +
					"\t" + mutations + "\t" + motif);
			writer.newLine();
		} catch (IOException e) {
			throw new RuntimeException("Unable to write results file: " + file.getPath(), e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void closeWriter() {
		try {
			writer.close();
		} catch (IOException e) {
			throw new RuntimeException("Unable to close results file: " + file.getPath(), e);
		}
	}
}
