/*
 * Sends each tandem repeat to the log at info level instead of to a file; nothing is opened or
 * kept, so these calls may come in any order.
 */
package adi.biopack.app.atr.out;

import org.apache.log4j.Logger;

/**
 * Logs each found tandem repeat
 * 
 * 
 */
public class ResultsLoggerWriter implements IExplorerResultsWriter {

	private static final Logger LOGGER =
		Logger.getLogger(ResultsLoggerWriter.class);

	/**
	 * {@inheritDoc}
	 */
	public boolean openWriter() {
		// No resource to open, so opening cannot fail.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public void writeTandemRepeat(int start, int motifLength,
			int totalLength, int mutations, String motif) {
		LOGGER.info("repeat of motif " + motif + " (" + motifLength +
				") at " + start + " of length " + totalLength +
				" with " + mutations + " mutations");
	}

	/**
	 * {@inheritDoc}
	 */
	public void closeWriter() {
	}
}
